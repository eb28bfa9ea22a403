/*
 * A callback whose uploadok receives a list of items of type T.
 */
package com.ralrevel.price.interfaces;

import java.util.List;

public interface UploadListener<T> {
    void uploadok(List<T> data);
}

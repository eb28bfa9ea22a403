/*
 * Callback that fills one row's views from its data item.
 */
package com.peldevia.adapterlibrary.api;

@FunctionalInterface
public interface ItemConverter<T> {
    void convert(ViewHelper helper, T item);

}

/*
 * Common contract for adapters that hold a replaceable, appendable data list.
 */
package com.peldevia.adapterlibrary.api;

import java.util.List;

public interface DataAdapter<T> {
    List getData();
    void setData(List data);
    void refresh();

    void appendData(List list);

    T asAdapter();
}

/*
 * Row-filling callback that also receives the item's position index.
 */
package com.peldevia.adapterlibrary.api;

@FunctionalInterface
public interface PositionItemConverter<T> {
    void convert(ViewHelper helper, T item, int position);

}

package com.peldevia.adapterlibrary.interfaces;

/** Binds one item to its row. */
@FunctionalInterface
public interface ItemConverter<T> {
    void convert(Holder holder, T item);
}

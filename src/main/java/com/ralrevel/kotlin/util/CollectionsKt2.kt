/*
 * Removes from a collection, in one pass through its own iterator, every element that the
 * predicate accepts.
 */
package com.ralrevel.kotlin.util

import java.util.AbstractCollection

inline fun <E> AbstractCollection<E>.removeBy(f: (e: E) -> Boolean): Boolean {
    var result = false
    val each: MutableIterator<E> = iterator()
    while (each.hasNext()) {
        val next = each.next()
        if (f(next)) {
            // Removing through the iterator rather than the collection keeps the loop from failing
            // with a concurrent-modification error.
            each.remove()
            result = true
        }
    }
    // The result is false for an empty collection or when no element matched.
    return result
}

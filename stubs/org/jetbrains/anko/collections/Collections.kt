// Stand-in for Anko 0.10.8 (org.jetbrains.anko.collections).
package org.jetbrains.anko.collections

inline fun <T> List<T>.forEachWithIndex(f: (Int, T) -> Unit) {
    for (i in indices) f(i, get(i))
}

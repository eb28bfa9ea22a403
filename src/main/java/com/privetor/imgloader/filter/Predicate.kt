package com.privetor.imgloader.filter

/**
 * Contravariant in T, so a Predicate<Any> can be used where a Predicate<String> is expected.
 */
abstract class Predicate<in T> {
    /**
     * Applies the test predicate to the given input reference.
     *
     * @param data The input reference
     * @return `true` if the input reference matches the test, `false` if not
     */
    abstract fun test(data:T): Boolean
    abstract fun isAvailable():Boolean
}

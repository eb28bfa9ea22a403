/*
 * Holds one process-wide toast factory, and a later setToastFactory call replaces the earlier one.
 */
package com.ralrevel.mvvm.ui

object ToastRegistry {
    private var factory: ToastFactory<*>? = null

    val toastFactory: ToastFactory<*>?
        get() = factory

    fun setToastFactory(creater: ToastFactory<*>) {
        factory = creater
    }
}

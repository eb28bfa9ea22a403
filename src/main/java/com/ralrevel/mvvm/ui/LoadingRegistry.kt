/*
 * Keeps one process-wide loading factory, and each setLoaderFactory call replaces the previous
 * one.
 */
package com.ralrevel.mvvm.ui

object LoadingRegistry {
    private var factory: LoadingFactory<*>? = null

    val loaderFactory: LoadingFactory<*>?
        get() = factory

    fun setLoaderFactory(creater: LoadingFactory<*>) {
        factory = creater
    }
}

/*
 * Marker annotation kept only in source code; it is absent at runtime.
 */
package com.ralrevel.price.component

@Retention(AnnotationRetention.SOURCE)
annotation class SourceRetention

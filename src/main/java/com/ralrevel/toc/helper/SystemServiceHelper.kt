package com.ralrevel.toc.helper

/**
 * The one place the application hands out its system services (DingjiaApplication.getSystemService):
 * a service passes through as it is; null means there is none and the caller falls back to its own.
 */
object SystemServiceHelper {

    fun wrap(service: Any?): Any? = service
}

/*
 * Wraps a bridge reflection failure as its cause for printing.
 */
package com.ralrevel.core.bridge

class BridgeException(e: Throwable) : Throwable(e)

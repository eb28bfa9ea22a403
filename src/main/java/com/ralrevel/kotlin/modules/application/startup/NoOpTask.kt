/*
 * A task whose execute does nothing.
 */
package com.ralrevel.kotlin.modules.application.startup

class NoOpTask : InitTask {
    override fun execute() {}
}

/*
 * Mutable holder for a path string, empty unless one is given.
 */
package com.ralrevel.kotlin.component.state

class PathHolder(originalPath: String = "") {
    var path = originalPath
}

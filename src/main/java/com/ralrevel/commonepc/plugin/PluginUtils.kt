/*
 * Declares PluginUtils, an empty class with no members or body.
 */
package com.ralrevel.commonepc.plugin

class PluginUtils

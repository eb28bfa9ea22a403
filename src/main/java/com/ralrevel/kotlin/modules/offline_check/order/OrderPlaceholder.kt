/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.ralrevel.kotlin.modules.offline_check.order

class OrderPlaceholder

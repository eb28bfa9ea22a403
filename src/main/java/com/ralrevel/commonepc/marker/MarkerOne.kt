/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.ralrevel.commonepc.marker

class MarkerOne

/*
 * Empty class with no fields or methods, so its type is its only content.
 */
package com.ralrevel.price.event;

public class CircleMomentDeleteEvent {
}

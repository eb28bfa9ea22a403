/*
 * Fieldless class; only its type distinguishes it from others.
 */
package com.ralrevel.price.event;

public class RefreshJobLogListEvent {
}

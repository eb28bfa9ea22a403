/*
 * No fields, so it carries no count; only its type matters.
 */
package com.ralrevel.price.event;

public class RefreshMsgNumEvent {
}

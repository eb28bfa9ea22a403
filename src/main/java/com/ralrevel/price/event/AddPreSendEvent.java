/*
 * Wraps one public String, info, set by the constructor and still writable afterwards.
 */
package com.ralrevel.price.event;

public class AddPreSendEvent {

    public String info;

    public AddPreSendEvent(String info) {
        this.info = info;
    }
}

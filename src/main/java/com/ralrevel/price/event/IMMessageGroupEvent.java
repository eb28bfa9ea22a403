/*
 * Wraps one MessageGroup given at construction; the getter returns that same object rather than a
 * copy, and the setter replaces it.
 */
package com.ralrevel.price.event;

import com.ralrevel.price.data.MessageGroup;

public class IMMessageGroupEvent {
    private MessageGroup messageGroup;

    public IMMessageGroupEvent(MessageGroup messageGroup) {
        this.messageGroup = messageGroup;
    }

    public MessageGroup getMessageGroup() {
        return messageGroup;
    }

    public void setMessageGroup(MessageGroup messageGroup) {
        this.messageGroup = messageGroup;
    }
}

/*
 * Pairs a public status flag with a uuid string, both set by the constructor.
 */
package com.ralrevel.price.event;

public class FollowContactEvent {

    public boolean status;
    public String  uuid;

    public FollowContactEvent(boolean status, String uuid) {
        this.status = status;
        this.uuid = uuid;
    }
}

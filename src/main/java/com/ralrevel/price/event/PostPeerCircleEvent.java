/*
 * Carries a single public uuid string passed to the constructor.
 */
package com.ralrevel.price.event;

public class PostPeerCircleEvent {

   public String uuid;

   public PostPeerCircleEvent(String uuid) {
        this.uuid = uuid;
    }
}

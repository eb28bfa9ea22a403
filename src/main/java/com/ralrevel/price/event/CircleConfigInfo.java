/*
 * Carries one public info string passed to the constructor; null is accepted.
 */
package com.ralrevel.price.event;

public class CircleConfigInfo {

    public String info;

    public CircleConfigInfo(String info) {
        this.info = info;
    }
}

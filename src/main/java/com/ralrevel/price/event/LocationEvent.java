/*
 * Carries two public ints, pro and city, set by the constructor; neither is range-checked.
 */
package com.ralrevel.price.event;

public class LocationEvent {
    public int pro;
    public int city;

    public LocationEvent(int pro, int city) {
        this.pro = pro;
        this.city = city;
    }
}

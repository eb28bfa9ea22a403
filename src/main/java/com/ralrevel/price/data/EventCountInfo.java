/*
 * A single position event with its time, current position and previous position, plus a type that
 * defaults to 1.
 */
package com.ralrevel.price.data;

public class EventCountInfo {
    public int type=1;
    public long time;
    public int position;
    public String module_keys = "";
    public int last_position;

    public EventCountInfo(long time, int curr, int last) {
        this.time = time;
        position = curr;
        last_position = last;
    }

    public EventCountInfo(long time, int curr, int last,int type) {
        this.time = time;
        position = curr;
        last_position = last;
        this.type = type;
    }

    /**
     * Reuses the object for a new event; type and module_keys keep their existing values.
     */
    public void set(long time, int curr, int last) {
        this.time = time;
        position = curr;
        last_position = last;
    }
}

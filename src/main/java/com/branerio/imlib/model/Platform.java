package com.branerio.imlib.model;

/** The sender side of a custom message (filled by the IM layer that builds it): who sends it to whom. */
public class Platform {
    public String from;
    public String to;

    public Platform(String from, String to) {
        this.from = from;
        this.to = to;
    }
}

package com.branerio.imlib.model;

/** The sender side of a custom message (filled by the IM layer that builds it). */
public class Platform {
    /** The sender's IM identifier. */
    public String from;
    /** The peer's IM identifier. */
    public String to;
}

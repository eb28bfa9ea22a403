package com.branerio.imlib.model;

/** The sender side of a custom message (filled by the IM layer that builds it). */
public class Platform {
    /** The IM identifiers of the sender and of the peer. */
    public String from;
    public String to;
}

package com.branerio.imlib.model;

/** The sender side of a custom message (filled by the IM layer that builds it). */
public class Platform {
}

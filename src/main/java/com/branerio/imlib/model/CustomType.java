package com.branerio.imlib.model;

/** Kinds of custom IM message. */
public final class CustomType {
    public static final String share = "share";
    public static final String revoke = "revoke";

    private CustomType() {
    }
}

package com.branerio.imlib.model;

/** The body of a custom IM message as sent. */
public class CustomElem {
    public String type;
    public Platform platform;
    public ShareElem data;
    public String type_desc;

    public CustomElem(String type, Platform platform, ShareElem data, String type_desc) {
        this.type = type;
        this.platform = platform;
        this.data = data;
        this.type_desc = type_desc;
    }
}

package com.branerio.imlib.model;

import com.google.gson.Gson;

/** A custom IM message with how it is to be shown (sent as is, or shown first as a pre-send card). */
public class PreCustomElem extends CustomElem {
    /** Ways a custom message is shown. */
    public static final class ShowType {
        public static final String normal = "normal";
        public static final String preSend = "preSend";

        private ShowType() {
        }
    }

    public String showType;

    public PreCustomElem(String type, Platform platform, ShareElem data, String type_desc, String showType) {
        super(type, platform, data, type_desc);
        this.showType = showType;
    }

    /** Reads one from its JSON form. */
    public static PreCustomElem create(String json) {
        return new Gson().fromJson(json, PreCustomElem.class);
    }
}

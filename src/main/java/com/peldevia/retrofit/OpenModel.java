package com.peldevia.retrofit;

/**
 * A reply of the open server (requests built with Builder.Open()); same shape as BaseModel.
 */
public class OpenModel extends BaseModel {

    public OpenModel(String json) {
        super(json);
    }
}

package com.peldevia.retrofit.interfaces;

public interface Success {
    void Success(String result);
}

package com.peldevia.retrofit.interfaces;

/** Called with (Throwable error, String message). */
public interface Error {
    void Error(Object... objects);
}

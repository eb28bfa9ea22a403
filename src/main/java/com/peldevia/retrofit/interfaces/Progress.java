package com.peldevia.retrofit.interfaces;

/** Upload progress: bytes sent so far, of total; complete once all are sent. */
public interface Progress {
    void Progress(long progress, long total, boolean complete);
}

package com.branerio.imlib.audio;

/** The chat's voice recorder (no voice messages are sent yet). */
public class TIMAudioRecorder {
}

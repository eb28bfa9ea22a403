// Stand-in for ExoPlayer 2's SimpleExoPlayer: holds the media, the position and the play flag; prepare makes it ready, stop idles it; plays nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long currentPosition;
    private boolean released;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        mediaSource = source;
        playbackState = Player.STATE_READY;
        notifyState();
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public long getDuration() {
        return mediaSource == null ? 0L : mediaSource.getDurationMs();
    }

    public void seekTo(long positionMs) {
        currentPosition = positionMs;
        if (playbackState == Player.STATE_ENDED) playbackState = Player.STATE_READY;
    }

    public void stop() {
        playbackState = Player.STATE_IDLE;
        notifyState();
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    public boolean isReleased() {
        return released;
    }

    private void notifyState() {
        for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(playWhenReady, playbackState);
    }
}

// Stand-in for GSYVideoPlayer's player-engine registry: remembers the chosen engine class.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager;

    public static void setPlayManager(Class<?> manager) { playManager = manager; }

    public static Class<?> getPlayManager() { return playManager; }
}

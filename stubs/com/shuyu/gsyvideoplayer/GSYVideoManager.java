// Stand-in for GSYVideoPlayer's global player manager: nothing plays, so there is no full-screen window or player to pause or release.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public class GSYVideoManager {
    public static boolean backFromWindowFull(Context context) { return false; }

    public static void releaseAllVideos() { }

    public static void onPause() { }

    public static void onResume(boolean seek) { }
}

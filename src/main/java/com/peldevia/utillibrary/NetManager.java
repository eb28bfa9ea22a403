package com.peldevia.utillibrary;

import android.content.Context;

public class NetManager {
    public static boolean checkNet(Context context) {
        return NetworkUtil.isConnected(context);
    }
}

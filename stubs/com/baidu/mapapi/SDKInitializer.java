// Stand-in for the Baidu Map SDK's initialiser: keeps the settings, no map service.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;
    private static boolean httpsEnable;

    public static void initialize(Context context) { }

    public static void setCoordType(CoordType type) { coordType = type; }

    public static CoordType getCoordType() { return coordType; }

    public static void setHttpsEnable(boolean enable) { httpsEnable = enable; }
}

// Stand-in for FreeReflection: hidden-API restrictions are not lifted here; reports success (0) like the library on old platforms.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    public static int unseal(Context context) {
        return 0;
    }
}

// Stand-in for the UTDID device-id SDK's com.ut.device entry, which the served Umeng push library also calls.
package com.ut.device;

import android.content.Context;

public class UTDevice {

    /** The same id as com.ta.utdid2's. */
    public static String getUtdid(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }
}

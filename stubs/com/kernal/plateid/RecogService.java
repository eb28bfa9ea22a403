// Stand-in for the Kernal plate-recognition service: no engine here, so init fails and nothing is recognised.
package com.kernal.plateid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {
    /** Non-zero init result: the recognition engine is not available. */
    public static final int NOT_AVAILABLE = -1;
    public static boolean initializeType;

    public class MyBinder extends Binder {
        private int nRet = NOT_AVAILABLE;

        public int getInitPlateIDSDK() { return NOT_AVAILABLE; }

        public void setRecogArgu(PlateCfgParameter cfg, int plateType, int rotation, int maxPlates) { }

        public String[] doRecogDetail(PlateRecognitionParameter parameter) {
            nRet = NOT_AVAILABLE;
            return null;
        }

        public int getnRet() { return nRet; }

        public byte[] getRecogData() { return null; }
    }

    @Override
    public IBinder onBind(Intent intent) { return new MyBinder(); }
}

// Stand-in for the Kernal document-OCR service: no engine here, so init fails and results are empty.
package com.kernal.smartvisionocr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {
    /** Non-zero init result: the OCR engine is not available. */
    public static final int NOT_AVAILABLE = -1;

    public class MyBinder extends Binder {
        public int getInitSmartVisionOcrSDK() { return NOT_AVAILABLE; }

        public void AddTemplateFile() { }

        public void SetCurrentTemplate(String templateId) { }

        public int LoadImageFile(String path, int type) { return NOT_AVAILABLE; }

        public int Recognize(String devCode, String templateId) { return NOT_AVAILABLE; }

        public String GetResults(int[] resultSize) { return ""; }
    }

    @Override
    public IBinder onBind(Intent intent) { return new MyBinder(); }
}

// Stand-in for LandscapeVideoCapture's video-folder helper (obfuscated name kept as the caller uses it): the app's external movies folder, else its files folder.
package com.jmolsmobile.landscapevideocapture.d;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class d_2 {
    public static File a(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) dir = new File(context.getFilesDir(), "videos");
        dir.mkdirs();
        return dir;
    }
}

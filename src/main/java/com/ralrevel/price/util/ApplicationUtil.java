/*
 * Keeps process-wide state captured once from the application: the push-message flag read through
 * DataLoader and three private directories. init must run before the getters, which return null
 * until then. Repeated init calls return at once because inited_ is checked under the class lock.
 */
package com.ralrevel.price.util;

import android.content.Context;

import com.ralrevel.kotlin.modules.application.DingjiaApplication;
import com.ralrevel.price.data.DataLoader;

import java.io.File;

public class ApplicationUtil {

    private static DingjiaApplication application_;

    private static boolean inited_ = false;

    private static File cacheFolder_;

    private static File filesFolder_;

    private static File htmlFolder_;

    static boolean pushMessage_;

    static DataLoader dLoader_;

    public static synchronized void init(DingjiaApplication application) {
        if (inited_) {
            return;
        }
        application_ = application;
        dLoader_ = DataLoader.getInstance(application);
        // Stored value under "isReceiveMessage", with "true" passed as the third argument;
        // Boolean.valueOf yields true only for "true" in any letter case, so any other text gives
        // false.
        String bs = dLoader_.load(application, "isReceiveMessage", "true");
        pushMessage_ = Boolean.valueOf(bs);
        cacheFolder_ = application_.getDir("cache", Context.MODE_PRIVATE);
        // getDir creates the directory when absent; this null fallback only builds a path under
        // the cache dir and does not create it.
        if (cacheFolder_ == null) {
            cacheFolder_ = new File(application.getCacheDir() + "/cache");
        }
        filesFolder_ = application_.getDir("files", Context.MODE_PRIVATE);
        if (filesFolder_ == null) {
            filesFolder_ = new File(application.getCacheDir() + "/files");
        }

        htmlFolder_ = application_.getDir("html_che300_price", Context.MODE_PRIVATE);
        if (htmlFolder_ == null) {
            htmlFolder_ = new File(application.getCacheDir() + "/html_che300_price");
        }
        // Set last, so if a step above throws, a later init call runs the whole setup again.
        inited_ = true;
    }

    public static File getCacheFolder() {
        return cacheFolder_;
    }

    public static File getFilesFolder() {
        return filesFolder_;
    }


    public static boolean isReceiveMessage() {
        return pushMessage_;
    }

}

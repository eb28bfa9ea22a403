/*
 * Reads a whole file from the app's assets as one UTF-8 string, returning "" when opening or
 * reading throws IOException.
 */
package com.ralrevel.price.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    private AssetsUtil() {
    }

    /**
     * 读取Assets数据
     * @param fileName Assets文件名
     * @return 返回文件内容 String
     */
    public static String assets2String(Context context, String fileName) {
        String json;
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled with a single read before decoding.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the early "" return; a failure while closing is only
            // printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}

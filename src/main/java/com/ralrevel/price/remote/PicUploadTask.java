/*
 * Uploads one picture for a report on its own thread, tracked by a caller-chosen position. The
 * constructor stores the report id and builds a progress listener. run() checks that the file
 * exists, buildBody assembles the form with that listener on the file part, and
 * DataLoader.uploadImage sends it. Progress goes to the Handler as ProgressInfo under code 53, a
 * missing file or any exception goes to it as code 54, and server replies go to the UploadCallback
 * set through setCallback.
 */
package com.ralrevel.price.remote;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.ProgressRequestBody;
import com.ralrevel.price.data.RestResult;
import com.ralrevel.price.util.SharedUtil;
import com.ralrevel.price.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PicUploadTask extends Thread {

    public Context context;
    public String filePath;
    private DataLoader dataLoader;
    public ProgressRequestBody.ProgressListener progressListener;

    /**
     * Sent as the only task-specific form field, report_id.
     */
    private String reportId;
    private int position;
    private UploadCallback callback;
    private Handler handler;

    public PicUploadTask(Context context, String reportId,
                         int position, String filePath, Handler handler) {
        this.context = context;
        this.position = position;
        this.reportId = reportId;
        this.filePath = filePath;
        this.handler = handler;
        this.dataLoader = DataLoader.getInstance(this.context);

        // Built here so buildBody can attach the listener when run() calls it.
        createProgressListener();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // No token is put into the map here; the form carries only report_id plus the fields
        // buildBody adds itself.
        String url = DataLoader.BASE_SERVER + "/demo/share/uploadPic";

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("report_id", reportId);

        filePath = filePath.replace("file://", "");

        File file = new File(filePath);

        // A missing file skips the request and reaches the handler, not the callback.
        if (!file.exists()) {
            handler.obtainMessage(54, "你要上传的图片不存在").sendToTarget();
            return;
        }

        try {
            // A RuntimeException from buildBody is caught below like network and JSON errors.
            RestResult result = dataLoader.uploadImage(url, buildBody(file, data));

            if (result.isSuccess()) {
                JSONObject resultObject = new JSONObject((String) result.getData());
                Log.i("===>>>", "result=" + (String) result.getData());

                // Success carries no payload; onSuccess receives null, not an id.
                if (resultObject.getBoolean("status")) {
                    // Called on this worker thread, not through the handler, so UI work in the
                    // callback needs its own hop to the main thread.
                    callback.onSuccess(position, null);
                } else {
                    String error = resultObject.getString("error");
                    callback.onFailure(position, error);
                }
            } else {
                // A transport failure passes the raw result data on as the failure payload.
                callback.onFailure(position, result.getData());
            }
        } catch (Exception e) {
            // Every exception, including a reply without "status", becomes code 54 with a fixed
            // text, and the callback is not called.
            handler.obtainMessage(54, "网络操作失败").sendToTarget();
        }
    }

    public void createProgressListener() {
        progressListener = new ProgressRequestBody.ProgressListener() {
            @Override
            public void transferred(int progress) {
                // A new ProgressInfo per tick keeps queued messages independent of each other.
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.setPosition(position);
                progressInfo.setProgress(clampProgress(progress));

                handler.obtainMessage(53, progressInfo).sendToTarget();
            }
        };
    }

    /**
     * 创建请求体
     *
     * @param file     文件
     * @param dataBody 参数
     */
    public RequestBody buildBody(File file, Map<String, String> dataBody) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        String fileName = file.getName();

        ProgressRequestBody body = null;
        try {
            URLConnection connection = file.toURI().toURL().openConnection();
            String contentType = connection.getContentType();
            // A failure to open the stream is ignored; the content type read just before is still
            // used.
            try {
                connection.getInputStream().close();
            } catch (IOException ignored) {
            }
            body = new ProgressRequestBody(file, contentType, progressListener);

            //设置请求体的type是MultipartBody.FORM
            builder.setType(MultipartBody.FORM);

            // The stored "username" as tel and a device id come first, then each dataBody entry,
            // then the file part.
            builder.addFormDataPart("tel", SharedUtil.getString(context, "username"));
            builder.addFormDataPart("device_id", Util.collectDeviceInfo(2, context));
            for (String key : dataBody.keySet()) {
                builder.addFormDataPart(key, dataBody.get(key));
            }

            //设置上传的文件
            builder.addFormDataPart("pic", fileName, body);

        } catch (Exception e) {
            // Logs before rethrowing, so the cause is visible even though run() only reports a
            // fixed message.
            Log.e("PicUploadTask", "building upload body failed", e);
            throw new RuntimeException(e);
        }
        // Any exception above is logged and rethrown, so no partial body is built.
        return builder.build();
    }

    /**
     * Bounds a progress value to 0..100: -5 becomes 0, 150 becomes 100, and 42 stays 42.
     */
    public int clampProgress(int p) {
        if (p < 0) {
            p = 0;
        } else if (p > 100) {
            p = 100;
        }
        return p;
    }

    /**
     * An inner class, so each instance keeps a reference to its enclosing task.
     */
    public class ProgressInfo {
        public int position;
        public int progress;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * position echoes the constructor's slot; data is null on success, and either the reply's
     * error string or the raw result data on failure.
     */
    public interface UploadCallback {
        public void onSuccess(int position, Object data);

        public void onFailure(int position, Object data);
    }
}

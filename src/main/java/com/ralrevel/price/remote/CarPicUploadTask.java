/*
 * Uploads one car picture as a multipart form on its own thread and reports the result for a slot
 * position. The constructor stores the slot data and builds a progress listener. run() checks the
 * file, has buildBody assemble the form with that listener on the file part, and sends it through
 * DataLoader.uploadImage. Progress reaches the Handler as ProgressInfo under code 53, while a
 * missing file or any exception goes to the Handler as code 54. Server replies go to the
 * UploadCallback, which run() calls directly, so setCallback comes before the thread starts.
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
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

//图片上传，图片位置 结构体
public class CarPicUploadTask extends Thread {

    public Context context;
    public String filePath;
    private DataLoader dataLoader;
    public ProgressRequestBody.ProgressListener progressListener;

    private String carId;
    private String picType;
    private int maxPicNum;
    private int position;
    private UploadCallback callback;
    private Handler handler;
    private final String errorMessage = "SERRVER ERROR";

    public CarPicUploadTask(Context context, int position, int maxPicNum,
                            String carId, String filePath, Handler handler) {
        this.context = context;
        this.position = position;
        this.filePath = filePath;
        this.handler = handler;
        this.maxPicNum = maxPicNum;
        this.carId = carId;
        // The picture type is derived once from the slot position; see getPicType.
        picType = getPicType(position);
        this.dataLoader = DataLoader.getInstance(this.context);

        // Built here so the listener exists before run() calls buildBody, which attaches it to the
        // file part.
        createProgressListener();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = DataLoader.BASE_SERVER + "/demo/api_fast_pricing/upload_car_pic";

        HashMap<String, String> data = new HashMap<String, String>();
        // Lets DataLoader add its token entry to the map before the task's own keys are put.
        dataLoader.putToken(data);

        data.put("pic_type", picType);
        data.put("car_id", carId);
        data.put("max_pic_num", String.valueOf(maxPicNum));

        filePath = filePath.replace("file://", "");

        File file = new File(filePath);

        // A missing file is reported to the handler, not the callback, and no request is sent.
        if (!file.exists()) {
            handler.obtainMessage(54, "你要上传的图片不存在").sendToTarget();
            return;
        }

        try {
            // buildBody wraps its own failures in RuntimeException, so they land in the catch
            // below together with network and JSON errors.
            RestResult result = dataLoader.uploadImage(url, buildBody(file, data));

            if (result.isSuccess()) {
                JSONObject resultObject = new JSONObject((String) result.getData());
                Log.i("===>>>", "result=" + (String) result.getData());

                // The reply is nested: "data" is itself a JSON string that is parsed a second time
                // to reach "pic_id".
                if (resultObject.getBoolean("status")) {
                    String resultString = resultObject.getString("data");
                    JSONObject dataObject = new JSONObject(resultString);
                    String picId = dataObject.getString("pic_id");

                    // The callback runs on this worker thread, not through the handler, so any
                    // view work in it needs its own hop to the main thread.
                    callback.onSuccess(position, picId);
                } else {
                    String error = resultObject.getString("error");
                    callback.onFailure(position, error);
                }
            } else {
                // A transport-level failure passes the raw result data through as the failure
                // payload.
                callback.onFailure(position, result.getData());

            }
        } catch (Exception e) {
            // Any exception, including a field missing from the reply, yields code 54 with
            // errorMessage, and no callback is made.
            handler.obtainMessage(54, errorMessage).sendToTarget();
        }
    }

    public void createProgressListener() {
        // Each progress tick creates a fresh ProgressInfo, so queued messages never share one
        // mutable object.
        progressListener = new ProgressRequestBody.ProgressListener() {
            @Override
            public void transferred(int progress) {
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.setPosition(position);
                progressInfo.setProgress(clampProgress(progress));

                handler.obtainMessage(53, progressInfo).sendToTarget();
            }
        };
    }

    /**
     * Maps a zero-based slot to a one-based type string capped at 7: index 0 gives "1", 6 gives
     * "7", and 9 also gives "7".
     */
    public String getPicType(int index) {
        if (index >= 7) {
            return String.valueOf(7);
        } else {
            return String.valueOf(index + 1);
        }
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
            // The content type is guessed from the file URL, and the stream opened by
            // getInputStream is closed right away.
            URLConnection connection = file.toURI().toURL().openConnection();
            String contentType = connection.getContentType();
            connection.getInputStream().close();
            body = new ProgressRequestBody(file, contentType, progressListener);

            //设置请求体的type是MultipartBody.FORM
            builder.setType(MultipartBody.FORM);

            // Fixed fields go first: the stored "username" as tel and a device id, then every
            // entry from dataBody, with the file part last.
            builder.addFormDataPart("tel", SharedUtil.getString(context, "username"));
            builder.addFormDataPart("device_id", Util.collectDeviceInfo(2, context));
            for (String key : dataBody.keySet()) {
                builder.addFormDataPart(key, dataBody.get(key));
            }

            //设置上传的文件
            builder.addFormDataPart("car_pic", fileName, body);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Any exception above is rethrown, so a body is built only when every part was added.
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
     * This is an inner class, so each instance holds a reference to its enclosing task.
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
     * position echoes the constructor's slot; data is the pic_id string on success, and either the
     * reply's error string or the raw result data on failure.
     */
    public interface UploadCallback {
        public void onSuccess(int position, Object data);

        public void onFailure(int position, Object data);
    }
}

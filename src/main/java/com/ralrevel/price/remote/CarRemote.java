/*
 * Sends car-management requests to the server, each on a new background thread, and reports
 * results to a Handler with numeric message codes. Each request posts a form from DataLoader
 * carrying the token, reads the boolean "status" of the JSON reply, and forwards either data or
 * the reply's "error" text. The shared CarInfo links the calls. deleteCar resets its car_id to 0
 * and then calls publishCar, which sends the whole CarInfo as an edit. loadCarPicList reads car_id
 * from the same object.
 */
package com.ralrevel.price.remote;

import android.content.Context;
import android.os.Handler;

import com.ralrevel.price.data.CarInfo;
import com.ralrevel.price.data.CarpictureInfo;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.RestResult;
import com.google.gson.Gson;

import okhttp3.FormBody;

import org.json.JSONObject;

public class CarRemote {


    private Context context;
    private Handler handler;
    /**
     * Mutable object shared with the caller; deleteCar writes to it from a worker thread.
     */
    private CarInfo carInfo;
    private DataLoader dataLoader;

    public CarRemote(Context context, Handler handler, CarInfo carInfo) {
        this.handler = handler;
        this.carInfo = carInfo;
        this.context = context;
        this.dataLoader = DataLoader.getInstance(context);
    }

    /**
     * Deletes the car, then republishes the CarInfo. Success ends in publishCar's messages rather
     * than a message of its own.
     */
    public void deleteCar(final String carId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = DataLoader.BASE_SERVER + "/demo/api_fast_pricing/delete_car";

                FormBody body = DataLoader.getFromBodyBuilder(context)
                        .add("token", DataLoader.getToken())
                        .add("car_id", carId)
                        .build();
                try {
                    RestResult result = DataLoader.okpost(url, body);

                    // A failed transport result and a status-false reply both use code 60, but
                    // with different text.
                    if (result.isSuccess()) {
                        JSONObject resultObject = new JSONObject((String) result.getData());

                        if (resultObject.getBoolean("status")) {
                            // car_id is cleared before publishing, so the edit is sent with car id
                            // 0, and a later loadCarPicList would also send "0".
                            carInfo.setCar_id(0);
                            publishCar();
                        } else
                            handler.obtainMessage(60, resultObject.getString("error")).sendToTarget();

                    } else
                        handler.obtainMessage(60, "网络操作失败").sendToTarget();

                } catch (Exception e) {
                    // Exceptions caught here include a reply that is not JSON or lacks "status".
                    handler.obtainMessage(60, "服务器错误").sendToTarget();
                }
            }
        }).start();
    }


    /**
     * 删除车源
     */
    public void deleteCarOnly(final String carId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = DataLoader.BASE_SERVER + "/demo/api_fast_pricing/delete_car";

                FormBody body = DataLoader.getFromBodyBuilder(context)
                        .add("token", DataLoader.getToken())
                        .add("car_id", carId)
                        .build();
                try {
                    RestResult result = DataLoader.okpost(url, body);

                    if (result.isSuccess()) {
                        JSONObject resultObject = new JSONObject((String) result.getData());

                        if (resultObject.getBoolean("status")) {
                            handler.obtainMessage(64).sendToTarget();
                        } else
                            handler.obtainMessage(60, resultObject.getString("error")).sendToTarget();

                    } else
                        handler.obtainMessage(60, "网络操作失败").sendToTarget();

                } catch (Exception e) {
                    handler.obtainMessage(60, "服务器错误").sendToTarget();
                }
            }
        }).start();
    }



    /**
     * Posts CarInfo with the "edit" action. Success forwards the result data as code 62, and
     * failure forwards the result message as code 54. There is no try block, so an exception from
     * publishCarBasic ends the thread without any message.
     */
    public void publishCar() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Checked inside the thread, so a null CarInfo ends the thread silently, with no
                // message.
                if (carInfo == null)
                    return;

                RestResult result = dataLoader.publishCarBasic("edit", carInfo);

                if (result.isSuccess())
                    handler.obtainMessage(62, result.getData()).sendToTarget();
                else
                    handler.obtainMessage(54, result.getMessage()).sendToTarget();

            }
        }).start();
    }

    /**
     * Loads the picture list for CarInfo's current car_id and sends it as code 61.
     */
    public void loadCarPicList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = DataLoader.BASE_SERVER + "/demo/api_fast_pricing/get_car_pic_list";

                FormBody body = DataLoader.getFromBodyBuilder(context)
                        .add("token", DataLoader.getToken())
                        .add("car_id", String.valueOf(carInfo.getCar_id()))
                        .build();
                try {
                    RestResult result = DataLoader.okpost(url, body);

                    if (result.isSuccess()) {
                        JSONObject resultObject = new JSONObject((String) result.getData());

                        if (resultObject.getBoolean("status")) {
                            Gson g = new Gson();

                            // Gson maps the whole reply body onto CarpictureInfo, not only a
                            // "data" field.
                            CarpictureInfo carpictureInfo = g.fromJson((String) result.getData(), CarpictureInfo.class);

                            handler.obtainMessage(61, carpictureInfo).sendToTarget();
                        } else
                            handler.obtainMessage(60, resultObject.getString("error")).sendToTarget();
                    } else
                        handler.obtainMessage(60, "网络操作失败").sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(60, "服务器错误").sendToTarget();
                }
            }
        }).start();
    }
}

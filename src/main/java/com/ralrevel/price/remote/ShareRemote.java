/*
 * Calls the share endpoints to upload a report's base info, fetch it back, and delete pictures,
 * each on a new background thread. Every request posts a form from DataLoader's builder, reads the
 * boolean "status" of the JSON reply, and turns the outcome into a Handler message. Where a result
 * is returned, Gson parses it into an object. Success codes differ per call, and failures mostly
 * share code 60. getShareInfo instead reports a status-false reply or a failed transport result
 * with code 72.
 */
package com.ralrevel.price.remote;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.RestResult;
import com.ralrevel.price.data.ShareInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareRemote {
    private Context context;
    private DataLoader dataLoader;
    private Handler handler;

    public ShareRemote(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        this.dataLoader = DataLoader.getInstance(this.context);
    }


    /**
     * Sends shop and owner details for a report plus exactly one price: share_c2b_price when isC2b
     * is true, otherwise share_b2c_price.
     */
    public void uploadShareInfo(final ShareInfo info, final boolean isC2b) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = DataLoader.BASE_SERVER + "/demo/share/uploadBaseInfo";


                FormBody.Builder builder = DataLoader.getFromBodyBuilder(context)
                        .add("report_id", info.getReport_id())
                        .add("shop_name", info.getShop_name())
                        .add("owner_name", info.getOwner_name())
                        .add("owner_tel", info.getOwner_tel());

                // The builder is only built after this branch, so the chosen price field is always
                // included in the form.
                if (isC2b)
                    builder.add("share_c2b_price", info.getShare_c2b_price());
                else
                    builder.add("share_b2c_price", info.getShare_b2c_price());

                try {
                    RestResult result = DataLoader.okpost(url, builder.build());

                    if (result.isSuccess()) {
                        JSONObject resultObject = new JSONObject((String) result.getData());

                        // Success posts code 66 with no object.
                        if (resultObject.getBoolean("status"))
                            handler.obtainMessage(66).sendToTarget();
                        else
                            handler.obtainMessage(60, resultObject.getString("error")).sendToTarget();

                    } else
                        handler.obtainMessage(60, "网络操作失败").sendToTarget();

                } catch (Exception e) {
                    // Exceptions such as a non-JSON reply end in the same text as a transport
                    // failure.
                    handler.obtainMessage(60, "网络操作失败").sendToTarget();
                }
            }
        }).start();
    }



    /**
     * Fetches a report's share info. On success, the reply's "data" string is parsed by Gson into
     * ShareInfo and sent as code 67.
     */
    public void getShareInfo(final String reportId) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                FormBody body = DataLoader.getFromBodyBuilder(context)
                        .add("report_id", reportId)
                        .build();

                String url = DataLoader.BASE_SERVER + "/demo/share/getShareInfo";
                try {
                    RestResult result = DataLoader.okpost(url, body);

                    if (result.isSuccess()) {
                        JSONObject resultObject = new JSONObject((String) result.getData());

                        Log.i("===>>", (String) result.getData());

                        // A status-false reply and a transport failure both use code 72 here,
                        // unlike the other calls.
                        if (resultObject.getBoolean("status")) {
                            String data = resultObject.getString("data");
                            Gson g = new Gson();
                            ShareInfo info = g.fromJson(data, ShareInfo.class);
                            handler.obtainMessage(67, info).sendToTarget();
                        } else
                            handler.obtainMessage(72, resultObject.getString("error")).sendToTarget();

                    } else
                        handler.obtainMessage(72, "网络操作失败").sendToTarget();

                } catch (Exception e) {
                    // Exceptions, such as a malformed reply or data that Gson cannot map, fall
                    // back to code 60 rather than 72.
                    handler.obtainMessage(60, "网络操作失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Deletes one picture by id; status true posts code 71 with no object.
     */
    public void deletePic(final String picId) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                FormBody body = DataLoader.getFromBodyBuilder(context)
                        .add("pic_id", picId)
                        .build();

                String url = DataLoader.BASE_SERVER + "/demo/share/deletePic";
                try {
                    RestResult result = DataLoader.okpost(url, body);

                    if (result.isSuccess()) {
                        JSONObject resultObject = new JSONObject((String) result.getData());

                        if (resultObject.getBoolean("status")) {
                            handler.obtainMessage(71).sendToTarget();
                        } else {
                            // On status false, the reply's "deleted_ids" array becomes a list of
                            // strings sent as code 70; for example, ["a","b"] becomes a
                            // two-element list.
                            JSONArray deletedIdsArr = resultObject.getJSONArray("deleted_ids");
                            List<String> deletedIds = new ArrayList<String>();
                            for (int i = 0; i < deletedIdsArr.length(); i++)
                                deletedIds.add((String) deletedIdsArr.get(i));

                            handler.obtainMessage(70, deletedIds).sendToTarget();
                        }

                    } else
                        handler.obtainMessage(60, "网络操作失败").sendToTarget();

                } catch (Exception e) {
                    // A missing "deleted_ids" key raises JSONException, which is also reported
                    // here as code 60.
                    handler.obtainMessage(60, "网络操作失败").sendToTarget();
                }
            }
        }).start();
    }

}

package com.ralrevel.price.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.peldevia.utillibrary.util.UrlUtil;
import com.ralrevel.price.data.PayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

import java.util.Map;

/**
 * Launches Alipay and WeChat payments. Alipay answers through the listener (or a Handler: what 10 paid,
 * 30 not paid) on the main thread; WeChat answers later through its own callback activity.
 */
public class PayUtil {

    public interface PayListener {
        void onSuccess();

        void onFailure();
    }

    /** The listener of the order confirm screen; same calls as PayListener. */
    public interface PayDetailToggleListener extends PayListener {
    }

    public static final int ALIPAY_PAID = 10;
    public static final int ALIPAY_NOT_PAID = 30;

    public static void aliPay(Activity activity, PayInfo payInfo, PayListener listener) {
        alipay(activity, payInfo, paid -> {
            if (listener == null) return;
            if (paid) listener.onSuccess();
            else listener.onFailure();
        });
    }

    public static void payByAlipay(Activity activity, PayInfo payInfo, PayListener listener) {
        aliPay(activity, payInfo, listener);
    }

    public static void payByAlipay(Activity activity, PayInfo payInfo, Handler handler) {
        alipay(activity, payInfo, paid -> handler.sendEmptyMessage(paid ? ALIPAY_PAID : ALIPAY_NOT_PAID));
    }

    private interface PaidCallback {
        void paid(boolean paid);
    }

    private static void alipay(Activity activity, PayInfo payInfo, PaidCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        String orderInfo = payInfo == null ? null : payInfo.getContent();
        if (activity == null || orderInfo == null || orderInfo.isEmpty()) {
            main.post(() -> callback.paid(false));
            return;
        }
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            boolean paid = "9000".equals(result.get("resultStatus"));
            main.post(() -> callback.paid(paid));
        }).start();
    }

    /** data: the server's WeChat order, as JSON or as a query string. */
    public static boolean wxPay(Context context, String data, IWXAPI api) {
        if (api == null || data == null) return false;
        PayReq req = new PayReq();
        req.appId = value(data, "appid");
        req.partnerId = value(data, "partnerid");
        req.prepayId = value(data, "prepayid");
        req.packageValue = value(data, "package");
        req.nonceStr = value(data, "noncestr");
        req.timeStamp = value(data, "timestamp");
        req.sign = value(data, "sign");
        return api.sendReq(req);
    }

    public static boolean payByWechat(Activity activity, String data, IWXAPI api) {
        return wxPay(activity, data, api);
    }

    private static String value(String data, String key) {
        try {
            return new JSONObject(data).optString(key);
        } catch (Exception notJson) {
            String v = UrlUtil.getParams(data, key);
            return v == null ? "" : v;
        }
    }
}

/*
 * Turns a push payload map into navigation. handle reads the type, URL, page key and message
 * category from single-letter keys. It opens a page through the router, a web view or a native
 * screen, then marks that category's messages read on the server. Types ending in _L run the same
 * steps only inside the login check. Page keys resolve to routes through PushPageConfig, while
 * native-scheme URLs are parsed here and mapped to specific screens. updateOrderStatus separately
 * refreshes unread counts and order lists over EventBus.
 */
package com.ralrevel.price.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralrevel.kotlin.modules.maintenance.MaintenanceQueryActivity;
import com.ralrevel.kotlin.modules.message.MessageRepository;
import com.ralrevel.kotlin.modules.message.UnreadMessageCounter;
import com.ralrevel.kotlin.modules.my.coupon.MyCouponsActivity;
import com.ralrevel.price.activity.CoinBillActivity;
import com.ralrevel.price.activity.MainActivity;
import com.ralrevel.price.activity.SimpleWebViewActivity;
import com.ralrevel.price.remote.AuthNavigator;
import com.ralrevel.price.remote.CarNavigator;
import com.ralrevel.price.data.Constant;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.event.RefreshMsgNumEvent;
import com.ralrevel.price.event.UpdateOrderListEvent;
import com.chenenyu.router.Router;
import com.peldevia.amoycar.event.PayloadHolder;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.LoginUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理推送跳转
 */
public class PushHandleUtil {
    /**
     * Prefix of in-app native routes. handleNativeProtocal strips it to get the key it compares.
     */
    private static final String NATIVE_PREFIX = "che300://open/native/";
    private static final String WEBV_PREFIX = "che300://open/webv/";
    /**
     * In handle, URLs starting with one of these three prefixes take the native handler below
     * instead of the generic router.
     */
    private static final String PROTOCOL_CAR_DETAIL = NATIVE_PREFIX + "car_detail/";
    private static final String PROTOCOL_ENQUIRY_DETAIL = NATIVE_PREFIX + "enquiry_detail/";
    private static final String PROTOCOL_MY_ENQUIRY_DETAIL = NATIVE_PREFIX + "my_enquiry_detail/";

    public static void handle(Context context, HashMap<String, String> extraMap, boolean isRefresh) {
        String p_type = extraMap.get("t");
        String url = extraMap.get("u");
        String open = extraMap.get("a");
        String msgType = extraMap.get("b");
        // If the "t" entry is absent, the String switch throws NullPointerException. An unknown
        // type matches no case and does nothing.
        switch (p_type) {
            case "URL_L":
                if (!TextUtils.isEmpty(url)) {
                    // Navigation and the read-marking call both sit inside the callback, so
                    // neither runs unless checkLoginOnly invokes it.
                    LoginUtils.checkLoginOnly(context, () -> {
                        Router.build(url).go(context);
                        getMessageList(context, msgType);
                    });
                }
                break;
            case "URL":
                if (!TextUtils.isEmpty(url)) {
                    // Example: the native prefix followed by car_detail/123 goes to the native
                    // handler, which opens car 123. Any other URL goes straight to the router.
                    if (url.startsWith(PROTOCOL_CAR_DETAIL) || url.startsWith(PROTOCOL_ENQUIRY_DETAIL) || url.startsWith(PROTOCOL_MY_ENQUIRY_DETAIL)) {
                        handleChe300ProProtocol(url, context);
                        getMessageList(context, msgType);
                    } else {
                        Router.build(url).go(context);
                        getMessageList(context, msgType);
                    }
                }
                break;
            case "OPEN_L":
                if (!TextUtils.isEmpty(open)) {
                    LoginUtils.checkLoginOnly(context, () -> {
                        goPage(context, open);
                        getMessageList(context, msgType);
                    });
                }
                break;
            case "OPEN":
                if (!TextUtils.isEmpty(open)) {
                    goPage(context, open);
                    getMessageList(context, msgType);
                }
                break;
            case "DEFAULT":
                getMessageList(context, msgType);
                break;
        }
    }

    private static void goPage(Context context, String open) {
        // The two certification keys go to the auth flow instead of the route table. Any other key
        // is looked up in PushPageConfig, and a key absent there yields a null route.
        if (open.equals("CERTIFY_REJECT") || open.equals("CERTIFY_SUCCESS")) {
            AuthNavigator.navigateAfterLogin(context, true);
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is added because the context here need not be an Activity.
        Router.build(PushPageConfig.getRouter(open))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .go(context);
    }

    /**
     * 刷新我的Activity订单数字角标
     */
    public static void updateOrderStatus(Context context, HashMap<String, String> extraMap) {
        // The unread count is fetched first. The callback ignores the count, only posts
        // RefreshMsgNumEvent, and returns null to satisfy the Kotlin function type.
        UnreadMessageCounter.INSTANCE.fetchTotalUnreadCount(context, (count) -> {
            EventBus.getDefault().post(new RefreshMsgNumEvent());
            return null;
        });

        String currentName = extraMap.get("b");
        // The order list is refreshed only when the push category "b" is among the stored category
        // names.
        if (MessageRepository.Companion.loadCategoryNames(context).contains(currentName)) {
            EventBus.getDefault().post(new UpdateOrderListEvent());
        }
    }

    public static void handleChe300ProProtocol(String url, Context context) {
        if (url == null) {
            return;
        }
        // Web-scheme and http URLs open SimpleWebViewActivity, with the full URL as the "url"
        // extra. The new-task flag is set only for non-Activity contexts. URLs matching neither
        // branch are ignored.
        if (url.startsWith(WEBV_PREFIX) || url.startsWith("http")) {
            Intent intent = new Intent();
            intent.setClass(context, SimpleWebViewActivity.class);
            intent.putExtra("url", url);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (url.startsWith(NATIVE_PREFIX)) {
            handleNativeProtocal(url, context);
        }
    }

    // 自定义native协议的跳转
    private static void handleNativeProtocal(String protocal, Context context) {
        // key is the text after the native prefix. For example, "car_detail/42" becomes the key,
        // and the next branch extracts carId "42".
        String key = protocal.substring(NATIVE_PREFIX.length(), protocal.length());
        if (key.startsWith("car_detail/")) {
            String carId = key.substring("car_detail/".length(), key.length());
            CarNavigator.openViewHistory(carId, context);
        } else if (key.equals("membership")) {
            // membership and coin build a web-scheme route to an H5 page on BASE_SERVER. Only coin
            // requires login first.
            Router.build(WEBV_PREFIX + DataLoader.BASE_SERVER + "/h5pages/H5pages/newPackage?type=3&hiddenTitleBar=true&fromType=vip_my_account").go(context);
        } else if (key.equals("coin")) {
            LoginUtils.checkLoginOnly(context, () -> Router.build(WEBV_PREFIX + DataLoader.BASE_SERVER + "/h5pages/H5pages/newPackage?type=1&hiddenTitleBar=true").go(context));
        } else if (key.equals("mtnc")) {
            LoginUtils.checkLoginOnly(context, () -> context.startActivity(new Intent(context, MaintenanceQueryActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        } else if (key.equals("finance")) {
            // finance only switches MainActivity to tab 1; from any other context it does nothing.
            if (context instanceof MainActivity) {
                ((MainActivity) context).selectTab(1);
            }
        } else if (key.equals("coupon_list")) {
            context.startActivity(new Intent(context, MyCouponsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (key.equals("coin_order_list")) {
            context.startActivity(new Intent(context, CoinBillActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (protocal.contains("enquiry_detail")) {
            CarNavigator.openEnquiryDetail(key, context, true, null);
        } else {
            // Any remaining native URL goes to the router unchanged.
            Router.build(protocal).go(context);
        }
    }

    /**
     * 调用消息清除接口后,清除消息缓存
     */
    private static void getMessageList(Context context, String msgType) {
        HashMap<String, String> params = new HashMap<>();
        // With no category or no stored user id, nothing is sent and the local message cache is
        // left as it is.
        if (TextUtils.isEmpty(msgType)) {
            Log.e(" get message List", "msgType_ is empty!");
            return;
        }
        String userId = SharedUtil.getString(context, "userid");
        if (Util.isEmpty(userId)) {
            return;
        }

        String channelId = Util.getChannelId(context);
        // Two specific channel ids select an alternate name_key; every other channel uses the
        // default one.
        if (channelId.equals("taoche") || "taoche_fortest".equals(channelId)) {
            params.put("name_key", "che300_pro_ee");
        } else {
            params.put("name_key", "che300_pro");
        }
        params.put("user_id", userId);
        params.put("business_key", msgType);
        params.put("is_read", "yes");
        // The request asks for page 1 of this user's messages in this category, with is_read set
        // to yes.
        params.put("page", 1 + "");
        HttpUtil.post(DataLoader.OPEN_SERVER + "/api/push/get_msg_record", params, new ResultCallBack() {
            @Override
            public void onSuccess(String str, String errMsg) {
                // 刷新所有item数据
                EventBus.getDefault().post(PayloadHolder.EventType.MESSAGE_UPDATE);
                // Only on success is MESSAGE_UPDATE posted and the category removed from
                // Constant.MSG.msgMap. onFailure is empty, so a failed call leaves the cache
                // intact.
                Constant.MSG.msgMap.remove(msgType);
            }

            @Override
            public void onFailure(int returnCode, String errMsg, Throwable error, ProxyInfo proxy) {

            }
        });
    }

}

// Stand-in for the Tencent IM SDK 4.x: login and transport; talks to the app's server stand-in (system property app.server.url).
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String loginUser = "";
    String userSig = "";
    private TIMSdkConfig config;
    private TIMOfflinePushSettings offlinePushSettings;
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        this.config = config;
        return true;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation conversation = conversations.get(type + "/" + peer);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(type + "/" + peer, conversation);
        }
        return conversation;
    }

    /** The conversations opened since start, in the order first opened. */
    public List<TIMConversation> getConversationList() {
        return new ArrayList<>(conversations.values());
    }

    public void login(final String identifier, final String sig, final TIMCallBack callBack) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("identifier", identifier);
        params.put("usersig", sig);
        call("imsdk/login", params, data -> {
            loginUser = identifier;
            userSig = sig;
            return Boolean.TRUE;
        }, valueCallBack(callBack));
    }

    public void logout(TIMCallBack callBack) {
        loginUser = "";
        userSig = "";
        if (callBack != null) main.post(callBack::onSuccess);
    }

    private static TIMValueCallBack<Object> valueCallBack(final TIMCallBack callBack) {
        return new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object value) {
                if (callBack != null) callBack.onSuccess();
            }
        };
    }

    interface Reader<T> {
        T read(JsonElement data);
    }

    /** Posts params to path on the server; the reply's data is read on the worker, the callback runs on the main thread. */
    <T> void call(final String path, final Map<String, String> params, final Reader<T> reader, final TIMValueCallBack<? super T> callBack) {
        executor.execute(() -> {
            int code;
            String desc;
            try {
                JsonObject reply = post(path, params);
                if (reply.get("status").getAsInt() == 1) {
                    final T value = reader.read(reply.get("data"));
                    main.post(() -> callBack.onSuccess(value));
                    return;
                }
                code = reply.has("code") ? reply.get("code").getAsInt() : 6014;
                desc = reply.get("msg").isJsonNull() ? "" : reply.get("msg").getAsString();
            } catch (Exception e) {
                code = 6012;
                desc = String.valueOf(e);
            }
            final int c = code;
            final String d = desc;
            main.post(() -> callBack.onError(c, d));
        });
    }

    private static JsonObject post(String path, Map<String, String> params) throws Exception {
        String base = System.getProperty("app.server.url");
        if (base == null) throw new IllegalStateException("no server: set app.server.url");
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL((base.endsWith("/") ? base : base + "/") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        }
    }
}

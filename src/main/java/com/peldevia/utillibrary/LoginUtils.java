package com.peldevia.utillibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralrevel.price.util.SharedUtil;

/**
 * Runs an action only for a logged-in user. A user is logged in while the "userid" key of the
 * "share" preferences holds a value (the login screen stores it, logout removes it). When nobody
 * is logged in, the action is kept as {@link #pendingAction} and the login screen opens; that
 * screen runs it (or its deny branch) when it closes.
 */
public class LoginUtils {

    public interface Callback {
        void callBack();
    }

    public interface LoginCallback extends Callback {
    }

    public interface Action extends Callback {
    }

    public static abstract class DenyListener {
        public abstract void onDenied();
    }

    /** The action waiting for a login, with what to do if the user declines; either runs once. */
    public static class PendingAction {
        private final Callback callback;
        private final DenyListener denyListener;
        private boolean done;

        PendingAction(Callback callback, DenyListener denyListener) {
            this.callback = callback;
            this.denyListener = denyListener;
        }

        public void onLoggedIn() {
            if (done) return;
            done = true;
            if (callback != null) callback.callBack();
        }

        public void onDenied() {
            if (done) return;
            done = true;
            if (denyListener != null) denyListener.onDenied();
        }

        public void execute() {
            onLoggedIn();
        }

        /** After registering, the new user is logged in, so the action runs. */
        public void release() {
            onLoggedIn();
        }

        public void cancel() {
            onDenied();
        }
    }

    public static String username = "";
    public static PendingAction pendingAction;
    private static Class<? extends Activity> loginActivity;

    public static void setLoginActivity(Class<? extends Activity> cls) {
        loginActivity = cls;
    }

    public static boolean isLoggedIn(Context context) {
        return context != null && !TextUtils.isEmpty(SharedUtil.getString(context, "userid"));
    }

    public static boolean isLogin(Context context) {
        return isLoggedIn(context);
    }

    public static void checkLogin(Context context, Callback callback, DenyListener denyListener) {
        if (context == null) return;
        if (isLoggedIn(context)) {
            if (callback != null) callback.callBack();
            return;
        }
        pendingAction = new PendingAction(callback, denyListener);
        if (loginActivity == null) return;
        Intent intent = new Intent(context, loginActivity);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void checkLogin(Context context, Callback callback) {
        checkLogin(context, callback, null);
    }

    public static void checkLoginOnly(Context context, Callback callback) {
        checkLogin(context, callback, null);
    }

    /** Only opens the login screen when nobody is logged in. */
    public static void checkLoginOnly(Context context) {
        checkLogin(context, null, null);
    }

    public static void checkLoginState(Context context, Callback callback) {
        checkLogin(context, callback, null);
    }

    public static void requireLogin(Context context, Callback callback) {
        checkLogin(context, callback, null);
    }

    public static void doAfterLogin(Context context, Callback callback) {
        checkLogin(context, callback, null);
    }

    public static void runAfterLogin(Context context, Callback callback) {
        checkLogin(context, callback, null);
    }

    public static void executeAfterLogin(Context context, Callback callback) {
        checkLogin(context, callback, null);
    }
}

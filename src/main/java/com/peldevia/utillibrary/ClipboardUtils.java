package com.peldevia.utillibrary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Copying text and opening the dialer with a number. */
public class ClipboardUtils {

    public static void copy(Context context, String text) {
        if (context == null || text == null) return;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Opens the dialer with the number filled in; nothing for an empty number. */
    public static void dial(Context context, String phone) {
        if (context == null || phone == null || phone.trim().isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        if (ContextUtil.toActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void callPhone(Context context, String phone) {
        dial(context, phone);
    }

    public static void call(Context context, String phone) {
        dial(context, phone);
    }

    public static void handleTel(Context context, String phone) {
        dial(context, phone);
    }
}

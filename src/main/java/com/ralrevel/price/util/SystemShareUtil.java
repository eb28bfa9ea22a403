/*
 * Sends text or a bitmap to another app through an ACTION_SEND intent. Each public method fixes a
 * target package and activity and passes them to shareMsg. shareMsg first checks with isAvailible
 * that the package is installed, and shows a toast and stops if it is not. For images, the bitmap
 * is first written to the media store and the returned path is attached as the stream extra. An
 * empty package sends the intent to a system chooser instead of an explicit component.
 */
package com.ralrevel.price.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Keep;

import com.peldevia.utillibrary.ToastUtil2;

import java.util.List;

@Keep
public class SystemShareUtil {
    /**
     * Type codes checked in shareMsg: 0 sends plain text and 1 sends an image built from the
     * bitmap argument.
     */
    private static int TEXT = 0;
    private static int DRAWABLE = 1;

    /**
     * 分享到QQ好友
     *
     * @param context    上下文
     * @param subject    分享主题
     * @param content    分享内容
     * @param type       分享内容格式(0:纯文本,1:图片)
     */
    public static void shareQQFriend(Context context, String subject, String content, int type,Bitmap bitmap) {
        shareMsg(context, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "QQ", subject, content, type,bitmap);
    }

    /**
     * 分享给微信好友
     *
     * @param context    上下文
     * @param subject    分享主题
     * @param content    分享内容
     * @param type       分享内容格式(0:纯文本,1:图片)
     */
    public static void shareWeChatFriend(Context context, String subject, String content, int type, Bitmap bitmap) {
        shareMsg(context, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信", subject, content, type,bitmap);
    }

    /**
     * 分享到微信朋友圈
     *
     * @param context    上下文
     * @param subject    分享主题
     * @param content    分享内容
     */
    public static void shareWeChatFriendCircle(Context context, String subject, String content,Bitmap bitmap) {
        // This method always passes DRAWABLE, so a null bitmap makes shareMsg return without
        // sharing anything.
        shareMsg(context, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", subject, content, DRAWABLE,bitmap);
    }

    @SuppressLint("NewApi")
    private static void shareMsg(Context context, String activityTitle, String packages, String className, String subject, String content, int type,Bitmap bitmap) {
        // An empty package skips the install check and reaches the chooser branch below.
        if (!activityTitle.isEmpty() && !isAvailible(context, activityTitle)) {
            ToastUtil2.showToast(context, "您还未安装" + className);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (type == TEXT) {
            intent.setType("text/plain"); // 纯文本
        } else if (type == DRAWABLE) {
            intent.setType("image/*");
            if (context.getContentResolver() == null) {
                return;
            }
            if (bitmap == null) {
                return;
            }
            // A null path means the insert failed, so the method shows a toast and returns rather
            // than sending an intent with no stream.
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            if (path == null) {
                ToastUtil2.showToast(context, "分享失败");
                return;
            }
            Uri uri = Uri.parse(path);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // NEW_TASK is needed to start an activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!activityTitle.isEmpty()) {
            intent.setComponent(new ComponentName(activityTitle, packages));
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, subject));
        }
    }

    /**
     * 判断应用是否已安装
     *
     * @param context     上下文
     * @param packageName 应用包名
     *
     */
    private static boolean isAvailible(Context context, String packageName) {
        // Goes through every installed package and compares names ignoring case, returning true at
        // the first match.
        final List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}

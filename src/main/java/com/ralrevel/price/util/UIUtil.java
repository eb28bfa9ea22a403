package com.ralrevel.price.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevel.price.R;
import com.ralrevel.price.data.OnLineInfo2;

/**
 * 界面工具：尺寸换算、提示、对话框
 */
public class UIUtil {

    /** 对话框按钮回调；只关心确定的调用方可只写 DoYesAction */
    public interface DialogLister {
        void DoYesAction();

        default void DoNoAction() {
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float dp2pxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    public static int dp2pxInt(Context context, float dp) {
        return (int) (dp2pxFloat(context, dp) + 0.5f);
    }

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 左右抖动，提示输入有误 */
    public static void shake(View view) {
        TranslateAnimation anim = new TranslateAnimation(0, dp2pxFloat(view.getContext(), 8), 0, 0);
        anim.setInterpolator(new CycleInterpolator(4));
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    public static void enableButton(View button) {
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    public static void disableButton(View button) {
        button.setEnabled(false);
        button.setAlpha(0.5f);
    }

    /** 弹窗时调暗背景：alpha 为窗口透明度，1 为恢复 */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    public static void setBottomMargin(View view, int bottomMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        view.setLayoutParams(lp);
    }

    /** 文字对话框；按钮文字为空则不显示该按钮 */
    public static void showTextDialog(String title, String msg, boolean cancelable, String noText, String yesText,
                                      Context context, final DialogLister lister) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(cancelable);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (yesText != null && !yesText.isEmpty()) {
            builder.setPositiveButton(yesText, (d, w) -> lister.DoYesAction());
        }
        if (noText != null && !noText.isEmpty()) {
            builder.setNegativeButton(noText, (d, w) -> lister.DoNoAction());
        }
        builder.show();
    }

    /** 拨打客服电话 */
    public static void showCallDialog(Activity activity) {
        showCallDialog(activity, "客服电话", new OnLineInfo2.TelsBean().getService());
    }

    public static void showCallDialog(final Activity activity, String title, final String tel) {
        showTextDialog(title, tel, true, "取消", "呼叫", activity, () ->
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel))));
    }

    /** 列表项长按操作：删除项的 id 为 R.id.message_delete，点击交给 deleteListener */
    public static void showListItemOpDialog(Activity activity, boolean cancelable, final View.OnClickListener deleteListener) {
        TextView delete = new TextView(activity);
        delete.setId(R.id.message_delete);
        delete.setText("删除");
        int pad = dp2pxInt(activity, 16);
        delete.setPadding(pad, pad, pad, pad);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(delete).setCancelable(cancelable).create();
        delete.setOnClickListener(v -> {
            dialog.dismiss();
            deleteListener.onClick(v);
        });
        dialog.show();
    }
}

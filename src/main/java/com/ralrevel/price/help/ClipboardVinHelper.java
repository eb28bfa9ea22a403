/*
 * Looks in the system clipboard for something shaped like a 17-character VIN and, if found, asks
 * through a dialog whether to fill it into a given EditText. watchWindowFocus delays the check
 * until the host window's focus first changes, using a one-shot listener kept in a static field so
 * it can be removed again. After a 300 ms delay the dialog is shown, and once it is dismissed the
 * clipboard is emptied so the same text is not offered again.
 */
package com.ralrevel.price.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.ralrevel.price.R;
import com.peldevia.dialglibrary.DialogBuilder2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 剪切板vin检测工具
 */
public class ClipboardVinHelper {


    /**
     * Holds the registered listener so that onWindowFocus can remove this same instance.
     */
    private static ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    private ClipboardVinHelper() {
    }


    /**
     * 监听宿主Activity的窗口焦点变化，进而检测vin
     */
    public static void watchWindowFocus(EditText vinEdit, Activity activity) {
        if (activity == null || vinEdit == null)
            return;
        windowFocusListener = hasFocus -> onWindowFocus(vinEdit, activity, hasFocus);
        activity.getWindow().getDecorView()
                .getViewTreeObserver()
                .addOnWindowFocusChangeListener(windowFocusListener);
    }

    /**
     * Runs on the first focus change whether focus is gained or lost, then unregisters. If that
     * first change is a loss, no check is made.
     */
    private static void onWindowFocus(EditText vinEdit, Activity activity, boolean hasFocus) {
        if (hasFocus) {
            checkClipboardVin(vinEdit);
        }
        // 监听窗口焦点设置为一次性，看完就取消
        activity.getWindow().getDecorView()
                .getViewTreeObserver()
                .removeOnWindowFocusChangeListener(windowFocusListener);
        windowFocusListener = null;
    }

    /**
     * 检测系统剪切板中的 vin 码并询问用户是否要自动填充到查询框
     */
    public static void checkClipboardVin(EditText vinEdit) {
        if (vinEdit == null)
            return;

        ClipboardManager cmb = (ClipboardManager) vinEdit.getContext()
                .getSystemService(Activity.CLIPBOARD_SERVICE);

        ClipData primaryClip = cmb.getPrimaryClip();
        if (primaryClip == null)
            return;

        if (primaryClip.getItemCount() == 0)
            return;

        ClipData.Item item = primaryClip.getItemAt(0);

        if (item == null)
            return;

        CharSequence clipboardSeq = item.getText();
        if (clipboardSeq == null)
            return;

        String clipboardText = clipboardSeq.toString();
        // Quick reject before the copy made by replaceAll. Only plain spaces are removed below,
        // not tabs or newlines.
        if (clipboardText.length() < 17)
            return;

        // 去空格字符串的长度是否满足>=17
        clipboardText = clipboardText.replaceAll(" ", "");
        if (clipboardText.length() < 17)
            return;

        // 正则匹配第一组连续不带空格的17位大写或小写字母或数字，并且不包括I O Q，似vin码格式
        Pattern p = Pattern.compile("[A-HJ-NPR-Za-hj-npr-z0-9]+");
        Matcher matcher = p.matcher(clipboardText);
        if (!matcher.find())
            return;

        String possibleVinText = matcher.group();
        if (possibleVinText.length() != 17)
            return;

        // No prompt when the field already holds this VIN, comparing without spaces.
        String oldVin = vinEdit.getText().toString().trim()
                .replace(" ", "");

        if (possibleVinText.equals(oldVin))
            return;

        final String vin = "是否要查询这个VIN码？\n" + possibleVinText;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            showVinDialog(vinEdit, vin, possibleVinText, cmb);
        }, 300);
    }

    private static void showVinDialog(EditText vinEdit, String vin, String possibleVinText, ClipboardManager cmb) {
        // Checked again because the EditText may no longer be usable after the delay.
        if (vinEdit == null || vinEdit.getContext() == null)
            return;

        DialogBuilder2 dialogBuilder = new DialogBuilder2(vinEdit.getContext());
        Dialog dialog = dialogBuilder.hideTitleBar()
                .setMessage(vin)
                .setCancelable(true)
                .setSureColor(R.color.blue_2a8cff)
                .setMessageGravity(Gravity.CENTER)
                .setCancelText("不用了")
                .setSureText("马上查询")
                .setSureListener((View.OnClickListener) view -> fillVin(vinEdit, possibleVinText, view))
                .create();
        dialog.show();
        // Runs whenever the dialog is dismissed, whichever button closed it, so the clipboard is
        // cleared whether or not the VIN was used.
        dialog.setOnDismissListener(dialogInterface -> clearClipboard(cmb, dialogInterface));
    }

    // 填充vin码并将光标移到末尾
    private static void fillVin(EditText vinEdit, String possibleVinText, View view) {
        vinEdit.setText(possibleVinText);
        // Moves the cursor to the end of the filled text.
        vinEdit.setSelection(vinEdit.getText().toString().length());
    }

    // 清空剪切板
    private static void clearClipboard(ClipboardManager cmb, DialogInterface dialogInterface) {
        // An empty clip makes the next check stop at the length test.
        cmb.setPrimaryClip(ClipData.newPlainText(null, ""));
    }


}

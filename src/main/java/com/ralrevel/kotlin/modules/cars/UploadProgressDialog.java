/*
 * Non-cancelable dialog that shows how many images of a batch are uploaded; showProgress writes
 * the finished/total count and then shows it, and dismiss does nothing while the dialog is hidden.
 */
package com.ralrevel.kotlin.modules.cars;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralrevel.price.R;

public class UploadProgressDialog extends Dialog {
    public UploadProgressDialog(@NonNull Context context) {
        this(context, 0);
    }

    TextView progressText;

    public UploadProgressDialog(@NonNull Context context, int themeResId) {
        // The themeResId argument is not passed on; both constructors use the fixed base_dialog
        // style.
        super(context, R.style.base_dialog);
        this.setCancelable(false);
        setContentView(R.layout.dialog_number);
        progressText = findViewById(R.id.tv_text);
    }

    public void setProgress(int finished, int total) {
        progressText.setText("已上传" + finished + "/" + total + "张图片");
    }

    public void showProgress(int finished, int total) {
        setProgress(finished, total);
        super.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}

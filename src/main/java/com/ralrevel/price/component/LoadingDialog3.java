/*
 * Wraps a styled ProgressDialog whose content is one view inflated once in the constructor, so
 * text set through setMessage is kept between shows. Each show starts the circle image's
 * animation, shows the dialog and then swaps in that view; show and dismiss both return early when
 * the Context is an Activity that is finishing or destroyed.
 */
package com.ralrevel.price.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.price.R;

public class LoadingDialog3 {
    Context context;
    ProgressDialog progressDialog;
    View view;

    public LoadingDialog3(Context context) {
        super();
        // The dialog is created once here, so every show and dismiss acts on this same instance.
        progressDialog = new ProgressDialog(context, R.style.DialogStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent; the same view becomes the dialog content on every show.
        view = LayoutInflater.from(context).inflate(R.layout.ios_loading, null);
    }

    /**
     * 显示对话框
     */
    public void show() {
        // A finishing Activity gets no dialog, since its window is on its way out.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ImageView circle = (ImageView) view.findViewById(R.id.circle);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.laoding_circle);
        circle.startAnimation(animation);
        // setContentView comes after show because ProgressDialog builds its own layout when first
        // shown; calling it afterwards replaces that layout with the custom view.
        progressDialog.show();
        progressDialog.setContentView(view);

    }

    /**
     * 对话框是否可取消
     *
     * @param cancelable
     */
    public void setCancelable(boolean cancelable) {
        progressDialog.setCancelable(cancelable);
    }


    public void dismiss() {

        // Dismiss is skipped once the Activity is destroyed, which has already taken the window away.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }

        progressDialog.dismiss();

    }

    /**
     * Works before or after show, since the view exists from construction.
     */
    public void setMessage(String message) {
        ((TextView) view.findViewById(R.id.textView1)).setText(message);
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }

    public Context getContext() {
        return context;
    }

}

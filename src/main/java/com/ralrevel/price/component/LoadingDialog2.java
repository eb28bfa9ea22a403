/*
 * Shows a loading overlay by adding an inflated view straight into the activity's content frame,
 * not by opening a window. show adds the view once, guarded by the showing flag, and starts the
 * logo animation. dismiss removes the view again. The overlay consumes every touch that lands on
 * it, which blocks the screen beneath while it is up. The constructor expects a FragmentActivity
 * context.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralrevel.price.R;
import com.peldevia.utillibrary.DensityUtil;

public class LoadingDialog2 {
    boolean showing = false;
    boolean loaded;
    FragmentActivity activity;
    FrameLayout contentFrame;
    FrameLayout.LayoutParams contentParams;
    View contentView;

    public LoadingDialog2(Context context) {
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        // android.R.id.content is the frame that holds the activity's content view. Views added
        // here are drawn above the activity's own layout.
        contentFrame = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The top margin leaves a strip at the top uncovered, so views in that strip still get
        // touches while the overlay is showing.
        contentParams.topMargin = DensityUtil.dp2px(activity, 48.0F);
        contentParams.gravity = Gravity.CENTER;

        contentView = LayoutInflater.from(activity).inflate(R.layout.load_dialog_content, null);
        // Returning true consumes every touch, so nothing under the overlay reacts to taps while
        // it is attached.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setMessage(String message) {
        // Works before or after show, because contentView is inflated in the constructor.
        TextView text = contentView.findViewById(R.id.textView1);
        text.setText(message);
    }

    public void setCancelable(boolean enable) {
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // The showing check prevents a second addView of the same view.
        if (activity.isFinishing() || showing) {
            return;
        }
        contentFrame.addView(contentView, contentParams);
        showing = true;
        ImageView imgLoadingLogo = contentView.findViewById(R.id.image_loading_logo);
        // The animation is started on every show, since the view may have been removed and
        // re-added since the last one.
        imgLoadingLogo.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.assess_loading));
    }

    public void dismiss() {
        if (activity.isFinishing()) {
            return;
        }
        contentFrame.removeView(contentView);
        showing = false;
    }

}

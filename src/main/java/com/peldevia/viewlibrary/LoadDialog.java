/*
 * Shows a loading overlay by adding an inflated view straight into the activity's content
 * FrameLayout, below a 48dp top margin, instead of opening a window. show adds the view and starts
 * the spinner animation, and dismiss removes it. The showing flag keeps show from adding the view
 * twice.
 */
package com.peldevia.viewlibrary;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.peldevia.utillibrary.DensityUtil;

public class LoadDialog {

	boolean cancelable;
	/** 对话框内容视图*/
	View dialogView;
	/** Fragment宿主*/
	FragmentActivity activity;
	/** 屏幕视图容器*/
	FrameLayout container;
	FrameLayout.LayoutParams layoutParams;
	boolean showing = false;

	public LoadDialog(Context context){
		if (context instanceof FragmentActivity){
			// The context must be a FragmentActivity, because activity is used right below without
			// a null check.
			activity = (FragmentActivity) context;
		}
		container = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		/** 顶部标题栏高度*/
		layoutParams.topMargin = DensityUtil.dp2px(activity, 48);
		layoutParams.gravity = Gravity.CENTER;
		dialogView = LayoutInflater.from(activity).inflate(R.layout.load_dialog_content, null);
		// Returning true consumes every touch on the overlay, so views underneath get no input
		// while it is shown.
		dialogView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void show() {
		// Returns early when the overlay is already showing, since adding a view that already has
		// a parent throws IllegalStateException.
		if (activity.isFinishing() || showing) return;
		container.addView(dialogView, layoutParams);
		showing = true;
		ImageView circle = dialogView.findViewById(R.id.load_content_circle);
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.assess_loading);
		circle.startAnimation(anim);
	}

	public void dismiss() {
		if (activity.isFinishing())return;
		// removeView on a view that is not attached does nothing, so calling dismiss while hidden
		// only resets the flag.
		container.removeView(dialogView);
		showing = false;
	}

	public void setMessage(String msg) {
		TextView tv = dialogView.findViewById(R.id.textView1);
		tv.setText(msg);
	}

	public boolean isShowing() {
		return showing;
	}

	public void setCancelable(boolean b) {
	}
}

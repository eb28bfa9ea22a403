/*
 * Android view helpers: mapping label codes to drawables, passing car lists to a RecyclerView
 * whose adapter is a CarListView, converting dp to pixels with the default display's density,
 * setting margins, reading the status bar height, and showing the keyboard or a custom toast. The
 * margin setters change only views whose layout params are MarginLayoutParams and do nothing for
 * any other view.
 */
package com.peldevia.amoycar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.amoycar.R;
import com.peldevia.amoycar.carselect.CarListView;
import com.peldevia.amoycar.data.CarInfo;

import java.util.List;

public class ViewUtils {

	/**
	 * Returns -1 for null or any code other than "1", "2" or "3", so callers must check for -1
	 * before using the result as a drawable id.
	 */
	public static int getLabelIconRes(String label) {
		if (label == null)
			return -1;
		int labelRes = -1;
		switch (label) {
			case "1":
				labelRes = R.drawable.ic_label_self_support;
				break;
			case "2":
				labelRes = R.drawable.ic_label_quality;
				break;
			case "3":
				labelRes = R.drawable.ic_label_shop_auth;
				break;
		}
		return labelRes;
	}

	public static void setCarList(RecyclerView rv, List<CarInfo> carList) {
		// A null or empty list is ignored and the adapter keeps its previous rows; clearing goes
		// through clearCarList instead.
		if (carList == null || carList.size() == 0)
			return;
		((CarListView) rv.getAdapter()).setCarList(carList);
	}

	public static void clearCarList(RecyclerView rv) {
		((CarListView) rv.getAdapter()).refreshList();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int dpToPx(Context context, float dp) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * metrics.density + 0.5f);
	}

	public static int dpToPxRounded(Context context, float dp) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		float density = metrics.density;
		// Math.round returns an int and the division by 100 is integer division, so the result is
		// truncated: 10dp at density 2.75 gives 2750 / 100 = 27, one pixel less than dpToPx.
		return Math.round(dp * density * 100) / 100;
	}

	/**
	 * 这里获取到的 float 值，是未进行小数点后位数的修正，直接提供 float 值进行设置时，可能出现精度问题
	 */
	public static float dpToPxFloat(Context context, float dp) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		float density =displayMetrics.density;
		return dp * density;
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
			p.setMargins(left, top, right, bottom);
			// The new margins take effect only after the layout pass that this request schedules.
			view.requestLayout();
		}
	}

	public static void setLeftMargin(View view, int leftMargin) {
		if (view.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
			p.leftMargin = leftMargin;
			view.requestLayout();
		}
	}
	public static void setRightMargin(View view, int rightMargin) {
		if (view.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
			p.rightMargin = rightMargin;
			view.requestLayout();
		}
	}
	public static void setTopMargin(View view, int topMargin) {
		if (view.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
			p.topMargin = topMargin;
			view.requestLayout();
		}
	}

	public static void setBottomMargin(View view, int bottomMargin) {
		if (view.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
			p.bottomMargin = bottomMargin;
			view.requestLayout();
		}
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		// The top edge of the window's visible frame is used as the status bar height, so it
		// counts whatever sits above the visible area.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public static void showKeyboard(EditText editText) {
		// The field takes focus before showSoftInput because the input method manager opens the
		// keyboard for the focused view.
		editText.setFocusable(true);
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
		// The cursor is moved to the end of the existing text so typing continues after it.
		editText.setSelection(editText.getText().length());
	}

	public static void showCustomToast(Context context, View layout) {
		Toast toast = new Toast(context);
		// 设置Toast的显示时长
		toast.setDuration(Toast.LENGTH_SHORT);
		// 设置Toast的位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		// 设置Toast显示的View
		toast.setView(layout);
		// 显示Toast
		toast.show();
	}

}

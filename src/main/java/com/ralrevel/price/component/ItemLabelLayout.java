/*
 * A settings-style row that shows a label on the left and a value on the right, each a TextView
 * with an optional icon. The constructor reads the XML attributes into fields and then calls
 * buildViews, which creates both TextViews and adds them as children placed by gravity. The fields
 * are read only while the views are being built. The public setters change the built TextViews
 * directly and return this, so calls can be chained.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.ralrevel.price.R;
import com.ralrevel.price.util.UIUtil;

public class ItemLabelLayout extends FrameLayout {

	//left
	private int leftIconResId;
	private int leftIconWidth;
	private int leftIconHeight;
	private int leftDrawablePadding;
	private String leftText;
	private float leftTextSize;
	private int leftTextColor;

	//right
	private int rightIconResId;
	private int rightIconWidth;
	private int rightIconHeight;
	private int rightDrawablePadding;
	private String rightText;
	private float rightTextSize;
	private int rightTextColor;
	private String rightHint;
	private int rightHintColor;

	private TextView leftTextView;
	private TextView rightTextView;

	public ItemLabelLayout(Context context) {
		this(context, null);
	}

	public ItemLabelLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemLabelLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemLabelLayout);

		//left
		leftIconResId = typedArray.getResourceId(0, -1);
		// The default of -2 survives roundPixels unchanged, so buildViews falls back to the
		// drawable's intrinsic size. For example, 12.4 becomes 12 and 12.5 becomes 13.
		leftIconWidth = roundPixels(typedArray.getDimension(1, -2f));
		leftIconHeight = roundPixels(typedArray.getDimension(3, -2f));
		leftDrawablePadding = typedArray.getDimensionPixelSize(2, 10);
		leftText = typedArray.getString(4);
		leftTextSize = typedArray.getDimension(6, UIUtil.dp2pxFloat(getContext(), 16f));
		leftTextColor = typedArray.getColor(5, Color.LTGRAY);
		//right
		rightIconResId = typedArray.getResourceId(7, R.drawable.ic_arrow2right_gray);
		rightIconWidth = roundPixels( typedArray.getDimension(10, -2f));
		rightIconHeight = roundPixels(typedArray.getDimension(8, -2f));
		rightDrawablePadding = typedArray.getDimensionPixelSize(9, 10);
		rightText = typedArray.getString(13);
		rightTextSize = typedArray.getDimension(15, UIUtil.dp2pxFloat(getContext(), 16f));
		rightTextColor = typedArray.getColor(14, 0xff666666);
		rightHint = typedArray.getString(11);
		// A color of 0 means keep the TextView's default hint color.
		rightHintColor = typedArray.getColor(12, 0);
		typedArray.recycle();

		// Must run after the attributes are read, because buildViews uses only these fields.
		buildViews();
	}

	private void buildViews() {

		FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		leftParams.gravity = Gravity.CENTER_VERTICAL;

		leftTextView = new TextView(getContext());
		leftTextView.setText(leftText);
		leftTextView.setTextColor(leftTextColor);
		// Sizes from getDimension are already in pixels, so the PX unit stops them from being
		// scaled a second time.
		leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
		leftTextView.setCompoundDrawablePadding(leftDrawablePadding);

		if (leftIconResId != -1) {

			Drawable drawable = getResources().getDrawable(leftIconResId);
			// setCompoundDrawables uses the bounds as given, so they must be set first. A width or
			// height of 0 or less takes the intrinsic size.
			drawable.setBounds(0, 0, leftIconWidth > 0 ? leftIconWidth : drawable.getIntrinsicWidth(),
					leftIconHeight > 0 ? leftIconHeight : drawable.getIntrinsicHeight());

			leftTextView.setCompoundDrawables(drawable, null, null, null);
		}

		addView(leftTextView, leftParams);

		FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both children share the FrameLayout, so long texts on the two sides can overlap.
		rightParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

		rightTextView = new TextView(getContext());
		rightTextView.setHint(rightHint);
		if (rightHintColor != 0)
			rightTextView.setHintTextColor(rightHintColor);
		rightTextView.setText(rightText);
		rightTextView.setTextColor(rightTextColor);
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
		rightTextView.setCompoundDrawablePadding(rightDrawablePadding);

		Drawable rightDrawable = getResources().getDrawable(rightIconResId);
		rightDrawable.setBounds(0, 0, rightIconWidth > 0 ? rightIconWidth : rightDrawable.getIntrinsicWidth(),
				rightIconHeight > 0 ? rightIconHeight : rightDrawable.getIntrinsicHeight());
		rightTextView.setCompoundDrawables(null, null, rightDrawable, null);

		addView(rightTextView, rightParams);

	}

	/**
	 * Changing the text through this view skips the hint handling in setRightText.
	 */
	public TextView getLeftTextView() {
		return leftTextView;
	}

	public TextView getRightTextView() {
		return rightTextView;
	}

	public ItemLabelLayout setRightTextColor(@ColorInt int color) {
		rightTextView.setTextColor(color);
		return this;
	}

	public ItemLabelLayout setLeftTextColor(@ColorInt int color) {
		leftTextView.setTextColor(color);
		return this;
	}

	/**
	 * Non-empty text clears the hint. Null or empty text restores the hint from XML.
	 */
	public ItemLabelLayout setRightText(String text) {
		if (text != null && text.length() > 0) {
			rightTextView.setHint("");
		} else {
			rightTextView.setHint(rightHint);
		}
		rightTextView.setText(text);
		return this;
	}

	public ItemLabelLayout setLeftText(String text) {
		leftTextView.setText(text);
		return this;
	}

	/**
	 * Non-negative values are rounded half up. Negative values pass through unchanged, so the -2
	 * default stays recognisable.
	 */
	private int roundPixels(float pixels) {
		return (int) (pixels < 0 ? pixels : pixels + 0.5);
	}
}

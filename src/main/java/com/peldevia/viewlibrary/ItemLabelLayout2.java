/*
 * Builds a one-row label from the ItemLabelLayout XML attributes. At the left edge, vertically
 * centered, is a text with an optional drawable; at the end is a second text with a drawable, a
 * hint and its own colors. The constructor reads every attribute into fields and recycles the
 * TypedArray, then initViews creates both TextViews from those fields, so the fields hold only the
 * initial values. After that, callers change the two TextViews through the chaining setters or the
 * getters.
 */
package com.peldevia.viewlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.peldevia.utillibrary.SizeUtil;

public class ItemLabelLayout2 extends FrameLayout {

    private TextView leftTextView, rightTextView;
    /**
     * Sizes are in pixels. A drawable id of -1 means no left drawable, and a width or height that
     * is not positive means the drawable's intrinsic size is used.
     */
    private int leftDrawableId, leftDrawableHeight, leftDrawableWidth, leftDrawablePadding, leftTextColor;
    private String leftText; private float leftTextSize;
    private int rightDrawableId, rightDrawableHeight, rightDrawableWidth, rightDrawablePadding, rightTextColor;
    /**
     * A rightHintColor of 0 means the TextView's default hint color is kept.
     */
    private String rightText, rightHint; private float rightTextSize; private int rightHintColor;

    public ItemLabelLayout2(Context context) {
        this(context, null);
    }

    public ItemLabelLayout2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemLabelLayout2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attrs, the lookups fall back to the defaults given below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemLabelLayout);

        leftDrawableId      = ta.getResourceId(R.styleable.ItemLabelLayout_left_drawable, -1);
        // -2 is the default, so an unset size stays negative through toRoundedPx and later selects
        // the intrinsic size; it equals WRAP_CONTENT's value.
        leftDrawableHeight  = toRoundedPx(ta.getDimension(R.styleable.ItemLabelLayout_left_drawable_height, -2));
        leftDrawableWidth  = toRoundedPx(ta.getDimension(R.styleable.ItemLabelLayout_left_drawable_width, -2));
        leftDrawablePadding = ta.getDimensionPixelSize(R.styleable.ItemLabelLayout_left_drawable_padding, 10);
        leftText            = ta.getString(R.styleable.ItemLabelLayout_left_text);
        leftTextSize        = ta.getDimension(R.styleable.ItemLabelLayout_left_text_size, SizeUtil.sp2px(getContext(), 16));
        leftTextColor       = ta.getColor(R.styleable.ItemLabelLayout_left_text_color, Color.LTGRAY);

        // The right drawable defaults to a gray arrow resource, so initViews always has one to
        // load.
        rightDrawableId      = ta.getResourceId(R.styleable.ItemLabelLayout_right_drawable, R.drawable.ic_arrow2right_gray);
        rightDrawableWidth   = toRoundedPx(ta.getDimension(R.styleable.ItemLabelLayout_right_drawable_width, -2));
        rightDrawableHeight = toRoundedPx(ta.getDimension(R.styleable.ItemLabelLayout_right_drawable_height, -2));
        rightDrawablePadding = ta.getDimensionPixelSize(R.styleable.ItemLabelLayout_right_drawable_padding, 10);
        rightText            = ta.getString(R.styleable.ItemLabelLayout_right_text);
        rightTextSize        = ta.getDimension(R.styleable.ItemLabelLayout_right_text_size, SizeUtil.sp2px(getContext(), 16));
        rightTextColor       = ta.getColor(R.styleable.ItemLabelLayout_right_text_color, 0xff666666);
        rightHint           = ta.getString(R.styleable.ItemLabelLayout_right_hint);
        // 0 is a sentinel for no hint color; a fully transparent color given in XML also reads as
        // 0 and is skipped.
        rightHintColor      = ta.getColor(R.styleable.ItemLabelLayout_right_hint_color, 0);

        // Recycled before initViews; by this point every value has been read into a field.
        ta.recycle();
        initViews();
    }

    /**
     * 四舍五入，负值（如 WRAP_CONTENT）原样保留
     */
    private int toRoundedPx(float f) {
        // Adds 0.5 and truncates, so 12.4 gives 12 and 12.5 gives 13. Negatives are cast directly,
        // so -2 stays -2.
        return f < 0 ? (int) f : (int) (f + 0.5);
    }

    private void initViews() {
        FrameLayout.LayoutParams leftParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParam.gravity = Gravity.CENTER_VERTICAL;
        leftTextView = new TextView(getContext());
        leftTextView.setText(leftText);
        leftTextView.setTextColor(leftTextColor);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        leftTextView.setCompoundDrawablePadding(leftDrawablePadding);
        if (leftDrawableId != -1) {
            Drawable leftDraw = getResources().getDrawable(leftDrawableId);
            // setCompoundDrawables draws with the bounds set here, so they must be set first. A 0
            // or -2 size falls back to the intrinsic one.
            leftDraw.setBounds(0, 0, leftDrawableWidth > 0 ? leftDrawableWidth : leftDraw.getIntrinsicWidth(), leftDrawableHeight > 0 ? leftDrawableHeight : leftDraw.getIntrinsicHeight());
            leftTextView.setCompoundDrawables(leftDraw, null, null, null);
        }
        addView(leftTextView, leftParam);

        FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParam.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        rightTextView = new TextView(getContext());
        // The hint shows only while the text is empty, for example when right_text is unset.
        rightTextView.setHint(rightHint);
        if (rightHintColor != 0) {
            rightTextView.setHintTextColor(rightHintColor);
        }
        rightTextView.setText(rightText);
        rightTextView.setTextColor(rightTextColor);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightTextView.setCompoundDrawablePadding(rightDrawablePadding);

        // There is no -1 check here because the right drawable always has a default resource.
        Drawable rightDraw = getResources().getDrawable(rightDrawableId);
        rightDraw.setBounds(0, 0, rightDrawableWidth > 0 ? rightDrawableWidth : rightDraw.getIntrinsicWidth(), rightDrawableHeight > 0 ? rightDrawableHeight : rightDraw.getIntrinsicHeight());
        rightTextView.setCompoundDrawables(null, null, rightDraw, null);
        addView(rightTextView, rightParam);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ItemLabelLayout2 setRightTextColor(@ColorInt int color){
        rightTextView.setTextColor(color);
        return this;
    }

    public ItemLabelLayout2 setLeftTextColor(@ColorInt int color){
        leftTextView.setTextColor(color);
        return this;
    }

    public ItemLabelLayout2 setRightText(String text) {
        // Nonempty text clears the hint. Null or empty text puts back the hint read from XML, not
        // a hint set directly on the TextView later.
        if (text != null && text.length() > 0){
            rightTextView.setHint("");
        }else {
            rightTextView.setHint(rightHint);
        }
        rightTextView.setText(text);
        return this;
    }

    public ItemLabelLayout2 setLeftText(String text) {
        leftTextView.setText(text);
        return this;
    }

}

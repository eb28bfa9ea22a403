/*
 * Shows an icon and a text label side by side or stacked, with a checked state that switches both
 * to highlight or default looks. The constructor reads every setting from XML attributes, builds
 * the two child views, adds them in the order set by direction, then applies the initial state
 * through setChecked. Within this class the checked state changes only through setChecked, which
 * also notifies the OnCheckChangedListener.
 */
package com.peldevia.viewlibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Description:复选TextView
 */
public class CheckTextImageView extends LinearLayout{
	TextView textView;
	ImageView imageView;
	View.OnClickListener clickListener;
	public interface OnCheckChangedListener
	{
		/**
		 * 选中改变
		 * @param checked 是否选中
		 */
		void onCheckChanged(boolean checked);
	}
	OnCheckChangedListener checkListener;
	/**
	 * A value outside 0 to 3 matches no case in the constructor, so neither child is added.
	 */
	int direction;//方向，0图左文右，1图上文下，2文左图右，3文上图下
	@ColorInt int colorDefault;//默认颜色
	@ColorInt int colorHighlight;//高亮颜色
	Drawable drawableDefault;//默认图标
	Drawable drawableHighlight;//高亮图标
	boolean clickable=true;
	/**
	 * When false, setChecked returns at once, including the constructor's call, so the text keeps
	 * its TextView default color and no drawable is shown.
	 */
	boolean checkEnabled=true;
	boolean checked=false;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public CheckTextImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textView=new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextAlignment(Gravity.CENTER);
		textView.setIncludeFontPadding(false);
		imageView=new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.TextImage);
		direction=typedArray.getInteger(R.styleable.TextImage_ti_direction,0);
		checkEnabled=typedArray.getBoolean(R.styleable.TextImage_ti_checkEnable,true);
		boolean initChecked=typedArray.getBoolean(R.styleable.TextImage_ti_checked,false);
		colorDefault=typedArray.getColor(R.styleable.TextImage_ti_colorDefault,0xFF333333);
		colorHighlight=typedArray.getColor(R.styleable.TextImage_ti_colorHighlight,0xFF2A8CFF);
		// When the attribute is absent the default WRAP_CONTENT is returned unchanged and goes
		// straight into the icon's LayoutParams.
		int iconWidth=typedArray.getDimensionPixelSize(R.styleable.TextImage_ti_width,LayoutParams.WRAP_CONTENT);
		int iconHeight=typedArray.getDimensionPixelSize(R.styleable.TextImage_ti_height,LayoutParams.WRAP_CONTENT);
		int drawablePadding=typedArray.getDimensionPixelSize(R.styleable.TextImage_ti_drawablePadding,0);
		// With no ti_textSize attribute this is 0, and the text is set to 0 px.
		int textSize= typedArray.getDimensionPixelSize(R.styleable.TextImage_ti_textSize,0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		String text=typedArray.getString(R.styleable.TextImage_ti_text);
		textView.setText(text);
		drawableDefault=typedArray.getDrawable(R.styleable.TextImage_ti_drawableDefault);
		drawableHighlight=typedArray.getDrawable(R.styleable.TextImage_ti_drawableHighlight);

		// All attribute reads must come before this call; the array may not be used afterwards.
		typedArray.recycle();
		LayoutParams paramText=new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LayoutParams paramIcon=new LayoutParams(iconWidth, iconHeight);
		setGravity(Gravity.CENTER);
		// The drawablePadding margin goes on the side of the text that faces the icon; cases 1 and
		// 3 switch to vertical, and cases 0 and 1 add the icon first.
		switch (direction) {
			case 0:
				paramText.setMargins(drawablePadding, 0, 0, 0);
				addView(imageView, paramIcon);
				addView(textView, paramText);
				break;
			case 1:
				setOrientation(LinearLayout.VERTICAL);
				paramText.setMargins(0, drawablePadding, 0, 0);
				addView(imageView, paramIcon);
				addView(textView, paramText);
				break;
			case 2:
				paramText.setMargins(0, 0, drawablePadding, 0);
				addView(textView, paramText);
				addView(imageView, paramIcon);
				break;
			case 3:
				setOrientation(LinearLayout.VERTICAL);
				paramText.setMargins(0, 0, 0, drawablePadding);
				addView(textView, paramText);
				addView(imageView, paramIcon);
				break;
		}
		// Runs after both children exist so the initial colors and drawables land on them; no
		// listener is set yet, so nothing is notified.
		setChecked(initChecked);
	}
	
	/**
	 * 设置选中
	 * @param isChecked 是否选中
	 */
	public void setChecked(boolean isChecked)
	{
		if (!checkEnabled){
			return;
		}
		checked=isChecked;
		if (checked)
		{
			textView.setTextColor(colorHighlight);
			// A null highlight drawable leaves whatever image is already shown.
			if (drawableHighlight!=null)
				imageView.setImageDrawable(drawableHighlight);
		} else
		{
			textView.setTextColor(colorDefault);
			if (drawableDefault!=null)
				imageView.setImageDrawable(drawableDefault);
		}
		// Fires on every accepted call, even when the value did not change.
		if (checkListener!=null)
			checkListener.onCheckChanged(checked);
	}
	
	/**
	 * 设置文字
	 * @param text 文字
	 */
	public void setText(String text)
	{
		textView.setText(text);
	}


	/**
	 * The listener is kept in clickListener and also set on the whole layout.
	 */
	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		this.clickListener=l;
		super.setOnClickListener(l);
	}

	/**
	 * 是否被选中
	 * @return True:选中	False:未选中
	 */
	public boolean isChecked()
	{
		return checked;
	}


	/**
	 * 获取文字
	 * @return 文字
	 */
	public String getText()
	{
		return textView.getText().toString();
	}
	
	/**
	 * 设置选中改变监听器
	 * @param checkListener 选中改变监听器
	 */
	public void setOnCheckChangedListener(OnCheckChangedListener checkListener)
	{
		this.checkListener=checkListener;
	}
}

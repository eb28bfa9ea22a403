/*
 * Wraps a centered CheckedTextView in a frame and turns a click on it into a toggle of its checked
 * state, which switches text color and check-mark drawable and notifies an OnCheckChangedListener.
 * The checked state lives in the inner CheckedTextView rather than in a field, and isChecked reads
 * it from there. Two flags gate the toggle: checkChangeEnabled stops clicks from toggling, and
 * checkEnabled makes setChecked ignore every call. The constructor reads XML attributes in an
 * order that decides the first look shown.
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
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.peldevia.utillibrary.SizeUtil;

/**
 * Description:复选TextView
 */
public class CheckView extends FrameLayout {
	CheckedTextView checkedTextView;
	View.OnClickListener clickListener;
	public interface OnCheckChangedListener
	{
		/**
		 * 选中改变
		 * @param checked 是否选中
		 */
		void onCheckChanged(boolean checked);
	}
	/**
	 * Read by the click handler on each click, so the attribute value from the constructor takes
	 * effect though the handler is installed earlier.
	 */
	boolean checkChangeEnabled=true;
	boolean checkEnabled=true;
	OnCheckChangedListener checkListener;
	@ColorInt int colorDefault;//默认颜色
	@ColorInt int colorHighlight;//高亮颜色
	Drawable drawableDefault;//默认图标
	Drawable drawableHighlight;//高亮图标

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public CheckView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		checkedTextView =new CheckedTextView(context);
		checkedTextView.setGravity(Gravity.CENTER);
		checkedTextView.setTextAlignment(Gravity.CENTER);
		checkedTextView.setIncludeFontPadding(false);

		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		addView(checkedTextView,params);

		// Clicks land on the inner view, so clickListener receives the CheckedTextView as v, not
		// this frame.
		checkedTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs before the toggle, so isChecked inside it still returns the old state.
				if (clickListener!=null){
					clickListener.onClick(v);
				}
				if (!checkChangeEnabled){
					return;
				}

				// With checkEnabled false, setChecked does nothing, so a click only reaches
				// clickListener.
				setChecked(!checkedTextView.isChecked());
			}
		});
		TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.CheckView);
		checkChangeEnabled=typedArray.getBoolean(R.styleable.CheckView_checkChangeEnable,true);
		checkEnabled=typedArray.getBoolean(R.styleable.CheckView_checkEnable,true);
		colorDefault=typedArray.getColor(R.styleable.CheckView_colorDefalut,0xFF333333);
		colorHighlight=typedArray.getColor(R.styleable.CheckView_colorHighlight,0xFF2A8CFF);
		// Set before setChecked so the text has the default color even when checkEnabled blocks
		// that call.
		checkedTextView.setTextColor(colorDefault);
		int textSize= typedArray.getDimensionPixelSize(R.styleable.CheckView_textSize, SizeUtil.sp2px(context,16.0F));
		checkedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		String text=typedArray.getString(R.styleable.CheckView_text);
		checkedTextView.setText(text);
		// This runs before drawableDefault and drawableHighlight are read, so only the text color
		// changes here.
		setChecked(typedArray.getBoolean(R.styleable.CheckView_checked,false));

		Drawable drawable=typedArray.getDrawable(R.styleable.CheckView_iconDrawable);
		drawableDefault=typedArray.getDrawable(R.styleable.CheckView_drawableDefalut);
		drawableHighlight=typedArray.getDrawable(R.styleable.CheckView_drawableHighlight);
		// Sets the iconDrawable mark whatever the checked state; the default or highlight
		// drawables appear only from the next setChecked call.
		checkedTextView.setCheckMarkDrawable(drawable);
		typedArray.recycle();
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
		checkedTextView.setChecked(isChecked);
		if (isChecked)
		{
			checkedTextView.setTextColor(colorHighlight);
			if (drawableHighlight!=null)
				checkedTextView.setCheckMarkDrawable(drawableHighlight);
		} else
		{
			checkedTextView.setTextColor(colorDefault);
			if (drawableDefault!=null)
				checkedTextView.setCheckMarkDrawable(drawableDefault);
		}
		if (checkListener!=null)
			checkListener.onCheckChanged(isChecked);
	}
	
	/**
	 * 设置文字
	 * @param text 文字
	 */
	public void setText(String text)
	{
		checkedTextView.setText(text);
	}


	/**
	 * Registers on the frame too, so taps outside the text reach l with this view but never
	 * toggle.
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
		return checkedTextView.isChecked();
	}


	/**
	 * 获取文字
	 * @return 文字
	 */
	public String getText()
	{
		return checkedTextView.getText().toString();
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

/*
 * A letter index overlay built from two children: a narrow letter strip pinned to the right edge,
 * and a large centered hint box that starts hidden. `setLetters` sizes the strip to one row per
 * letter plus one. Touches on the strip map their y position to a letter index. That letter goes
 * to the outer listener and is shown in the hint box, which hides on lift or 3 seconds after the
 * last letter change.
 */
package com.peldevia.viewlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldevia.utillibrary.DensityUtil;

public class SlideBar extends FrameLayout {
	/**
	 * Field initializers run after the `FrameLayout` constructor, so `getContext()` is already set
	 * here.
	 */
	LetterView letterView = new LetterView(getContext());
	TextView hintView;
	
	public SlideBar(Context context) {
		this(context, null);
	}

	@SuppressLint("RtlHardcoded")
	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The wrap-content height is only a starting value; `setLetters2` overwrites it with a
		// height derived from the letter count.
		FrameLayout.LayoutParams p=new LayoutParams(DensityUtil.dpToPx(getContext(), 30),ViewGroup.LayoutParams.WRAP_CONTENT);
		p.gravity=Gravity.RIGHT| Gravity.CENTER_VERTICAL;
		this.addView(letterView,p);
		
		hintView=new TextView(getContext());
		hintView.setTextSize(75);
		hintView.setBackgroundColor(Color.parseColor("#7f2a8cff"));
		hintView.setTextColor(Color.WHITE);
		hintView.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams p1=new LayoutParams(DensityUtil.dpToPx(getContext(), 100),DensityUtil.dpToPx(getContext(), 100));
		p1.gravity=Gravity.CENTER;
		hintView.setVisibility(View.GONE);
		this.addView(hintView,p1);
	}
	
	public void setLetters(String[] letters){
		letterView.setLetters2(letters);
	}
	
	public void setOnTouchLetterChangeListenner(OnLetterChangeListener onLetterChangedListener) {
        this.letterChangeListener = onLetterChangedListener;
    }
	
	class LetterView extends View {
		
		private Paint paint = new Paint();
		private boolean pressed = false;
		public String[] letters=new String[0] ;

		public LetterView(Context context) {
			super(context);
		}
		
		public void setLetters2(String[] letters){
			this.letters=letters;
			if(letters!=null){
				int length = letters.length;
				ViewGroup.LayoutParams p = getLayoutParams();
				// For example, 26 letters give 27 rows of 20dp, which is 540dp. The extra row
				// leaves space below the last letter.
				p.height = getHeightFor(getContext(), length);
				setLayoutParams(p);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if(letters==null || letters.length==0) return;
			int width = getWidth();
			int rowHeight = rowHeight(getContext());

			if (pressed) {
				canvas.drawColor(Color.parseColor("#55000000"));
			}
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			// The text size is half the strip width.
			paint.setTextSize(width / 2.0F);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
			// 减去相同字体距离顶部的距离差
			int baseY = rowHeight - (textHeight - DensityUtil.dpToPx(getContext(), 5));
			// This reduces to (rowHeight - baseY) / 2, that is, half of (textHeight - 5dp) with
			// integer division. Each baseline therefore sits that far below the bottom edge of row
			// i.
			int offsetY = (baseY + rowHeight) / 2 - baseY;
			for (int i=0;i<letters.length;i++) {
				float xPos = width / 2.0F - paint.measureText(letters[i])/2.0F;
				int yPos = rowHeight * (i + 1) + offsetY;
				canvas.drawText(letters[i], xPos, yPos, paint);
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			final int height = getHeight();
			final float y = event.getY();
			// 点击ｙ坐标所占总高度的比例＊letters数组的长度就等于点击letters中的个数.
			if (letters == null) return true;
			// For example, with 26 letters and a 540dp height, y = 270dp gives 0.5 * 26 = 13. The
			// cast truncates toward zero, so a slightly negative y still yields 0. Values past
			// either end are filtered by the bounds checks below.
			int index = (int) (y / height * letters.length);
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			// Cancel and any other action fall through with UP. They clear the pressed shading and
			// hide the hint, and they still report the letter under the finger if it is in range.
			default:
				pressed = false;
				hintView.setVisibility(View.GONE);
				// Cleared so that the next press shows the hint even when it lands on the same
				// letter.
				lastLetter = null;
				if (letterChangeListener != null) {
					if (index >= 0 && index < letters.length) {
						letterChangeListener.onTouchLetter( event,letters[index]);
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_DOWN:
				this.pressed = true;
				if (letterChangeListener != null) {
					if (index >= 0 && index < letters.length) {
						letterChangeListener.onTouchLetter(event,letters[index]);
						// The hint and the pressed redraw happen only when a listener is set.
						showLetter(index);
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (letterChangeListener != null) {
					if (index >= 0 && index < letters.length) {
						letterChangeListener.onTouchLetter(event,letters[index]);
						showLetter(index);
					}
				}
				break;
			}
			return true;
		}
		
		private String lastLetter;
		private void showLetter(int index) {
			String letter = letters[index];
			// Moves within one letter return here without restarting the hide timer.
			if(letter.equals(lastLetter)){
				return;
			}
			lastLetter=letter;
			hintView.setText(letter);
			if(hintView.getVisibility()==View.GONE)
			hintView.setVisibility(View.VISIBLE);
			
			// Cancels the pending hide before posting a new one, so only the latest timer hides
			// the hint.
			hintView.removeCallbacks(hideRunnable);
			hideRunnable = new Runnable() {
				
				@Override
				public void run() {
					hintView.setVisibility(View.GONE);
				}
			};
			hintView.postDelayed(hideRunnable, 3000);
		}
		Runnable hideRunnable;

		private int rowHeight(Context context){
			return DensityUtil.dpToPx(context, 20);
		}
		
		public int getHeightFor(Context context, int letterCount){
			return rowHeight(context)*(letterCount+1);
		}
	}
	
	public interface OnLetterChangeListener {
		void onTouchLetter(MotionEvent event,String letter);
	}
    
    /**
     * Read by the inner `LetterView`, which is how touches reach the listener.
     */
    private OnLetterChangeListener letterChangeListener;
}

/*
 * Draws a semicircular price gauge: layered arcs, 10-degree ticks, an orange pointer at a fraction
 * between minPrice and maxPrice, and min and max labels under each end. onMeasure measures the
 * label widths, onSizeChanged builds four concentric rectangles from the view size, and onDraw
 * uses both. animatePercent animates the "percent" property from the value last drawn.
 * ObjectAnimator drives that property through setPercent, which stores the value and redraws.
 * setPriceRange requests a layout so the label widths are measured again.
 */
package com.ralrevel.price.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevel.price.util.UIUtil;

public class PriceGaugeView extends View {

    private float centerX, centerY;
    private RectF outerRect, middleRect, innerRect, tickRect;
    private Paint paint, textPaint;
    private float minPriceTextWidth, maxPriceTextWidth, titleTextWidth;
    private float textLineHeight;

    /**
     * Arcs run from 0 to -180 degrees, which is the upper half circle.
     */
    private int sweepAngle = 180; //扇形弧度
    private int strokeWidth = 1; //画笔宽度
    /**
     * 180 / 18 gives 10-degree ticks: nine on each side plus the centre line.
     */
    private int tickCount = 18; //刻度个数

    private float minPrice;
    private float maxPrice;

    /**
     * The percent value at the last onDraw; used as the starting point of the next animation.
     */
    private float lastPercent;
    private float percent;
    private ObjectAnimator animator;
    boolean drawPointer = true;

    public PriceGaugeView(Context context) {
        super(context);
        initPaints();
    }

    public PriceGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PriceGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        int mTextSize = UIUtil.dp2pxInt(getContext(), 12);
        textPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Label widths depend on minPrice and maxPrice, so they are measured here and refreshed
        // through the requestLayout in setPriceRange. Floats print with a decimal, for example
        // 5.0万.
        textLineHeight = -textPaint.ascent() + textPaint.descent();
        titleTextWidth = textPaint.measureText("最高收购价");
        minPriceTextWidth = textPaint.measureText(minPrice + "万");
        maxPriceTextWidth = textPaint.measureText(maxPrice + "万");

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        // Under UNSPECIFIED the default size is used unchanged, under AT_MOST it is capped at the
        // parent's size, and under EXACTLY the parent's size wins.
        int width = UIUtil.dp2pxInt(getContext(), 300);
        int result = width;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(width, size);
                break;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int height = UIUtil.dp2pxInt(getContext(), 60) + getMeasuredWidth() / 2;
        int result = height;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(height, size);
                break;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example with a 600 x 300 view: radius 220, centre (300, 160). The outer and middle radii
        // are 220 and 120, and both rectangles reach 20 lower at the bottom. The inner radius is
        // 190 and the tick radius 135.
        int radius = getWidth() / 2 - 80;
        centerX = getWidth() / 2;
        centerY = getHeight() - 140;

        outerRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius + 20);
        float r2 = radius - 100;
        middleRect = new RectF(centerX - r2, centerY - r2, centerX + r2, centerY + r2 + 20);
        float r3 = radius - 30;
        innerRect = new RectF(centerX - r3, centerY - r3, centerX + r3, centerY + r3);
        float r4 = r2 + 15;
        tickRect = new RectF(centerX - r4, centerY - r4, centerX + r4, centerY + r4);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        // With FILL and useCenter false, each arc fills the half-disc cut off by its chord. The
        // dark middle disc is drawn over the white outer one, which leaves a white band from
        // radius r2 out to radius.
        canvas.drawArc(outerRect, 0, -sweepAngle, false, paint);

        paint.setStyle(Paint.Style.FILL);
        int darkcolor = Color.parseColor("#373a46");
        paint.setColor(darkcolor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(middleRect, 0, -sweepAngle, false, paint);

        paint.setColor(darkcolor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        canvas.drawArc(innerRect, 0, -sweepAngle, false, paint);

        paint.setColor(darkcolor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        canvas.drawArc(tickRect, 0, -sweepAngle, false, paint);

        // Centre tick drawn with the 10px stroke still set. It runs from the inner ring's top to
        // the tick ring's top.
        canvas.drawLine(centerX, innerRect.top, centerX, tickRect.top, paint);
        float tickAngle = 1.0f * sweepAngle / tickCount;
        canvas.save();
        // The rotations add up, so tick i sits at (i + 1) * 10 degrees, out to 90. save and
        // restore reset the canvas before the opposite side. The half-stroke offsets stretch each
        // tick across both rings' stroke widths.
        for (int i = 0; i < tickCount / 2; i++) {
            canvas.rotate(tickAngle, centerX, centerY);
            canvas.drawLine(centerX, innerRect.top - paint.getStrokeWidth() / 2, centerX, tickRect.top + paint.getStrokeWidth() / 2, paint);
        }
        canvas.restore();
        canvas.save();
        for (int i = 0; i < tickCount / 2; i++) {
            canvas.rotate(-tickAngle, centerX, centerY);
            canvas.drawLine(centerX, innerRect.top - paint.getStrokeWidth() / 2, centerX, tickRect.top + paint.getStrokeWidth() / 2, paint);
        }
        canvas.restore();
        // Pointer angle is 180 * percent - 90. So 0 points left, 0.5 points straight up and 1
        // points right. Values outside [0, 1] hide the pointer.
        if(drawPointer && percent<=1 && percent>=0) {
            canvas.save();
            canvas.rotate(sweepAngle * percent - sweepAngle / 2, centerX, centerY);
            paint.setColor(Color.parseColor("#FF6600"));
            canvas.drawLine(centerX, innerRect.top, centerX, middleRect.top, paint);
            canvas.restore();
        }
        lastPercent = percent;

        float minPriceTop = centerY + textLineHeight + 20; //价格文字的基线
        float maxPriceTop = centerY + textLineHeight * 2 + 5 + 20; //标题文字的基线
        float leftSideWidth = middleRect.left - outerRect.left; //左侧的宽度

        // Both branches reduce to outerRect.left + (leftSideWidth - textWidth) / 2, which centres
        // the label under the left band. For example, a band of 100 and text of 60 gives left +
        // 20.
        float minPriceLeft = outerRect.left + Math.abs(minPriceTextWidth - leftSideWidth) / 2;
        if (minPriceTextWidth > leftSideWidth)
            minPriceLeft = outerRect.left - Math.abs(minPriceTextWidth - leftSideWidth) / 2;

        float minTitleLeft = outerRect.left - (titleTextWidth - leftSideWidth) / 2;

        canvas.drawText(minPrice + "万", minPriceLeft, minPriceTop, textPaint);
        canvas.drawText("最低收购价", minTitleLeft, maxPriceTop, textPaint);

        // The right band mirrors the left one, measured from middleRect.right to outerRect.right.
        float rightSideWidth = outerRect.right - middleRect.right;

        float maxPriceLeft = middleRect.right + Math.abs(maxPriceTextWidth - rightSideWidth) / 2;
        if (maxPriceTextWidth > rightSideWidth)
            maxPriceLeft = middleRect.right - Math.abs(maxPriceTextWidth - rightSideWidth) / 2;

        float maxTitleLeft = middleRect.right - (titleTextWidth - rightSideWidth) / 2;

        canvas.drawText(maxPrice + "万", maxPriceLeft, minPriceTop, textPaint);
        canvas.drawText("最高收购价", maxTitleLeft, maxPriceTop, textPaint);

    }

    public void setPriceRange(float minPrice, float maxPrice) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        requestLayout();
        invalidate();
    }

    public float getMaxPrice(){
        return maxPrice;
    }

    public float getMinPrice(){
        return minPrice;
    }

    /**
     * Also the setter ObjectAnimator calls for the "percent" property. Values are ignored until
     * maxPrice is positive, so the pointer holds still before a price range is set.
     */
    public void setPercent(float percent) {
        if (maxPrice > 0) {
            this.percent = percent;
            invalidate();
        }
    }

    public void animatePercent(float price, int duration) {
        // Maps a price to a fraction of the range. For example, min 10, max 30 and price 25 give
        // 0.75. Prices outside the range give a fraction outside [0, 1], where the pointer is not
        // drawn.
        float percent = (price - minPrice) / (maxPrice - minPrice);
        animator = ObjectAnimator.ofFloat(PriceGaugeView.this, "percent", lastPercent, percent).setDuration(duration);
        animator.start();
    }

    public void setDrawPointer(boolean draw){
        // Redraws only when the value actually changes.
        if(drawPointer != draw){
            drawPointer = draw;
            invalidate();
        }
    }
}

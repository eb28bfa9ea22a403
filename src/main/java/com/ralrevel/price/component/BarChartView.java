/*
 * Draws a vertical bar chart: item values, given as strings, widen a running minimum and maximum,
 * layout splits the width into equal bars and gaps, and each draw pass lays out six horizontal
 * grid lines and the y-axis range before drawing bars, their labels below and their values above.
 * onDraw runs drawGridLines and drawAxisLabels first because they store gridTop, axisBottom,
 * axisTop and the grid line positions that the bar methods read in the same pass. A bar with a
 * percent string is split into a lower part in the bar color and a top part in the highlight
 * color. With bar animation on, bars stay hidden until startAnimation is called and then grow with
 * the animator's progress.
 */
package com.ralrevel.price.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevel.price.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChartView extends View {

    /**
     * Used as the default bar width in pixels; updateLayout may shrink the stored width below it.
     */
    private static final int DEFAULT_BAR_WIDTH = 50;
    private static final int DEFAULT_LABEL_TEXT_SIZE = 22;
    private static final int DEFAULT_VALUE_TEXT_SIZE = 28;

    /**
     * Grow animation length in milliseconds, unless startAnimation(long) sets another.
     */
    private static final long ANIMATION_DURATION = 2000;

    private boolean showYAxis;
    private boolean animateBars;
    /**
     * Running extremes of all item values seen since the last resetItems; addItem and setItems
     * only widen them. maxValue also sets the width reserved for the y-axis labels.
     */
    private float maxValue = Float.MIN_VALUE;
    private float minValue = Float.MAX_VALUE;


    private Paint labelPaint, valuePaint;

    private int labelTextSize, valueTextSize;

    private int labelColor;

    private int valueColor;

    private int barColor;

    private int highlightColor;

    /**
     * Width of each bar; updateLayout shrinks it when the bars would not fit, and the shrunk value
     * is kept for later layouts.
     */
    private float barWidth;

    /**
     * Space between neighbouring bars, set by updateLayout so the bars and gaps fill the usable
     * width exactly.
     */
    private float barGap;

    /**
     * Distance from the left padding to the first bar: 40 pixels, plus the maxValue text width and
     * a 30-pixel gap when the y-axis is shown.
     */
    private float leftOffset;
    boolean avoidOverlap; // avoid text overlap grid lines

    private List<BarItem> items = new ArrayList<>();
    /**
     * Y positions of the grid lines from the last draw; filled only when the y-axis is hidden, so
     * with the axis shown the value text never moves to avoid lines.
     */
    ArrayList<Float> gridLines = new ArrayList<>();
    private Paint barPaint;

    /**
     * Latest animator value from 0 to 1; animated bars scale their heights by it and show value
     * text only once it is 1.
     */
    private float animatedProgress;

    /**
     * Set by startAnimation; with animateBars on, onDraw draws no bars while it is false.
     */
    private boolean animationStarted;
    private ValueAnimator animator;
    /**
     * Written by drawAxisLabels and drawGridLines on every draw and read by the bar methods later
     * in the same pass: the y-axis value range and the y of the top grid line.
     */
    private float axisBottom;
    private float axisTop;
    private float gridTop;

    /**
     * One bar: the label under it, its value and an optional percent giving the highlighted top
     * share; value and percent, when not empty, must parse with Float.valueOf.
     */
    public static class BarItem {
        String label, value, percent;

        public BarItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public BarItem(String label, String value, String percent) {
            this.label = label;
            this.value = value;
            this.percent = percent;
        }
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads the styled attributes by index with fallbacks, applies colors and text sizes to the
     * three paints, and prepares the animator with the default duration.
     */
    private void init(Context context, AttributeSet attrs) {
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarChart);
        labelColor = typedArray.getColor(5, Color.parseColor("#B3B3B3"));
        labelTextSize = typedArray.getDimensionPixelSize(6, DEFAULT_LABEL_TEXT_SIZE);
        barColor = typedArray.getColor(2, Color.parseColor("#777bfd"));
        highlightColor = typedArray.getColor(3, Color.parseColor("#777bfd"));
        valueTextSize = typedArray.getDimensionPixelSize(9, DEFAULT_VALUE_TEXT_SIZE);
        valueColor = typedArray.getColor(8, Color.parseColor("#666666"));
        barWidth = typedArray.getDimensionPixelSize(4, DEFAULT_BAR_WIDTH);
        showYAxis = typedArray.getBoolean(7, false);
        animateBars = typedArray.getBoolean(0, false);
        avoidOverlap = typedArray.getBoolean(1, false);
        // Recycled right after reading; no attribute is read later.
        typedArray.recycle();

        barPaint.setColor(barColor);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColor);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(valueColor);

        buildAnimator();
        animator.setDuration(ANIMATION_DURATION);
    }

    /** A new 0-to-1 animator whose updates store the progress and redraw. */
    private void buildAnimator() {
        animator = ValueAnimator.ofFloat(0, 1);
        // Redraws as soon as the animation starts, before the first progress update arrives.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                invalidate();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedProgress = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator and drops it so no later update requests a redraw of the detached
        // view; both startAnimation methods build a new one when it is null.
        if (animator == null) {
            return;
        }
        animator.removeAllUpdateListeners();
        animator.cancel();
        animator = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Recomputes bar width and gaps on each measure, so refresh's requestLayout picks up new
        // items; before the view has a width updateLayout returns at once.
        updateLayout();
    }


    /**
     * Marks the animation as started and plays it from 0; the default duration is set only when
     * the animator is rebuilt, so a duration from startAnimation(long) stays in effect.
     */
    public void startAnimation() {
        animationStarted = true;
        if(animator == null) {
            buildAnimator();
            animator.setDuration(ANIMATION_DURATION);
        }
        animator.start();
    }

    /**
     * Also stores the given duration on the animator, where later calls to startAnimation() keep
     * it.
     */
    public void startAnimation(long duration) {
        animationStarted = true;
        if (animator == null) {
            buildAnimator();
        }
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateLayout();
    }

    /**
     * Splits the usable width into bars and gaps. Without the y-axis, space is the width inside
     * the padding less 40 pixels per side: width 1000, no padding and 10 bars of 50 give space
     * 920, bars 500 wide in all and a gap of 420 / 9 = 46.7. If the bars exceed space, barWidth
     * becomes 80 percent of space / count, leaving 20 percent for the gaps.
     */
    private void updateLayout() {
        if (!hasData() || getWidth() <= 0) {
            return;
        }

        // With the y-axis, space also gives up the maxValue text width and a 30-pixel gap, and the
        // bars start past that text.
        if (showYAxis) {
            float space = getWidth() - getPaddingLeft() - getPaddingRight() - 30 - 80 - labelPaint.measureText(maxValue + "");
            if (barWidth * items.size() > space) {
                barWidth = space / items.size() * 0.8f;
            }
            // The leftover width is shared among the count - 1 spaces between bars.
            barGap = (space - barWidth * items.size()) / (items.size() - 1);
            leftOffset = labelPaint.measureText(maxValue + "") + 30 + 40;
        } else {
            float space = getWidth() - getPaddingLeft() - getPaddingRight() - 80;
            if (barWidth * items.size() > space) {
                barWidth = space / items.size() * 0.8f;
            }
            barGap = (space - barWidth * items.size()) / (items.size() - 1);
            leftOffset = 40;
        }
    }

    private boolean hasData() {
        return items != null && !items.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawGridLines(canvas);
        drawAxisLabels(canvas);

        // With animation on but not yet started, only the grid and the axis labels are drawn.
        if (animateBars) {
            if (animationStarted) {
                drawAnimatedBars(canvas);
            }
        } else {
            drawBars(canvas);
        }
    }

    /**
     * Sets the y-axis range and, when the axis is shown and there are items, writes six labels
     * bottom to top. The range starts maxValue / 20 below minValue and rises in five equal steps
     * up to maxValue / 20 above maxValue: values 20 to 100 give a split of 5, a start of 15 and
     * steps of 18, so the labels read 15, 33, 51, 69, 87, 105.
     */
    private void drawAxisLabels(Canvas canvas) {
        float valueSplit = maxValue / 20;
        float maxValue = this.maxValue ;
        float minValue = this.minValue - valueSplit;
        float step = (valueSplit + maxValue - minValue) / 5;
        axisBottom = minValue;

        int count = 5;
        int gridCount = count + 1;
        float textHeight = -labelPaint.ascent() + labelPaint.descent();
        float bottom = getHeight() - textHeight - 20;
        float value = 0;
        for (int i = 0; i < gridCount; i++) {
            // The grid line y of drawGridLines, moved down by the ascent and up by half the text
            // height, which centres each label on its line.
            float y = bottom - (bottom - textHeight / 2 - 12) * i / count - (-labelPaint.ascent() + labelPaint.descent()) / 2
                    - labelPaint.ascent();
            value = i * step + minValue;
            DecimalFormat df = new DecimalFormat("##0.00");
            if (hasData() && showYAxis) {
                canvas.drawText(df.format(value), getPaddingLeft(), y, labelPaint);
            }
        }
        // The last label's value becomes the top of the range used to scale bars.
        axisTop = value;


    }

    /**
     * Draws six evenly spaced lines. The bottom one leaves the label text height plus 20 pixels
     * below it, and the top one sits half a text height plus 12 pixels from the view's top. Height
     * 560 and text height 40 give lines at 500, 406.4, 312.8, 219.2, 125.6 and 32.
     */
    private void drawGridLines(Canvas canvas) {
        gridLines.clear();
        int count = 5;
        int gridCount = count + 1;
        float textHeight = -labelPaint.ascent() + labelPaint.descent();
        float bottom = getHeight() - textHeight - 20;
        for (int i = 0; i < gridCount; i++) {
            float y = bottom - i * (bottom - textHeight / 2 - 12) / count;

            if (showYAxis) {
                // With the axis shown, lines start after the maxValue text plus 30 pixels, which
                // keeps them clear of the labels.
                float startX = labelPaint.measureText(maxValue + "") + 30;
                canvas.drawLine(getPaddingLeft() + startX, y, getWidth() - getPaddingRight(), y, labelPaint);
            } else {
                canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, labelPaint);
                gridLines.add(y);
            }

            // Ends as the top line's y, since the last index is the highest line.
            gridTop = y;
        }
    }

    /**
     * Draws the bars as drawBars does, scaled by animatedProgress, with value text appearing only
     * at progress 1. Bars are placed from leftOffset: the first at the cursor, each later one
     * barGap past the previous bar's right edge.
     */
    private void drawAnimatedBars(Canvas canvas) {
        if (!hasData()) {
            return;
        }

        float textHeight = -labelPaint.ascent() + labelPaint.descent();
        float bottom = getHeight() - textHeight - 20;

        float cursorX = getPaddingLeft() + leftOffset;
        // Offset of the bar top below gridTop; an empty item value counts as 0. For example,
        // bottom 500, gridTop 50, axis 5 to 105 and value 100 give 450 * 5 / 100 = 22.5, so the
        // bar top is at 72.5. A value equal to axisBottom gives no height.
        float top = (bottom - gridTop) * (axisTop - (TextUtils.isEmpty(items.get(0).value) ? 0 : Float.valueOf(items.get(0).value))) / (axisTop - axisBottom);
        if (!TextUtils.isEmpty(items.get(0).percent)) {
            float floatValue = Float.valueOf(items.get(0).percent);
            // With percent p, the bar first rises as full height times progress until progress
            // reaches (100 - p) / 100, the top of the lower share. After that the lower share is
            // drawn full and the highlight is drawn at its full height times progress. With p 25,
            // the bar rises until progress 0.75, then the highlight shows at 75 percent of its
            // height and is complete at 1.
            if (animatedProgress * 100 < (100 - floatValue)) {
                canvas.drawRect(cursorX, bottom - (bottom - (top + gridTop)) * (100 -floatValue) / 100 * animatedProgress * 100 /(100 - floatValue),
                        cursorX + barWidth, bottom, barPaint);
            } else {
                float barTop = bottom - (bottom - (top + gridTop)) * (100 - floatValue) / 100;
                canvas.drawRect(cursorX, barTop, cursorX + barWidth, bottom, barPaint);

                // The highlight color is set only for the top share and restored at once, since
                // barPaint is shared by every bar.
                barPaint.setColor(highlightColor);

                canvas.drawRect(cursorX, barTop - (barTop - (top + gridTop)) * (100 - floatValue) / 100 * animatedProgress * 100 / (100 - floatValue) ,
                        cursorX + barWidth, barTop, barPaint);
                barPaint.setColor(barColor);
            }

        } else {
            // A plain bar's top moves from bottom to its full top as progress goes from 0 to 1.
            canvas.drawRect(cursorX, top + gridTop + (bottom - (top + gridTop)) * (1 - animatedProgress),
                    cursorX + barWidth, bottom, barPaint);
        }


        float labelWidth = labelPaint.measureText(items.get(0).label);
        // Label centred under the bar, its text top 20 pixels below the bottom grid line.
        canvas.drawText(items.get(0).label, cursorX + barWidth / 2 - labelWidth / 2, bottom + 20 - labelPaint.ascent(), labelPaint);

        float valueWidth = valuePaint.measureText(items.get(0).value);

        // Value text waits for the end of the animation, because its position comes from the full
        // bar top.
        if (animatedProgress == 1) {
            if (avoidOverlap) {
                // The baseline starts 12 pixels plus the descent above the bar top. Only the first
                // grid line found inside the text band, preY to textY, is handled. If the line is
                // nearer the text's top, the text moves down until its top meets the line; if that
                // would pass the bar top, it instead moves up so its baseline sits on the line. A
                // line nearer the baseline moves the text up onto it. A result above the view's
                // top falls back to the start.
                float textY = top + gridTop - 12 - valuePaint.descent();
                float height = Math.abs(valuePaint.descent() + valuePaint.ascent());
                float preY = textY - height;
                for (float line : gridLines) {
                    if (line > preY && line < textY) {
                        float margin1 = Math.abs(line - preY);
                        float margin2 = Math.abs(line - textY);
                        if (margin1 < margin2) {
                            textY += margin1;
                            if (textY > top + gridTop) {
                                textY = textY - margin1 - margin2;
                                if (textY - height < 0) {
                                    textY = top + gridTop - 12 - valuePaint.descent();
                                }
                            }
                        } else {
                            textY -= margin2;
                            if (textY - height < 0) {
                                textY = top + gridTop - 12 - valuePaint.descent();
                            }
                        }
                        break;
                    }
                }
                canvas.drawText(items.get(0).value, cursorX + barWidth / 2 - valueWidth / 2, textY, valuePaint);
            } else {
                canvas.drawText(items.get(0).value, cursorX + barWidth / 2 - valueWidth / 2, top + gridTop - 12 - valuePaint.descent(), valuePaint);
            }

        }
        // The cursor ends at the first bar's right edge; each later bar is drawn barGap past it.
        cursorX += barWidth;
        for (int i = 1; i < items.size(); i++) {
            float width = labelPaint.measureText(items.get(i).label);
            float vWidth = valuePaint.measureText(items.get(i).value);

            top = (bottom - gridTop) * (axisTop - (TextUtils.isEmpty(items.get(i).value) ? 0 : Float.valueOf(items.get(i).value))) / (axisTop - axisBottom);
            if (!TextUtils.isEmpty(items.get(i).percent)) {
                float floatValue = Float.valueOf(items.get(i).percent);
                if (animatedProgress * 100 < (100 - floatValue)) {
                    canvas.drawRect(cursorX + barGap, bottom - (bottom - (top + gridTop)) * (100 -floatValue) / 100 * animatedProgress * 100 /(100 - floatValue),
                            cursorX + barGap + barWidth, bottom, barPaint);
                } else {
                    float barTop = bottom - (bottom - (top + gridTop)) * (100 - floatValue) / 100;
                    canvas.drawRect(cursorX + barGap, barTop, cursorX + barGap + barWidth, bottom, barPaint);

                    barPaint.setColor(highlightColor);

                    canvas.drawRect(cursorX + barGap, barTop - (barTop - (top + gridTop)) * (100 - floatValue) / 100 * animatedProgress * 100 / (100 - floatValue) ,
                            cursorX + barGap + barWidth, barTop, barPaint);
                    barPaint.setColor(barColor);
                }
            } else {
                canvas.drawRect(cursorX + barGap, top + gridTop + (bottom - (top + gridTop)) * (1 - animatedProgress),
                        cursorX + barGap + barWidth, bottom, barPaint);
            }



            canvas.drawText(items.get(i).label, cursorX + barGap + barWidth / 2 - width / 2, bottom + 20 - labelPaint.ascent(), labelPaint);

            if (animatedProgress == 1) {

                // The same grid line avoidance as for the first bar.
                if (avoidOverlap) {
                    float textY = top + gridTop - 12 - valuePaint.descent();
                    float height = Math.abs(valuePaint.descent() + valuePaint.ascent());
                    float preY = textY - height;
                    for (float line : gridLines) {
                        if (line > preY && line < textY) {
                            float margin1 = Math.abs(line - preY);
                            float margin2 = Math.abs(line - textY);
                            if (margin1 < margin2) {
                                textY += margin1;
                                if (textY > top + gridTop) {
                                    textY = textY - margin1 - margin2;
                                    if (textY - height < 0) {
                                        textY = top + gridTop - 12 - valuePaint.descent();
                                    }
                                }
                            } else {
                                textY -= margin2;
                                if (textY - height < 0) {
                                    textY = top + gridTop - 12 - valuePaint.descent();
                                }
                            }
                            break;
                        }
                    }
                    canvas.drawText(items.get(i).value, cursorX + barGap + barWidth / 2 - vWidth / 2, textY, valuePaint);

                } else {
                    canvas.drawText(items.get(i).value, cursorX + barGap + barWidth / 2 - vWidth / 2, top + gridTop - 12 - valuePaint.descent(), valuePaint);
                }
            }
            cursorX += barGap + barWidth;
        }
    }

    /**
     * Draws every bar at full height from gridTop + top down to bottom, with its label below and
     * its value text always shown.
     */
    private void drawBars(Canvas canvas) {
        if (!hasData()) {
            return;
        }

        float textHeight = -labelPaint.ascent() + labelPaint.descent();
        float bottom = getHeight() - textHeight - 20;

        float cursorX = getPaddingLeft() + leftOffset;
        float top = (bottom  - gridTop) * (axisTop - (TextUtils.isEmpty(items.get(0).value) ? 0 : Float.valueOf(items.get(0).value))) / (axisTop - axisBottom);
        if (!TextUtils.isEmpty(items.get(0).percent)) {
            float floatValue = Float.valueOf(items.get(0).percent);
            canvas.drawRect(cursorX, bottom - (bottom - (top + gridTop)) * (100 - floatValue) / 100, cursorX + barWidth, bottom, barPaint);

            // Here the highlight covers the top p percent of the bar, from the bar top down to
            // where the lower share ends.
            barPaint.setColor(highlightColor);
            canvas.drawRect(cursorX, top + gridTop, cursorX + barWidth, bottom - (bottom - (top + gridTop)) * (100 - floatValue) / 100, barPaint);
            barPaint.setColor(barColor);
        } else {
            canvas.drawRect(cursorX, top + gridTop, cursorX + barWidth, bottom, barPaint);
        }

        float labelWidth = labelPaint.measureText(items.get(0).label);
        canvas.drawText(items.get(0).label, cursorX + barWidth / 2 - labelWidth / 2, bottom + 20 - labelPaint.ascent(), labelPaint);

        float valueWidth = valuePaint.measureText(items.get(0).value);

        // Grid line avoidance for the value text, worked the same way as in drawAnimatedBars.
        if (avoidOverlap) {
            float textY = top + gridTop - 12 - valuePaint.descent();
            float height = Math.abs(valuePaint.descent() + valuePaint.ascent());
            float preY = textY - height;
            for (float line : gridLines) {
                if (line > preY && line < textY) {
                    float margin1 = Math.abs(line - preY);
                    float margin2 = Math.abs(line - textY);
                    if (margin1 < margin2) {
                        textY += margin1;
                        if (textY > top + gridTop) {
                            textY = textY - margin1 - margin2;
                            if (textY - height < 0) {
                                textY = top + gridTop - 12 - valuePaint.descent();
                            }
                        }
                    } else {
                        textY -= margin2;
                        if (textY - height < 0) {
                            textY = top + gridTop - 12 - valuePaint.descent();
                        }
                    }
                    break;
                }
            }
            canvas.drawText(items.get(0).value, cursorX + barWidth / 2 - valueWidth / 2, textY, valuePaint);
        } else {
            canvas.drawText(items.get(0).value, cursorX + barWidth / 2 - valueWidth / 2, top + gridTop - 12 - valuePaint.descent(), valuePaint);
        }

        cursorX += barWidth;


        for (int i = 1; i < items.size(); i++) {
            float width = labelPaint.measureText(items.get(i).label);
            float vWidth = valuePaint.measureText(items.get(i).value);

            top = (bottom - gridTop) * (axisTop - (TextUtils.isEmpty(items.get(i).value) ? 0 : Float.valueOf(items.get(i).value))) / (axisTop - axisBottom);

            if (!TextUtils.isEmpty(items.get(i).percent)) {
                float floatValue = Float.valueOf(items.get(i).percent);
                canvas.drawRect(cursorX + barGap, bottom - (bottom - (top + gridTop)) * (100 - floatValue) / 100, cursorX + barGap + barWidth, bottom, barPaint);

                barPaint.setColor(highlightColor);
                canvas.drawRect(cursorX + barGap, top + gridTop, cursorX + barGap + barWidth, bottom - (bottom - (top + gridTop)) * (100 - floatValue) / 100, barPaint);
                barPaint.setColor(barColor);
            } else {
                canvas.drawRect(cursorX + barGap, top + gridTop, cursorX + barGap + barWidth, bottom, barPaint);
            }


            canvas.drawText(items.get(i).label, cursorX + barGap + barWidth / 2 - width / 2, bottom + 20 - labelPaint.ascent(), labelPaint);

            // The same grid line avoidance as for the first bar.
            if (avoidOverlap) {
                float textY = top + gridTop - 12 - valuePaint.descent();
                float height = Math.abs(valuePaint.descent() + valuePaint.ascent());
                float preY = textY - height;
                for (float line : gridLines) {
                    if (line > preY && line < textY) {
                        float margin1 = Math.abs(line - preY);
                        float margin2 = Math.abs(line - textY);
                        if (margin1 < margin2) {
                            textY += margin1;
                            if (textY > top + gridTop) {
                                textY = textY - margin1 - margin2;
                                if (textY - height < 0) {
                                    textY = top + gridTop - 12 - valuePaint.descent();
                                }
                            }
                        } else {
                            textY -= margin2;
                            if (textY - height < 0) {
                                textY = top + gridTop - 12 - valuePaint.descent();
                            }
                        }
                        break;
                    }
                }
                canvas.drawText(items.get(i).value, cursorX + barGap + barWidth / 2 - vWidth / 2, textY, valuePaint);
            } else {
                canvas.drawText(items.get(i).value, cursorX + barGap + barWidth / 2 - vWidth / 2, top + gridTop - 12 - valuePaint.descent(), valuePaint);
            }



            cursorX += barGap + barWidth;
        }
    }


    /**
     * Appends one item and widens minValue and maxValue with its value, an empty value counting as
     * 0; returns this for chaining. refresh lays the chart out and draws it again.
     */
    public BarChartView addItem(BarItem item) {
        items.add(item);
        float value = TextUtils.isEmpty(item.value) ? 0 : Float.valueOf(item.value);
        if (value < minValue) {
            minValue = value;
        }
        if (value > maxValue) {
            maxValue = value;
        }
        return this;
    }

    /**
     * Keeps the given list itself and widens the extremes without clearing earlier ones, so values
     * from replaced items still shape the axis. Unlike addItem, every value here goes straight to
     * Float.valueOf, so empty values must be avoided.
     */
    public BarChartView setItems(List<BarItem> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            float value = Float.valueOf(items.get(i).value);
            if (value < minValue) {
                minValue = value;
            }
            if (value > maxValue) {
                maxValue = value;
            }
        }
        return this;
    }

    /**
     * Restores the starting extremes first, so only the new list sets the axis range.
     */
    public BarChartView resetItems(List<BarItem> items) {
        minValue = Float.MAX_VALUE;
        maxValue = Float.MIN_VALUE;
        return setItems(items);
    }


    /**
     * requestLayout reruns onMeasure, and with it updateLayout for the bar sizes; invalidate
     * redraws with the current range.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}

/*
 * Draws a price line chart from a list of ItemInfo entries. setPrices copies the entries and asks
 * for a redraw. onDraw then draws four grid lines and maps each price to a point, then draws, in
 * order, the connecting segments, the value text, a translucent area down to the baseline, round
 * markers and the axis labels. drawLines rebuilds the shared points list on every draw, and every
 * later step reads that list, so drawLines must run first. One Paint serves every step, so each
 * step sets its own colour, style and stroke width. Sizes scale with the measured height through
 * getDefaultScale, and SavedState keeps the item list across state saving.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevel.price.R;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图控件
 */

public class LineChartView extends View {

    /**
     * Values of the textAlign attribute. drawValues and drawAxisLabels map them to Paint.Align,
     * and any other value leaves the paint's previous alignment in place.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * Height in dp used when the height spec is not exact. getDefaultScale also divides by it as
     * its reference height.
     */
    private final int defaultHeightDp = 200;
    /**
     * Screen positions of the items, rebuilt by drawLines on each draw. Later draw steps index it
     * in step with items.
     */
    public List<PointF> points = new ArrayList<>();
    public List<ItemInfo> items = new ArrayList<>();
    /**
     * Text size in pixels for values and axis labels, refreshed by updateTipSize before the chart
     * is drawn. toPoint also uses it as part of the top margin.
     */
    public int tipSize;
    //控件宽度
    private int viewWidth;
    //控件高度
    private int viewHeight;
    //文字的对齐方式
    private int textAlign;
    //保留的小数位数
    private int decimalDigits;
    private Context context;
    private Paint paint;

    /**
     * 设置数据
     *
     * @param itemList
     */
    public void setPrices(List<ItemInfo> itemList) {
        // Copies the entries into the existing list, so later changes to the caller's list are not
        // seen until setPrices is called again.
        items.clear();
        items.addAll(itemList);
        invalidate();
    }

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the LineChartView styleable by index: index 0 is the number of decimal places
        // (default 2) and index 1 is the alignment (default 1, centre). The TypedArray is recycled
        // once both values are read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineChartView);

        //获取设置的保留小数位
        decimalDigits = a.getInteger(0, 2);
        //获取设置的文字对齐方式
        textAlign = a.getInt(1, 1);

        a.recycle();

        init(context);
    }


    /**
     * Creates the single anti-aliased Paint that every draw step reconfigures and reuses.
     */
    public void init(Context paramContext) {

        this.context = paramContext;

        paint = new Paint();
        paint.setAntiAlias(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an EXACTLY spec is honoured. AT_MOST and UNSPECIFIED fall back to the full screen
        // width and to 200 dp of height, whatever size the parent offered.
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else {
            viewWidth = UIUtil.getDisplayMetrics(context).widthPixels;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            viewHeight = UIUtil.dp2pxInt(context, defaultHeightDp);
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(getResources().getColor(R.color.back));
        paint.setStrokeWidth(UIUtil.dp2pxFloat(context, 1.5f));

        // The grid is drawn before the empty check, so an empty chart still shows its lines.
        drawGrid(canvas);

        // Returning here also keeps toPoint from dividing by an items.size() of zero.
        if (items.size() == 0) return;

        updateTipSize();

        drawLines(canvas);

        drawValues(canvas);

        drawArea(canvas);

        drawPoints(canvas);

        drawAxisLabels(canvas);
    }

    public void updateTipSize() {
        tipSize = getDefaultTipSize();
    }


    public void drawGrid(Canvas canvas) {

        paint.setStrokeWidth(UIUtil.dp2pxInt(context, 1));
        paint.setColor(getResources().getColor(R.color.line));

        // Draws lines at 0, 1/4, 1/2 and 3/4 of the height. The 3/4 line is the baseline that
        // drawArea and drawAxisLabels use. Example: a height of 800 gives lines at 0, 200, 400 and
        // 600.
        int height = viewHeight / 4;

        for (int i = 0; i < 4; i++) {
            canvas.drawLine(0, i * height, viewWidth, i * height, paint);
        }
    }


    /**
     * Each marker is a white disc of 4 dp radius, covered by a translucent blue disc of the same
     * size and outlined in blue with a 1.5 dp stroke.
     */
    public void drawPoints(Canvas canvas) {
        paint.setStrokeWidth(UIUtil.dp2pxFloat(context, 1.5f));
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF r2 = new RectF();
            r2.left = point.x - UIUtil.dp2pxInt(context, 4);
            r2.right = point.x + UIUtil.dp2pxInt(context, 4);
            r2.top = point.y - UIUtil.dp2pxInt(context, 4);
            r2.bottom = point.y + UIUtil.dp2pxInt(context, 4);
            canvas.drawArc(r2, 0, 360, true, paint);

            paint.setColor(Color.argb(68, 42, 140, 255));
            canvas.drawArc(r2, 0, 360, true, paint);

            paint.setColor(getResources().getColor(R.color.blue_2a8cff));
            paint.setStyle(Paint.Style.STROKE);
            r2 = new RectF(point.x - UIUtil.dp2pxInt(context, 4), point.y - UIUtil.dp2pxInt(context, 4), point.x + UIUtil.dp2pxInt(context, 4), point.y + UIUtil.dp2pxInt(context, 4));
            canvas.drawArc(r2, 0, 360, true, paint);

        }
    }

    public void drawLines(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.blue_2a8cff));
        // Rebuilds points from items in item order. A point equal in both coordinates to one
        // already in the list is not added again.
        points.clear();
        for (int i = 0; i < items.size(); i++) {
            PointF point = toPoint(i, items.get(i).getPrice());
            if (!points.contains(point)) {
                points.add(point);
            }
        }
        paint.setStrokeWidth(UIUtil.dp2pxFloat(context, 1.5f));
        // Joins consecutive points with 1.5 dp segments, so n points give n - 1 segments.
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1) {
                return;
            }
            PointF point1 = points.get(i);
            PointF point2 = points.get(i + 1);
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
        }

        for (int i = 0; i < items.size(); i++) {
            PointF point = points.get(i);

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF r2 = new RectF();
            r2.left = point.x - UIUtil.dp2pxInt(context, 4);
            r2.right = point.x + UIUtil.dp2pxInt(context, 4);
            r2.top = point.y - UIUtil.dp2pxInt(context, 4);
            r2.bottom = point.y + UIUtil.dp2pxInt(context, 4);
            canvas.drawArc(r2, 0, 360, true, paint);

            paint.setColor(Color.argb(68, 42, 140, 255));
            canvas.drawArc(r2, 0, 360, true, paint);

            paint.setColor(getResources().getColor(R.color.blue_2a8cff));
            paint.setStyle(Paint.Style.STROKE);
            r2 = new RectF(point.x - UIUtil.dp2pxInt(context, 4), point.y - UIUtil.dp2pxInt(context, 4), point.x + UIUtil.dp2pxInt(context, 4), point.y + UIUtil.dp2pxInt(context, 4));
            canvas.drawArc(r2, 0, 360, true, paint);
        }

    }

    /**
     * Draws each value 8 dp above its point, formatted by Util.formatDecimal to decimalDigits
     * places. The i-th point is labelled with the i-th item's price.
     */
    public void drawValues(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(tipSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UIUtil.dp2pxFloat(context, 1));

        switch (textAlign) {
            case ALIGN_LEFT:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case ALIGN_CENTER:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case ALIGN_RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }

        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            canvas.drawText(Util.formatDecimal(String.valueOf(items.get(i).getPrice()), decimalDigits), point.x, point.y - UIUtil.dp2pxInt(context, 8), paint);
        }
    }

    /**
     * Traces the points, drops from the last point to the 3/4-height baseline, runs back along it
     * to the first point's x and closes at the first point. Because onDraw calls this after
     * drawLines and drawValues, the translucent fill lies over them, and drawPoints then draws the
     * markers over it.
     */
    public void drawArea(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UIUtil.dp2pxFloat(context, 1.5f));
        paint.setColor(Color.argb(68, 42, 140, 255));

        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
            if (i == points.size() - 1) {
                path.lineTo(point.x, viewHeight * 3 / 4);
                path.lineTo(points.get(0).x, viewHeight * 3 / 4);
                path.lineTo(points.get(0).x, points.get(0).y);
            }
        }
        canvas.drawPath(path, paint);
    }


    /**
     * For each point, draws a tick from the baseline down by 10 dp times the scale. The item's
     * label goes below it, at baseline plus tipSize plus that same gap.
     */
    public void drawAxisLabels(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(tipSize);
        paint.setStrokeWidth(UIUtil.dp2pxFloat(context, 1.5f));

        switch (textAlign) {
            case ALIGN_LEFT:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case ALIGN_CENTER:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case ALIGN_RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }
        // The loop bound includes points.size(), but the return at that index ends the loop, so
        // only existing points are read.
        for (int i = 0; i <= points.size(); i++) {
            if (i == points.size()) return;
            float x = points.get(i).x;
            paint.setColor(getResources().getColor(R.color.line));
            canvas.drawLine(x + 1, viewHeight * 3 / 4, x, viewHeight * 3 / 4 + getDefaultScale() * UIUtil.dp2pxFloat(context, 10), paint);
            paint.setColor(getResources().getColor(R.color.text2));
            canvas.drawText(items.get(i).getLabel(), x, viewHeight * 3 / 4 + tipSize + UIUtil.dp2pxInt(context, 10) * getDefaultScale(), paint);
        }

    }

    /**
     * Largest price minus smallest. The maximum starts at 0, so with prices 10, 30 and 20 the
     * result is 30 - 10 = 20.
     */
    public float getDeviationPrice() {
        float maxPrice = 0;
        for (ItemInfo deviationInfo : items) {
            if (deviationInfo.price >= maxPrice) {
                maxPrice = deviationInfo.price;
            }
        }
        return maxPrice - getMinPrice();
    }

    public float getMinPrice() {
        // Starts at Integer.MAX_VALUE as a float so the first price replaces it. With no items,
        // that start value is returned.
        float minPrice = Integer.MAX_VALUE;
        for (ItemInfo deviationInfo : items) {
            if (deviationInfo.price <= minPrice) {
                minPrice = deviationInfo.price;
            }
        }
        return minPrice;
    }

    /**
     * Places prices in a band one quarter of the view high, below a top margin of tipSize plus 10
     * dp, with higher prices higher on screen. When all prices are equal, every point sits at the
     * top of the band. Example: height 800 and prices from 10 to 30 put price 20 at y = 200 - 10 *
     * 200 / 20 + margin = 100 + margin.
     */
    public PointF toPoint(int index, float price) {
        PointF pointF = new PointF();
        int height = viewHeight * 1 / 4;
        if (getDeviationPrice() == 0) {
            pointF.y = tipSize + UIUtil.dp2pxInt(context, 10);
        } else {
            pointF.y = height - (price - getMinPrice()) * height / getDeviationPrice() + (tipSize + UIUtil.dp2pxInt(context, 10));
        }
        // Centres item i in the i-th of items.size() equal columns using integer division. A width
        // of 1080 with 4 items gives x = 135, 405, 675 and 945.
        pointF.x = viewWidth / items.size() * index + viewWidth / (items.size() * 2);
        return pointF;
    }

    /**
     * 15 dp in pixels scaled by getDefaultScale and truncated to whole pixels. A scale of 0.75
     * gives three quarters of 15 dp.
     */
    public int getDefaultTipSize() {
        return (int) (getDefaultScale() * UIUtil.dp2pxInt(context, 15));
    }

    public int getDefaultTipSizeWidth() {
        return (int) (getDefaultScale() * UIUtil.dp2pxInt(context, 30));
    }

    public int getDefaultButtomHeight() {
        return (int) (getDefaultScale() * UIUtil.dp2pxInt(context, 10));
    }

    /**
     * Ratio of three quarters of the view height, computed with integer division, to 200 dp in
     * pixels. A view exactly 200 dp high gives 0.75.
     */
    public float getDefaultScale() {
        return (float) (viewHeight * 3 / 4) / (float) UIUtil.dp2pxInt(context, defaultHeightDp);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Stores the items list alongside the base state. SavedState writes it out as a count
        // followed by price and label pairs.
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, items);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Replaces the items list with the restored one. Points are rebuilt from it on the next
        // draw.
        items = ss.items;
    }

    public static class SavedState extends BaseSavedState {

        public List<ItemInfo> items;

        SavedState(Parcelable superState, List<ItemInfo> items) {
            super(superState);
            this.items = items;
        }

        /**
         * Reads the count and then each price and label, in the order writeToParcel wrote them.
         */
        private SavedState(Parcel in) {
            super(in);
            int size = in.readInt();
            items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                float price = in.readFloat();
                String label = in.readString();
                items.add(new ItemInfo(price, label));
            }
        }

        /**
         * Lets the framework rebuild SavedState from a Parcel through the private Parcel
         * constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            int size = items.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                out.writeFloat(items.get(i).getPrice());
                out.writeString(items.get(i).label);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One chart entry: the price plotted on the vertical axis and the label shown under its tick.
     */
    public static class ItemInfo implements Parcelable {
        private float price;
        private String label;

        public ItemInfo(float price, String label) {
            this.price = price;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * Writes the price, then the label. The Parcel constructor reads them back in the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.price);
            dest.writeString(this.label);
        }

        protected ItemInfo(Parcel in) {
            this.price = in.readFloat();
            this.label = in.readString();
        }

        public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
            @Override
            public ItemInfo createFromParcel(Parcel source) {
                return new ItemInfo(source);
            }

            @Override
            public ItemInfo[] newArray(int size) {
                return new ItemInfo[size];
            }
        };
    }
}

/*
 * Draws a price line chart from ItemInfo price and label pairs: four grid lines, a line through
 * one point per item, a shaded area under it, a value above each point, and x-axis ticks with
 * labels below a baseline at three quarters of the height. onDraw runs its steps in a fixed order.
 * The text size is taken from the measured height first, then drawLine computes the shared points
 * list that every later step reads. Points fall within the top quarter band, scaled between the
 * lowest and highest price, and each item gets an equal-width column. Prices survive state saving
 * through a SavedState that writes a count and then price and label pairs.
 */
package com.peldevia.viewlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.peldevia.utillibrary.SizeUtil;
import com.peldevia.utillibrary.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {


    private Paint paint;
    private Context context;
    private int viewWidth;
    private int viewHeight;
    /**
     * Copied into by setPrices and replaced wholesale on state restore. Drawing stops after the
     * grid when it is empty.
     */
    public List<ItemInfo> prices = new ArrayList<ItemInfo>();
    /**
     * Rebuilt by drawLine on every draw, with one entry per distinct computed position. The label,
     * area, circle and axis steps all read it afterwards.
     */
    public List<PointF> points = new ArrayList<PointF>();
    /**
     * Text size in pixels for labels and the point offset, recomputed from the view height on each
     * draw.
     */
    public int tipSize;


    private final int baseHeight = 200;//以高度变化


    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public LineChartView(Context context) {
        super(context);
        initPaint(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(context);
    }

    /**
     * Copies the given elements, so later changes to the caller's list do not affect the chart
     * until this is called again.
     */
    public void setPrices(List<ItemInfo> prices) {
        this.prices.clear();
        this.prices.addAll(prices);
        invalidate();
    }

    public void initPaint(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * With an EXACTLY spec the given size is used. Otherwise the width becomes the full screen
     * width and the height baseHeight (200dp) converted to pixels, whatever the parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w_specModel = MeasureSpec.getMode(widthMeasureSpec);
        int h_specModel = MeasureSpec.getMode(heightMeasureSpec);
        int w_specSize = MeasureSpec.getSize(widthMeasureSpec);
        int h_specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (w_specModel == MeasureSpec.EXACTLY) {
            viewWidth = w_specSize;
        } else {
            viewWidth = SizeUtil.getDisplayMetrics(context).widthPixels;
        }
        if (h_specModel == MeasureSpec.EXACTLY) {
            viewHeight = h_specSize;
        } else {
            viewHeight = SizeUtil.dp2px(context, baseHeight);
        }

        this.setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.back));
        paint.setStrokeWidth(SizeUtil.dp2pxFloat(context, 1.5f));
        // The grid is drawn even with no data, and the early return below skips everything that
        // needs points.
        drawGrid(canvas);
        if (prices.size() == 0) {
            return;
        }
        // Must precede drawLine, because computePoint adds tipSize to every y.
        updateTipSize();
        //计算折线路径
        drawLine(canvas);
        drawLabels(canvas);
        drawArea(canvas);
        drawPoints(canvas);
        drawXAxis(canvas);
    }

    public void updateTipSize() {
        tipSize = getDefaultTipSize();
    }

    public void drawGrid(Canvas canvas) {
        paint.setStrokeWidth(SizeUtil.dp2px(context, 1.0f));
        paint.setColor(getResources().getColor(R.color.line));
        // Lines at 0, h/4, h/2 and 3h/4. The last one coincides with the baseline that drawArea
        // and drawXAxis use. With a height of 800 they fall at 0, 200, 400 and 600.
        int rowHeight = viewHeight / 4;
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(0, i * rowHeight, viewWidth, i * rowHeight, paint);

        }
    }

    public void drawPoints(Canvas canvas) {
        paint.setStrokeWidth(SizeUtil.dp2pxFloat(context, 1.5f));

        for (int i = 0; i < points.size(); i++) {
            PointF tempPoint = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(tempPoint.x - SizeUtil.dp2px(context, 4.0f), tempPoint.y - SizeUtil.dp2px(context, 4.0f), tempPoint.x + SizeUtil.dp2px(context, 4.0f), tempPoint.y + SizeUtil.dp2px(context, 4.0f));
            canvas.drawArc(rectF, 0, 360, true, paint);//画圆

            paint.setColor(Color.argb(0x44, 0x2a, 0x8c, 0xff));
            canvas.drawArc(rectF, 0, 360, true, paint);
            paint.setColor(getResources().getColor(R.color.blue_2a8cff));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(tempPoint.x - SizeUtil.dp2px(context, 4.0f), tempPoint.y - SizeUtil.dp2px(context, 4.0f), tempPoint.x + SizeUtil.dp2px(context, 4.0f), tempPoint.y + SizeUtil.dp2px(context, 4.0f)), 0, 360, true, paint);
        }
    }

    public void drawLine(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.blue_2a8cff));
        // Cleared first so each draw starts from current prices and size.
        points.clear();
        for (int i = 0; i < prices.size(); i++) {
            PointF point = computePoint(i, prices.get(i).getPrice());
            // PointF compares by coordinates, so an item whose position equals one already listed
            // is not added again.
            if (!points.contains(point)) {
                points.add(point);
            }
        }

        paint.setStrokeWidth(SizeUtil.dp2pxFloat(context, 1.5f));
        // Joins each point to the next, in price order, from left to right.
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1) return;
            PointF pointF = points.get(i);
            PointF pointF1 = points.get(i + 1);
            canvas.drawLine(pointF.x, pointF.y, pointF1.x, pointF1.y, paint);
        }
        for (int i = 0; i < prices.size(); i++) {
            PointF tempPoint = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(tempPoint.x - SizeUtil.dp2px(context, 4.0f), tempPoint.y - SizeUtil.dp2px(context, 4.0f), tempPoint.x + SizeUtil.dp2px(context, 4.0f), tempPoint.y + SizeUtil.dp2px(context, 4.0f));
            canvas.drawArc(rectF, 0, 360, true, paint);//画圆

            paint.setColor(Color.argb(0x44, 0x2a, 0x8c, 0xff));
            canvas.drawArc(rectF, 0, 360, true, paint);
            paint.setColor(getResources().getColor(R.color.blue_2a8cff));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(tempPoint.x - SizeUtil.dp2px(context, 4.0f), tempPoint.y - SizeUtil.dp2px(context, 4.0f), tempPoint.x + SizeUtil.dp2px(context, 4.0f), tempPoint.y + SizeUtil.dp2px(context, 4.0f)), 0, 360, true, paint);
        }


    }

    public void drawLabels(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(tipSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(SizeUtil.dp2pxFloat(context, 1.0f));

        Log.i("===>>", "size=" + points.size());

        // Each value is formatted and drawn 8dp above its point. It is shifted left by half of the
        // scaled 30dp default text width to sit roughly centered.
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            canvas.drawText(StringUtil.formatNumber(String.valueOf(prices.get(i).getPrice())), point.x - getDefaultTipSizeWidth() / 2, point.y - SizeUtil.dp2px(context, 8.0f), paint);
        }
    }


    public void drawArea(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(SizeUtil.dp2pxFloat(context, 1.5f));
        paint.setColor(Color.argb(0x44, 0x2a, 0x8c, 0xff));
        // The shape traces the points and then drops from the last point to the baseline at 3/4
        // height. It runs back along the baseline to the first point's x and up to its start,
        // giving a filled band under the line.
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

    public void drawXAxis(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(tipSize);
        paint.setStrokeWidth(SizeUtil.dp2pxFloat(context, 1.5f));
        // Runs one past the last point to draw size+1 ticks, one on each column boundary. The
        // break stops there before a label would be read for a nonexistent item. points is
        // non-empty here because onDraw returns early on an empty price list.
        for (int i = 0; i <= points.size(); i++) {

            int itemWidht = viewWidth / points.size();
            paint.setColor(getResources().getColor(R.color.line));
            canvas.drawLine(i * itemWidht + 1, viewHeight * 3 / 4, i * itemWidht, (viewHeight * 3 / 4 + SizeUtil.dp2pxFloat(context, 10f) * getDefaultScale()), paint);
            paint.setColor(getResources().getColor(R.color.text2));
            if (i == points.size()) {
                break;
            }
            // Centers a label assumed to be 50dp wide (scaled) in its column, one tip size plus
            // 10dp below the baseline.
            canvas.drawText(prices.get(i).getLabel(), i * itemWidht + (itemWidht - SizeUtil.dp2px(context, 50f) * getDefaultScale()) / 2, viewHeight * 3 / 4 + tipSize + (SizeUtil.dp2px(context, 10) * getDefaultScale()), paint);
        }
    }


    /**
     * The highest price is searched from a starting value of 0f. The result is that maximum minus
     * getMinPrice.
     */
    public float getDeviationPrice() {
        float maxPrice = 0f;
        for (ItemInfo itemInfo : prices) {
            if (itemInfo.price >= maxPrice) {
                maxPrice = itemInfo.price;
            }
        }
        return maxPrice - getMinPrice();
    }

    public float getMinPrice() {
        // Starts from Integer.MAX_VALUE as a float so the first price is always lower or equal and
        // replaces it.
        float minPrice = Integer.MAX_VALUE;
        for (ItemInfo itemInfo : prices) {
            if (itemInfo.price <= minPrice) {
                minPrice = itemInfo.price;
            }
        }
        return minPrice;
    }

    /**
     * Maps the lowest price to y = quarter and the highest to y = 0, then shifts both down by
     * tipSize + 10dp to leave room for the value label. Example: height 800 gives quarter 200;
     * with prices 10..30, a price of 20 gives 200 - 10*200/20 = 100 before the shift. When all
     * prices are equal every point sits at the shift alone. x is the center of column i: width
     * 1000 with 4 items gives 250*i + 125, using integer division.
     */
    public PointF computePoint(int i, float price) {
        PointF pointF = new PointF();
        int quarter = viewHeight *1/4;

        if (getDeviationPrice() == 0) {
            pointF.y = tipSize+SizeUtil.dp2px(context,10);
        } else {
            pointF.y = quarter - (price - getMinPrice()) * quarter / getDeviationPrice() + (tipSize+SizeUtil.dp2px(context, 10));
        }
        pointF.x = viewWidth / prices.size() * i + viewWidth / (prices.size() * 2);

        return pointF;
    }


    public int getDefaultTipSize() {
        return (int) (getDefaultScale() * SizeUtil.dp2px(context, 15.0f));
    }

    public int getDefaultTipSizeWidth() {
        return (int) (getDefaultScale() * SizeUtil.dp2px(context, 30.0f));
    }

    public int getDefaultButtomHeight() {
        return (int) (getDefaultScale() * SizeUtil.dp2px(context, 10));
    }

    /**
     * The ratio of the plot height (3/4 of the view, integer-divided) to 200dp. Example: 600px
     * height at density 3 gives 450 / 600 = 0.75, and every size helper above multiplies by it.
     */
    public float getDefaultScale() {
        return (float) (viewHeight * 3 / 4) / SizeUtil.dp2px(context, 200.0f);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState, prices);

        return ss;
    }

    /**
     * Assigns the saved list directly, replacing the field.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.prices = ss.prices;
    }

    /**
     * The parcel holds the superclass state, then an int count, then for each item a float price
     * followed by a string label. The Parcel constructor must read in exactly this order.
     */
    public static class SavedState extends BaseSavedState {
        public List<ItemInfo> prices;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            int size = prices.size();
            dest.writeInt(size);
            for (int i = 0; i < size; i++) {
                dest.writeFloat(prices.get(i).getPrice());
                dest.writeString(prices.get(i).label);

            }
        }

        /**
         * Keeps a reference to the view's list; it is not copied.
         */
        SavedState(Parcelable superState, List<ItemInfo> prices) {
            super(superState);
            this.prices = prices;
        }

        private SavedState(Parcel in) {
            super(in);
            int size = in.readInt();
            prices = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                float float1 = in.readFloat();
                String content1 = in.readString();
                prices.add(new ItemInfo(float1, content1));
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Parcels price before label, and the Parcel constructor reads back in that same order.
     */
    public static class ItemInfo implements Parcelable {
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

        private float price;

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

/*
 * Lets the user paint strokes over an image and export the result. displayMatrix scales the source
 * bitmap to fit the view and centres it. Finished strokes go onto a transparent, view-sized layer,
 * which onDraw paints over the image together with the stroke in progress. onSizeChanged creates
 * that layer and its canvas, and only then can updateMatrices compute the fit, so a bitmap set
 * before layout is fitted once the size arrives. Each finished stroke is stored with a copy of its
 * paint, which lets undo clear the layer and redraw the rest. getMosaicBitmap crops the image area
 * of the layer and scales it back onto the source.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

public class MosaicView extends View {

    // 允许移动的最小偏移量，小于这个值的移动将被忽略
    private static final float MIN_MOVE_DISTANCE = (float) 3.0;

    // 原始图片到View的显示矩阵
    Matrix displayMatrix;
    // 马赛克图层到原始图片的转换矩阵
    Matrix mosaicMatrix;
    // 原始图片映射到imageview上的offset
    // offset[0]表示图片相对Imageview左上角x方向偏移
    // offset[1]表示图片相对Imageview左上角y方向偏移
    private float[] offset = new float[2];
    // 缩放后的图片宽度
    private float imageWidth;
    // 缩放后的图片高度
    private float imageHeight;
    // 画笔
    private Paint paint;
    // 画笔颜色
    private int color;
    // 画笔大小
    private float strokeWidth;
    // 原始图片
    private Bitmap sourceBitmap = null;
    // 生成的马赛克图片
    private Bitmap mosaicBitmap;
    // 画布
    private Canvas mosaicCanvas;
    // 是否触碰到了图片外部
    private boolean touchOutside = false;
    // 模式，用于清空path
    private PorterDuffXfermode clearMode;
    // 当前正在绘制的path
    private Path currentPath;
    // 记录每次已经绘制的path
    private LinkedList<Path> paths;
    // 每条path绘制时使用的画笔
    private LinkedList<Paint> pathPaints;
    // 上次的坐标
    private float lastX;
    /**
     * lastX and lastY hold the last point added to the stroke, not the last touch. Moves smaller
     * than MIN_MOVE_DISTANCE leave them unchanged.
     */
    private float lastY;

    /**
     * Only the paint and empty stroke history are set up here. The bitmaps and the layer canvas
     * are created later, in onSizeChanged.
     */
    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 默认的画笔颜色
        color = 0xFFFFFFFF;
        // 默认的画笔大小
        strokeWidth = (float) 7.0;

        paint = new Paint();
        // 为了防止边缘出现锯齿效果
        paint.setAntiAlias(true);
        paint.setColor(color);
        // 画笔样式，由于是绘画，所以样式设置为STROKE
        paint.setStyle(Paint.Style.STROKE);
        // 设置画笔接触点的形状，为ROUND圆形
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 设置画笔笔刷的形状
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // 设置绘画时的画笔宽度
        paint.setStrokeWidth(strokeWidth);

        // 设置清空模式
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // 初始化path的队列
        paths = new LinkedList<>();
        pathPaints = new LinkedList<>();
    }

    public MosaicView(Context context) {
        this(context, null);
    }

    // 重载该函数，进行图片和马赛克的绘制，在系统需要对该view进行内容绘制时会被回调
    @Override
    public void onDraw(Canvas canvas) {
        // 进行图片的绘制
        canvas.drawBitmap(sourceBitmap, displayMatrix, null);
        // 进行马赛克的绘制
        canvas.drawBitmap(mosaicBitmap, 0, 0, null);
        // 绘制当前的path
        if (currentPath != null) {
            // After ACTION_UP, currentPath still refers to the committed stroke, so it is drawn
            // here with the current paint on top of its copy in the layer until a new gesture,
            // reset or undo replaces it.
            canvas.drawPath(currentPath, paint);
        }
    }

    // 重载此方法处理画笔落下移动抬起等消息
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // 首次落下时进行触碰点判断是否在图片内
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A gesture that starts outside the image is ignored until ACTION_UP. touchOutside is
            // set only here and cleared only on UP or CANCEL.
            if (x >= offset[0] && x <= offset[0] + imageWidth) {

            } else {
                touchOutside = true;
            }
            if (y >= offset[1] && y <= offset[1] + imageHeight) {

            } else {
                touchOutside = true;
            }


        }
        // 如果已经判断离开image了，就什么都不做
        if (touchOutside) {
            //最后复位标志位
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchOutside = false;
            }
            // Consuming the event keeps the rest of the gesture coming to this view, so ACTION_UP
            // can clear the flag.
            return true;
        }
        // 在触碰位置绘制path
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new path is started for each gesture. A path committed on an earlier ACTION_UP
                // stays reachable through paths.
                currentPath = new Path();
                // 起点就直接在第一个落笔点
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 滑出了位图就不画了
                if (x < offset[0] || x > offset[0] + imageWidth
                        || y < offset[1] || y > offset[1] + imageHeight) {
                    // 滑出去就直接不继续下面的流程
                    break;
                }
                // 计算和上次的偏移量
                float dx = Math.abs(x - lastX);
                // Each accepted move curves to the midpoint of the previous and current points,
                // with the previous point as control. Example: last (10, 10) and current (20, 14)
                // add a curve ending at (15, 12). Moves under 3 px on both axes are skipped, but
                // the view is still redrawn.
                float dy = Math.abs(lastY - y);
                // 偏移量大于等于一定阈值才进行绘制
                if (dx >= MIN_MOVE_DISTANCE || dy >= MIN_MOVE_DISTANCE) {
                    // 以上一点为控制点，绘制到上一点与当前点的中点
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    // 绘制好后更新坐标记录
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                //记录当前path
                mosaicCanvas.drawPath(currentPath, paint);
                // The stroke is drawn into the layer, and the paint is copied so that later
                // setColor or setStrokeWidth calls do not change how undo redraws it.
                paths.add(currentPath);
                pathPaints.add(new Paint(paint));
                break;
            default:
                break;
        }

        return true;
    }

    // 取得画笔颜色
    public int getColor() {
        return color;
    }

    // 设置画笔颜色
    public void setColor(int color) {
        this.color = color;
        // Committed strokes keep the paint copied at ACTION_UP whenever undo redraws them. This
        // change reaches the live stroke and later ones.
        paint.setColor(color);
    }

    // 取得画笔大小
    public float getStrokeWidth() {
        return strokeWidth;
    }

    // 设定画笔大小
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    // 设定原始图片
    public boolean setSourceBitmap(Bitmap sourceBitmap) {
        // A null bitmap is refused and the current one stays in place.
        if (sourceBitmap == null) {
            return false;
        }
        // Before the first onSizeChanged, updateMatrices returns early, so the fit is computed
        // only once the view size is known.
        this.sourceBitmap = sourceBitmap;
        // 更新原图和马赛克转换矩阵
        updateMatrices();
        invalidate();
        return true;
    }

    public Bitmap getBitmap() {
        return this.sourceBitmap;
    }

    private void updateMatrices() {
        // 这时候mosaicCanvas为空，直接退出可以避免一些空指针异常
        if (mosaicCanvas == null) {
            return;
        }
        // 计算原图与画布的宽高比例
        float xScale = (float) sourceBitmap.getWidth() / (float) mosaicCanvas.getWidth();
        float yScale = (float) sourceBitmap.getHeight() / (float) mosaicCanvas.getHeight();

        // 原图坐标系到View坐标系的矩阵，用于绘制原图
        displayMatrix = new Matrix();
        // View坐标系到原图坐标系的矩阵，用于将马赛克合成到原图
        mosaicMatrix = new Matrix();

        // The larger ratio decides which side fills the view. Example: a 2000x1000 source in a
        // 1000x1000 view gives xScale 2 and yScale 1, so the width fills. displayMatrix then
        // scales by 0.5 and moves the 1000x500 image down by (1000 - 500) / 2 = 250, and
        // mosaicMatrix scales by 2.
        if (xScale >= yScale) {
            // scale before translate
            imageWidth = mosaicCanvas.getWidth();
            // 图片会进行xScale的缩放，因此要让图片居中，需要除以xScale之后再算
            displayMatrix.postScale(1.0f / xScale, 1.0f / xScale);
            mosaicMatrix.postScale(xScale, xScale);

            // 计算缩放后的图片高度
            imageHeight = (float) (sourceBitmap.getHeight() / xScale);
            // 计算图片相对Imageview左上角y方向偏移
            float y = ((float) mosaicCanvas.getHeight() - imageHeight) / 2.0f;
            // x方向不偏移
            offset[0] = 0;
            offset[1] = y;
            // 将图片平移到垂直居中的位置
            displayMatrix.postTranslate(offset[0], offset[1]);
        } else {
            // scale before translate
            imageHeight = mosaicCanvas.getHeight();
            // 图片根据yScale进行了缩放，因此要让图片居中，需要除以yScale之后再算
            displayMatrix.postScale(1.0f / yScale, 1.0f / yScale);
            // Height fills here, and the image is centred horizontally by the same rule with the
            // axes swapped.
            mosaicMatrix.postScale(yScale, yScale);

            // 计算缩放后的图片宽度
            imageWidth = (float) (sourceBitmap.getWidth() / yScale);
            // 计算图片相对Imageview左上角x方向偏移
            float x = ((float) mosaicCanvas.getWidth() - imageWidth) / 2.0f;
            // y方向不偏移
            offset[0] = x;
            offset[1] = 0;
            // 将图片平移到水平居中的位置
            displayMatrix.postTranslate(offset[0], offset[1]);
        }
    }

    // 重新设置
    public void reset() {
        // 防止在清楚状态时触发reset，导致空指针异常
        if (mosaicCanvas == null) {
            return;
        }
        // mosaicBitmap使用imageview的宽高创建，和原始图像没有关系
        mosaicBitmap = Bitmap.createBitmap(mosaicCanvas.getWidth(), mosaicCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        // setbitmap会使用新位图重置canvas(它会在内部存储bitmap)，并且不会丢弃旧的位图
        mosaicCanvas.setBitmap(mosaicBitmap);
        // 重置目前的path
        currentPath = null;
        // 重置保存的path
        paths = new LinkedList<>();
        // Both lists are replaced together, so they stay the same length for undo.
        pathPaints = new LinkedList<>();
        // 重置显示
        invalidate();
    }

    public Bitmap getMosaicBitmap() {
        // Returns null when there is no source bitmap. Otherwise it returns a new bitmap the size
        // of the source.
        return mergeBitmaps(sourceBitmap, mosaicBitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 没有原始图片时就创建一个透明的
        if (sourceBitmap == null) {
            // The placeholder takes the view's size, so updateMatrices fits it with scale 1 and no
            // offset.
            sourceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // 马赛克是背景为透明的，也创建一个
        mosaicBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every size change starts a new, empty layer and canvas for it.
        mosaicCanvas = new Canvas(mosaicBitmap);
        // 更新原图和马赛克转换矩阵
        updateMatrices();
    }

    // 合并两个bitmap
    public Bitmap mergeBitmaps(Bitmap background, Bitmap foreground) {

        if (background == null) {
            return null;
        }

        // 只合并原图部分
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, 0, 0, null);
        // The crop starts at offset and spans imageWidth by imageHeight, truncated to whole
        // pixels, which is the part of the layer over the image. mosaicMatrix then scales it to
        // the source size; for example, a 1000x500 crop scaled by 2 covers a 2000x1000 source.
        canvas.drawBitmap(Bitmap.createBitmap(foreground, (int) offset[0], (int) offset[1], (int) imageWidth, (int) imageHeight), mosaicMatrix, null);
        return bitmap;
    }

    public void undo() {
        // Nothing is undone when no stroke has been committed.
        if (paths.size() <= 0) {
            return;
        }
        // 获取最后一次绘制的路径
        Path last = paths.get(paths.size() - 1);
        // 记录当前模式，稍后再还原
        Xfermode xfermode = paint.getXfermode();
        // 设置为清屏模式
        paint.setXfermode(clearMode);
        // 使用清屏模式清空整个图层
        mosaicCanvas.drawPaint(paint);
        // 从记录中删除最后一条
        paths.remove(last);
        // The removed path is the last one, so removing the last paint keeps pathPaints aligned
        // with paths by index.
        pathPaints.removeLast();
        // 再还原为原始模式
        paint.setXfermode(xfermode);
        // 重新绘制其余路径，这样就能清除最后的绘制
        for (int i = 0; i < paths.size(); i++) {
            mosaicCanvas.drawPath(paths.get(i), pathPaints.get(i));
        }
        // 记得清空掉当前路径
        currentPath = null;
        // 重新绘制以显示撤销结果
        invalidate();
    }
}

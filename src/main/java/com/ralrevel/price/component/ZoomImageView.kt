/*
 * An ImageView whose picture the user drags, pinches and double-taps beneath a dimmed mask that
 * leaves a centred circular or square window clear, and which can then export the part of the
 * picture inside that window as a bitmap. Touch handling switches the view to MATRIX scale type
 * and builds each transform in currentMatrix, starting from a savedMatrix snapshot. Each transform
 * is applied through the overridden setImageMatrix, which recomputes imageRect, the picture's
 * on-screen bounds. The release handlers and the double-tap handler read imageRect to pull the
 * picture back over the window. onMeasure must run before drawing or exporting, since it positions
 * the window.
 */
package com.ralrevel.price.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView

import com.ralrevel.price.R
import com.peldevia.utillibrary.json.ScreenUtils2

import org.jetbrains.anko.dip

class ZoomImageView : ImageView {

    /**
     * touchMode values; 0 means no gesture, and either release event sets it back to 0.
     */
    private val MODE_DRAG = 1
    private val MODE_ZOOM = 2
    /**
     * 中心区域rect
     */
    var shadeRectF = RectF()
        set(value) = field.set(value)
    /**
     * 形状类型
     */
    private var shadeType: Int = 0
    private var touchMode: Int = 0
    /**
     * First finger's position at ACTION_DOWN; drag offsets are measured from here against
     * savedMatrix, not added up event by event.
     */
    private val downPoint = PointF()
    /**
     * Finger spacing when the second pointer landed; the pinch scale is the current spacing
     * divided by this.
     */
    private var oldDistance: Float = 0f
    /**
     * Pinch pivot, set only when the starting spacing exceeds 10 px, and reused as the pivot when
     * the pinch ends.
     */
    private var midPoint: PointF? = null
    /**
     * Transform being built for the current gesture; handled events end by applying it through
     * setImageMatrix.
     */
    private val currentMatrix = Matrix()
    /**
     * Snapshot of the applied matrix at gesture start, so each move event replaces the transform
     * instead of compounding it.
     */
    private val savedMatrix = Matrix()
    /**
     * Zoom limit, in on-screen pixels per drawable pixel.
     */
    private var maxScale = 8f
    private val matrixValues = FloatArray(9)
    /**
     * Drawable bounds mapped through the applied matrix, using only its scale and translation
     * terms.
     */
    private val imageRect = RectF()
    /**
     * Copy of the drawable's bounds; imageRect divided by these gives the current zoom.
     */
    private val drawableBounds = Rect()
    /**
     * Handles only double taps; every other gesture is handled in onTouchEvent.
     */
    private val gestureDetector: GestureDetector

    /**
     * 中心区域边长
     */
    private var shadeSize = 0

    /**
     * 蒙版颜色
     */
    private var shadeColor: Int = 0x66000000
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Whole view minus the window, filled with maskPaint to dim everything outside the window.
     */
    private val outerPath = Path()
    private val shadePath = Path()
    private val shadeRect = RectF()

    //文字画笔
    private var textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    //提示文字
    private var hintText = "通过移动缩放选择中心区域"

    /**
     * Multi- point touch Pointer ID
     */
    private var pointerId1: Int = 0
    private var pointerId2: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(event: MotionEvent?): Boolean {
                // Surplus of picture over window on each axis; a negative value means the picture
                // is smaller than the window on that axis.
                val deviationHeight = imageRect.height() - shadeRectF.height()
                val deviationWidth = imageRect.width() - shadeRectF.width()

                // A tap capped at maxScale lands on it give or take float rounding; the next one fits the image again.
                if (imageRect.width() / drawableBounds.width() > maxScale * 0.999f
                        || imageRect.height() / drawableBounds.height() > maxScale * 0.999f) {
                    // The axis with less surplus decides the factor, so that axis exactly matches
                    // the window and the other still covers it: a 800x1200 picture over a 600
                    // window has surpluses 200 and 600, giving 600/800 = 0.75 and a 600x900
                    // result.
                    val scale =
                            if (deviationWidth < deviationHeight)
                                shadeRectF.width() / imageRect.width()
                            else
                                shadeRectF.height() / imageRect.height()
                    currentMatrix.postScale(scale, scale, imageRect.centerX(), imageRect.centerY())
                    // Then centre the picture on the window.
                    currentMatrix.postTranslate(
                            shadeRectF.centerX() - imageRect.centerX(),
                            shadeRectF.centerY() - imageRect.centerY())
                } else {
                    // Otherwise zoom in twofold, clamped at maxScale: at a current zoom of 5,
                    // doubling would give 10, so the factor becomes 8/5 = 1.6.
                    var scale = 2f
                    val current = if (Math.abs(deviationWidth) > Math.abs(deviationHeight))
                        imageRect.width() / drawableBounds.width()
                    else
                        imageRect.height() / drawableBounds.height()
                    if (current * scale > maxScale) scale = maxScale / current
                    currentMatrix.postScale(scale, scale, imageRect.centerX(), imageRect.centerY())
                }
                // Assigning imageMatrix runs the overridden setter, so imageRect is current for
                // the next tap.
                imageMatrix = currentMatrix
                return true
            }
        })
        maskPaint.color = shadeColor
        maskPaint.style = Paint.Style.FILL

        // Window side is the screen width less 70 dp, leaving 35 dp on each side when the view
        // spans the screen.
        shadeSize = (ScreenUtils2.getScreenWidth(context) - context.dip(70)).toFloat().toInt()
        textPaint.textSize = context.dip(16).toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = 0xFFFFFF
        // The colour literal above has zero alpha, so full opacity is set separately to make the
        // text visible white.
        textPaint.alpha = 255

        // -1 marks that no pointer is tracked yet.
        pointerId1 = -1
        pointerId2 = -1

        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ShadeView)
        shadeType = typeArray.getInt(R.styleable.ShadeView_shade_type, shadeType)
        shadeColor = typeArray.getColor(R.styleable.ShadeView_shade_color, shadeColor)
        typeArray.recycle()
        // Applied again because the styled attribute may have replaced the default colour set
        // earlier.
        maskPaint.color = shadeColor
    }


    /**
     * 更新shadeRect
     */
    private fun updateShadeRect() {

        // Before the first measure pass, the window would be centred on the origin, so nothing is
        // set.
        if (measuredHeight == 0 && measuredWidth == 0) return

        // The window is centred in the view: a 1080x1600 view with a 900 side gives
        // (90,350)-(990,1250).
        val centerX = measuredWidth.toFloat() * 1f / 2
        val centerY = measuredHeight.toFloat() * 1f / 2

        val shadeSizeF = shadeSize.toFloat() * 1f / 2
        shadeRect.set(centerX - shadeSizeF,
                centerY - shadeSizeF,
                centerX + shadeSizeF,
                centerY + shadeSizeF)

        // The custom setter copies these coordinates into the existing shadeRectF instance instead
        // of replacing it.
        shadeRectF = RectF(shadeRect)
    }

    /**
     * 绘制蒙版
     */
    private fun drawMask(canvas: Canvas?) {

        val centerX = measuredWidth.toFloat() * 1f / 2
        val centerY = measuredHeight.toFloat() * 1f / 2
        val shadeSizeF = shadeSize.toFloat() * 1f / 2

        /**
         * 根据形状类型生成中心区域path
         */
        shadePath.reset()
        // Any other shadeType leaves shadePath empty, so the mask covers the whole view.
        when (shadeType) {
            ShadeType.CIRCLE -> shadePath.addCircle(
                    centerX, centerY,
                    shadeSizeF, Path.Direction.CW)
            ShadeType.RECT -> shadePath.addRect(shadeRect, Path.Direction.CW)
        }


        /*
         * 补集剪切，实现一个矩形出一个洞的效果
         */
        outerPath.reset()
        outerPath.addRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), Path.Direction.CW)

        // Path.op needs API 19; older versions cut the hole by clipping the canvas, and that clip
        // stays in place for drawHint as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            outerPath.op(shadePath, Path.Op.DIFFERENCE)
        else
            canvas?.clipPath(shadePath, Region.Op.DIFFERENCE)
        canvas?.drawPath(outerPath, maskPaint)

    }

    /**
     * 绘制提示文字
     */
    private fun drawHint(canvas: Canvas?) {
        val fontMetrics = textPaint.getFontMetrics()
        val dy = -fontMetrics.ascent - fontMetrics.descent
        // The text is drawn 50 dp above the window top, raised further by half of the ascent
        // height minus the descent.
        val baseLine = dy / 2
        canvas?.drawText(hintText, measuredWidth * 1f / 2, shadeRect.top - context.dip(50) - baseLine, textPaint)
    }


    /**
     * Only stores the value; drawMask picks it up on the next draw.
     */
    fun setShadeType(shapeType: Int) {
        this.shadeType = shapeType
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateShadeRect()
    }

    /**
     * Every matrix assignment lands here, so drawableBounds and imageRect always follow the
     * applied matrix; a drawable must be set. Example: 400x300 bounds, scale 2 and translation
     * (10,20) give imageRect (10,20)-(810,620).
     */
    override fun setImageMatrix(matrix: Matrix?) {
        super.setImageMatrix(matrix)

        drawableBounds.set(drawable.bounds)

        val width = drawableBounds.width()
        val height = drawableBounds.height()
        imageMatrix.getValues(matrixValues)
        val w = matrixValues[Matrix.MSCALE_X] * width
        val h = matrixValues[Matrix.MSCALE_Y] * height
        val x = matrixValues[Matrix.MTRANS_X]
        val y = matrixValues[Matrix.MTRANS_Y]
        imageRect.set(x, y, x + w, y + h)

    }

    /**
     * Order matters: black background, then the picture, then the mask over it, then the hint on
     * top.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.drawColor(Color.BLACK)
        super.onDraw(canvas)
        drawMask(canvas)
        drawHint(canvas)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        imageMatrix.reset()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // On the first touch, currentMatrix is seeded with the transform of the previous scale
        // type, so the picture does not jump when MATRIX takes over.
        if (scaleType != ScaleType.MATRIX) {
            currentMatrix.set(imageMatrix)
            scaleType = ImageView.ScaleType.MATRIX
        }
        // A handled double tap stops here; other events fall through to drag and pinch handling.
        if (gestureDetector.onTouchEvent(event)) return true

        when (event.actionMasked) {

            /**
             * 手指压下屏幕事件 [MotionEvent.ACTION_DOWN]
             */
            MotionEvent.ACTION_DOWN -> {
                pointerId1 = event.getPointerId(0)
                //设置拖动模式
                touchMode = MODE_DRAG
                savedMatrix.set(imageMatrix)
                downPoint.set(event.x, event.y)
            }

            /**
             * 手指在屏幕上移动事件[MotionEvent.ACTION_MOVE]
             */
            MotionEvent.ACTION_MOVE -> {
                if (touchMode == MODE_DRAG) {
                    //是否是拖动模式
                    val dx = event.x - downPoint.x
                    val dy = event.y - downPoint.y

                    // Offset from the down point is applied to the start snapshot, so the picture
                    // follows the finger exactly.
                    currentMatrix.set(savedMatrix)
                    currentMatrix.postTranslate(dx, dy)
                } else if (touchMode == MODE_ZOOM) {
                    //多点触摸
                    val newDistance = spacing(event)
                    // Spacing of 10 px or less is ignored, which keeps the ratio away from tiny
                    // divisors.
                    if (newDistance > 10f) {
                        // Fingers going from 100 px apart to 150 px apart give a scale of 1.5
                        // around the starting midpoint.
                        val scale = newDistance / oldDistance
                        currentMatrix.set(savedMatrix)
                        currentMatrix.postScale(scale, scale, midPoint!!.x, midPoint!!.y)
                    }
                }
            }

            /**
             * 手指抬起事件 [MotionEvent.ACTION_UP]
             */
            MotionEvent.ACTION_UP -> {
                touchMode = 0
                // With no window measured yet, the gesture's matrix is applied without clamping.
                if (shadeRectF.isEmpty) {
                    imageMatrix = currentMatrix
                    return true
                }
                currentMatrix.set(imageMatrix)
                val left = shadeRectF.left
                val top = shadeRectF.top
                val right = shadeRectF.right
                val bottom = shadeRectF.bottom

                // A negative gap means the window edge on that side lies outside the picture.
                val deviationLeft = left - imageRect.left
                val deviationTop = top - imageRect.top
                val deviationRight = imageRect.right - right
                val deviationBottom = imageRect.bottom - bottom

                var dx = 0f
                var dy = 0f

                // Each negative gap becomes a shift that closes it: a picture left of 120 against
                // a window left of 90 gives a gap of -30 and dx -30. When the picture is narrower
                // than the window, both shifts apply and partly cancel.
                if (deviationLeft < 0) dx -= Math.abs(deviationLeft)
                if (deviationRight < 0) dx += Math.abs(deviationRight)
                if (deviationTop < 0) dy -= Math.abs(deviationTop)
                if (deviationBottom < 0) dy += Math.abs(deviationBottom)

                currentMatrix.postTranslate(dx, dy)
            }

            /**
             * 多一个手指在屏幕上按下 [MotionEvent.ACTION_POINTER_DOWN]
             */
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second pointer switches to zoom; spacing and midPoint look pointers up by
                // these stored IDs, so the order of pointers within the event does not matter.
                pointerId2 = event.getPointerId(1)
                //设置缩放模式
                touchMode = MODE_ZOOM
                //计算两个手指间的距离
                oldDistance = spacing(event)
                if (oldDistance > 10f) {
                    //计算出中心
                    midPoint = midPoint(event)
                    // Scaling starts from the matrix applied at this moment.
                    savedMatrix.set(imageMatrix)
                }
            }

            /**
             * 多个手指抬起事件[MotionEvent.ACTION_POINTER_UP]
             */
            MotionEvent.ACTION_POINTER_UP -> {
                touchMode = 0
                if (shadeRectF.isEmpty) {
                    imageMatrix = currentMatrix
                    return true
                }
                currentMatrix.set(imageMatrix)

                // Same surplus measure as the double tap; a pinch that left the picture smaller
                // than the window on either axis is scaled back up.
                val deviationHeight = imageRect.height() - shadeRectF.height()
                val deviationWidth = imageRect.width() - shadeRectF.width()

                /**
                 * 把图片还原到shadeRect范围内
                 */
                if (deviationHeight <= 0 || deviationWidth <= 0) {
                    /*
                     * 手指走了后缩放图片至刚填充满中心区域范围
                     */
                    var scaleF = if (deviationWidth < deviationHeight) shadeRectF.width() / imageRect.width()
                    else shadeRectF.height() / imageRect.height()
                    // The axis with less surplus sets the factor: a 500x700 picture over a 600
                    // window gives -100 against 100, so 600/500 = 1.2 and a 600x840 result,
                    // pivoting on the pinch midpoint.
                    currentMatrix.postScale(scaleF, scaleF, midPoint!!.x, midPoint!!.y)
                } else if (imageRect.width() / drawableBounds.width() > maxScale
                        && imageRect.height() / drawableBounds.height() > maxScale) {
                    /*
                     * 图片手指走了后缩放大于最大值，缩放图片为最大缩放值
                     */
                    var scaleF = if (Math.abs(deviationWidth) > Math.abs(deviationHeight))
                        maxScale * drawableBounds.width() / imageRect.width()
                    else
                        maxScale * drawableBounds.height() / imageRect.height()
                    // Shrinks to exactly maxScale: with maxScale 8, 100 drawable pixels shown 1000
                    // wide give 0.8, bringing the width to 800.
                    currentMatrix.postScale(scaleF, scaleF, midPoint!!.x, midPoint!!.y)
                }
            }
        }
        // Branches that do not return early finish by applying currentMatrix, which refreshes
        // imageRect.
        imageMatrix = currentMatrix
        return true
    }

    /**
     * 计算手指的距离
     */
    private fun spacing(event: MotionEvent): Float {
        // Euclidean distance between the two tracked pointers in the current event.
        val x = event.getX(event.findPointerIndex(pointerId1)) - event.getX(event.findPointerIndex(pointerId2))
        val y = event.getY(event.findPointerIndex(pointerId1)) - event.getY(event.findPointerIndex(pointerId2))
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * 计算中点
     */
    private fun midPoint(event: MotionEvent): PointF {
        val x = (event.getX(event.findPointerIndex(pointerId1)) + event.getX(event.findPointerIndex(pointerId2))) / 2
        val y = (event.getY(event.findPointerIndex(pointerId1)) + event.getY(event.findPointerIndex(pointerId2))) / 2
        return PointF(x, y)
    }

    /**
     * Copies the rendered view inside the window, so any black background not covered by the
     * picture is included; returns null before the window has been measured.
     */
    fun getShadeBitmap(): Bitmap? {

        if (shadeRectF.isEmpty) return null

        // The drawing cache exists only while enabled, so it is switched on just for this copy.
        isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(drawingCache, shadeRectF.left.toInt(), shadeRectF.top.toInt(),
                shadeRectF.width().toInt(), shadeRectF.height().toInt())
        isDrawingCacheEnabled = false
        return bitmap
    }


    /**
     * Redraws the source bitmap through the current matrix at view resolution, with no mask; the
     * drawable must be a BitmapDrawable.
     */
    fun getRectShadeBitmap(): Bitmap {
        val bitmap = (drawable as BitmapDrawable).bitmap

        val paint = Paint()
        paint.isAntiAlias = true
        val rectBitmap = Bitmap.createBitmap(shadeRectF.width().toInt(),
                shadeRectF.height().toInt(), Bitmap.Config.ARGB_8888)

        val canvas1 = Canvas(rectBitmap)
        // Shifting by the window origin makes the window's top-left corner land at (0,0) of the
        // result.
        canvas1.translate(-shadeRectF.left, -shadeRectF.top)
        canvas1.drawBitmap(bitmap, imageMatrix, paint)
        return rectBitmap
    }

    fun getCircleShadeBitmap(): Bitmap {
        val rectBitmap = getRectShadeBitmap()
        val paint1 = Paint()
        paint1.isAntiAlias = true

        val bitmap = Bitmap.createBitmap(shadeRectF.width().toInt(), shadeRectF.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas2 = Canvas(bitmap)
        // The window is square, so using the larger side still gives half its side as the radius.
        val radius = Math.max(shadeRectF.width(), shadeRectF.height()) / 2
        canvas2.drawCircle(radius, radius, radius, paint1)

        // SRC_IN keeps the picture only where the circle was drawn, leaving the corners
        // transparent.
        paint1.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas2.drawBitmap(rectBitmap, 0f, 0f, paint1)

        return bitmap
    }
}

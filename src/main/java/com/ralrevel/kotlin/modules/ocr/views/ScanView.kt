/*
 * Draws a scan line that sweeps up and down over a transparent surface kept above other views.
 * initView sets up the holder callback, the translucent format, the paint and the line bitmap.
 * surfaceChanged centers a spaceW by scanHeight area and starts one background thread. That thread
 * moves scanOffset every 40 ms and, while visible, clears and redraws the frame, adding the line
 * only while scanning. Callers toggle drawing with startScan/stopScan and showScan/hideScan, and
 * end the loop with terminate.
 */
package com.ralrevel.kotlin.modules.ocr.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import com.ralrevel.price.R
import com.peldevia.utillibrary.ImageUtil

import org.jetbrains.anko.dip

class ScanView : SurfaceView, SurfaceHolder.Callback {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    /**
     * Step added to or taken from scanOffset on each tick, and also the gap kept from either edge
     * of the scan area.
     */
    private val margin: Int = dip(4)

    /**
     * Width of the scan area, read only when surfaceChanged centers it, so a new value takes
     * effect at the next surfaceChanged.
     */
    var spaceW = dip(325)

    private val scanHeight: Int = dip(200)
    private var offsetX: Float = 0.toFloat()
    private var offsetY: Float = 0.toFloat()


    private var visible: Boolean = false

    lateinit var surfaceHolder: SurfaceHolder

    /**
     * Volatile so the drawing thread sees terminate() promptly; once it is true the loop returns,
     * and no code sets it back.
     */
    @Volatile
    private var stopped: Boolean = false
    private var scanThread: Thread? = null
    private lateinit var scanLine: Bitmap
    private var scanOffset: Float = 0f

    private var scanning = false
    private var strokeWidth: Float = dip(1).toFloat()
    private var lineColor = Color.parseColor("#2b8cff")
    private lateinit var paint: Paint

    private fun initView() {
        surfaceHolder = holder
        surfaceHolder.addCallback(this)
        setZOrderOnTop(true)
        // Together with setZOrderOnTop, this lets pixels cleared to transparent show the views
        // beneath the surface.
        holder.setFormat(PixelFormat.TRANSLUCENT)
        val localPaint = Paint()
        paint = localPaint
        // 设置画笔颜色
        localPaint.color = lineColor
        // 设置抗锯齿
        localPaint.isAntiAlias = true
        localPaint.strokeWidth = 2 * strokeWidth
        scanLine = ImageUtil.ReadBitmapById(context, R.drawable.img_scan_line, dip(320), dip(7))
    }

    override fun surfaceCreated(holder: SurfaceHolder) {

    }

    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        visible = visibility == View.VISIBLE
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

        // Centers the scan area: at density 3 spaceW is 975 px, so a surface 1080 px wide gives
        // offsetX = 52.5.
        offsetX = (width - spaceW) / 2f
        offsetY = (height - scanHeight) / 2f


        // surfaceChanged can run more than once, but startThread creates a thread only while
        // scanThread is null.
        startThread()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    // Moves the scan line up and down every 40 ms until terminate() is called
    private fun startThread() {
        if (scanThread == null) {
            scanThread = Thread(Runnable {
                var lineMark = true
                while (true) {
                    if (stopped) {
                        return@Runnable
                    }
                    // With margin 4 and scanHeight 200, the offset climbs 4, 8 … 196, turns at 196
                    // and falls back to 4, which is 48 ticks, about 1.9 s per sweep.
                    if (scanOffset >= scanHeight - margin) {
                        lineMark = false
                    }
                    if (scanOffset <= margin) {
                        lineMark = true
                    }
                    if (lineMark) {
                        scanOffset += margin
                    } else {
                        scanOffset -= margin
                    }
                    // The offset keeps moving while hidden; only the drawing is skipped.
                    if (visible) {
                        val canvas = surfaceHolder.lockCanvas()
                        try {
                            try {
                                // Clearing with SRC mode wipes the previous line, so only the
                                // current position shows.
                                canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC)
                                if (scanning) {
                                    canvas?.drawBitmap(scanLine, offsetX, offsetY + scanOffset, paint)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } finally {
                            // Posting in finally releases the canvas even when drawing throws.
                            try {
                                surfaceHolder.unlockCanvasAndPost(canvas)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    try {
                        Thread.sleep(40)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            })

            scanThread!!.start()
        }
    }

    fun startScan() {
        // Restarts the line at the top of the scan area.
        scanOffset = 0f
        scanning = true
    }

    fun hideScan() {
        visible = false
    }

    fun showScan() {
        visible = true
    }

    fun stopScan() {
        scanning = false
    }

    fun terminate() {
        stopped = true
    }

    val isScanning: Boolean
        get() = scanning
}

/*
 * Hosts a Fotoapparat camera preview with a focus overlay, adds pinch-to-zoom, and reaches the
 * underlying android.hardware.Camera through reflection. Call startCamera first: it starts
 * Fotoapparat, begins a background lookup of its private device objects, and reads the highest
 * preview fps, which sets the zoom step. Until the lookup completes, getCamera and getParameters
 * return null. Reflected classes and fields are cached in concurrent maps, so the background and
 * UI threads can share them.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.*
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.anko.doAsync

class CameraLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Written on a background thread by loadDevices and read on the UI thread, hence volatile.
     */
    @Volatile private var device: Any? = null
    @Volatile private var cameraDevice: Any? = null
    private var camera: Camera? = null
    private var parameters: Camera.Parameters? = null
    /**
     * Zoom as a fraction from 0 to 1, as passed to setZoom.
     */
    private var zoom = 0F
    private val tag = "CameraLayout"
    private val classCache = ConcurrentHashMap<String, Class<*>>()
    private val fieldCache = ConcurrentHashMap<String, Field>()
    /**
     * Stays -1 until the capabilities report a range; updateZoom then treats it as 60.
     */
    private var fps = -1

    val cameraView = CameraView(context, attrs, defStyle)
    val focusView = FocusView(context, attrs, defStyle)
    var fotoapparat: Fotoapparat
        private set
    private var scaleDetector: ScaleGestureDetector

    init {
        addView(cameraView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Nesting focusView inside cameraView draws the focus marker over the preview.
        cameraView.addView(focusView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        fotoapparat = Fotoapparat(
            context = context,
            view = cameraView,
            focusView = focusView,
            lensPosition = back(),
            scaleType = ScaleType.CenterCrop,
            cameraConfiguration = CameraConfiguration(
                previewResolution = wideRatio(highestResolution()),
                pictureResolution = wideRatio(highestResolution()),
                previewFpsRange = highestFps(),
                focusMode = firstAvailable(
                    continuousFocusPicture(),
                    autoFocus(),
                    fixed()
                ),
                flashMode = firstAvailable(off(), torch()),
                antiBandingMode = auto(),
                sensorSensitivity = highestSensorSensitivity()
            ),
            cameraErrorCallback = { it.printStackTrace() }
        )
        scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector?): Boolean {
                // A null detector gives a factor of 1, which leaves zoom unchanged and returns
                // false.
                return updateZoom(detector?.scaleFactor ?: 1F)
            }
        })
    }

    // Reads Fotoapparat's private device fields by reflection, off the main thread
    private fun loadDevices() {
        // Skips the work once both objects are resolved; otherwise each start retries.
        if (device != null && cameraDevice != null) return
        doAsync {
            device = findField(Fotoapparat::class.java.name, "device").get(fotoapparat)
            val clazz = findClass("io.fotoapparat.hardware.Device")
            // cameraDevice is set only if the deferred completes without an exception.
            val selected = findField(clazz.name, "selectedCameraDevice").get(device) as CompletableDeferred<*>?
            selected?.let { d -> d.invokeOnCompletion { if (it == null) cameraDevice = d.getCompleted() } }
        }
    }

    fun getCamera(): Camera? {
        if (camera == null) {
            // Returns null before loadDevices finishes. If reflection fails, camera stays null and
            // the next call tries again.
            if (cameraDevice == null) return null
            try {
                camera = findField("io.fotoapparat.hardware.CameraDevice", "camera")
                    .get(cameraDevice) as Camera?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return camera
    }

    fun getParameters(): Camera.Parameters? {
        if (parameters == null && cameraDevice != null) {
            try {
                parameters = findField("io.fotoapparat.hardware.CameraDevice", "cachedCameraParameters")
                    .get(cameraDevice) as Camera.Parameters?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // If no cached parameters are found, falls back to reading them from the live camera.
        return parameters ?: getCamera()?.parameters
    }

    /**
     * Writes the parameters to the camera, to this cache and to Fotoapparat's cached field, so all
     * three match.
     */
    fun setParameters(parameters: Camera.Parameters) {
        getCamera()?.parameters = parameters
        this.parameters = parameters
        if (cameraDevice != null) {
            try {
                findField("io.fotoapparat.hardware.CameraDevice", "cachedCameraParameters")
                    .set(cameraDevice, parameters)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Returns true when the zoom level changed
    private fun updateZoom(scaleFactor: Float): Boolean {
        // The step is one frame period: fps 30 gives about 0.033.
        val sensitivity = 1.0F / if (fps <= 0) 60 else fps
        // Multiplying 0 by any factor stays 0, so the first spread gesture seeds zoom with one
        // step. With fps 30 and a factor of 1.2, zoom becomes 0.033 and value becomes 0.04.
        if (zoom == 0F && scaleFactor > 1) {
            zoom = sensitivity
        }
        var value = min(1F, max(0F, zoom * scaleFactor))
        // Snaps small values to zero. For example, pinching 0.04 by 0.8 gives 0.032, which is
        // below 0.033, so zoom returns to 0.
        if (value < sensitivity) {
            value = 0F
        }
        if (value == zoom) return false
        fotoapparat.setZoom(value)
        zoom = value
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The event reaches the child views only when the detector returns true.
        return scaleDetector.onTouchEvent(ev) && super.dispatchTouchEvent(ev)
    }

    fun startCamera() {
        fotoapparat.start()
        loadDevices()
        if (fps <= 0) {
            // Takes the last preview fps range as the highest and stores its max.
            fotoapparat.getCapabilities().transform { it.previewFpsRanges.lastOrNull() }.whenAvailable { (it as? io.fotoapparat.parameter.FpsRange)?.let { fps = it.max } }
        }
    }

    fun stopCamera() {
        fotoapparat.stop()
    }

    fun torchOn() {
        fotoapparat.updateConfiguration(
            UpdateConfiguration.builder().flash(torch()).build()
        )

    }

    fun torchOff() {
        fotoapparat.updateConfiguration(
            UpdateConfiguration.builder().flash(off()).build()
        )
    }

    /**
     * Takes a picture and returns its PhotoResult.
     */
    fun getPreviewStream(): io.fotoapparat.result.PhotoResult {
        return fotoapparat.takePicture()
    }

    fun replaceFotoapparat(fotoapparat: Fotoapparat) {
        // Later zoom and torch calls go to the new instance.
        this.fotoapparat = fotoapparat
    }

    private fun findClass(className: String): Class<*> {
        // A missing class raises ClassNotFoundException from Class.forName; nothing is cached in
        // that case.
        var type = classCache[className]
        if (type == null) {
            type = Class.forName(className)
            classCache[className] = type
        }
        return type!!
    }

    private fun findField(className: String, fieldName: String): Field {
        // The key joins class and field names, for example
        // "io.fotoapparat.hardware.CameraDevice#camera".
        val key = "$className#$fieldName"
        var field = fieldCache[key]
        if (field == null) {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones,
            // and throws NoSuchFieldException otherwise.
            field = findClass(className).getDeclaredField(fieldName)
            field.isAccessible = true
            fieldCache[key] = field
        }
        return field!!
    }
}

/*
 * Wraps one android.hardware.Camera in a SurfaceView: the camera is opened when the surface is
 * created and released when it is destroyed or binding fails. On opening it is configured for
 * full-quality JPEG, auto focus and flash off, and preview and picture sizes are picked from the
 * device's supported lists. chooseBestSize prefers an exact match, then the smallest size of the
 * same aspect ratio that is at least as large, then any size at least as large, and last the
 * widest. focusAt turns a view point into a camera focus area before auto focus runs. The camera
 * field is shared by all of these and is null whenever no camera is held.
 */
package com.ralrevel.price.ComstonedCamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrevel.price.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements PictureTaker {

    /**
     * Set by openCamera and put back to null by releaseCamera and by a failed open.
     */
    private Camera camera;
    private Context context;

    public CameraSurfaceView(Context context) {
        super(context);
        this.context = context;
    }

    public CameraSurfaceView(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        this.context = context;
    }

    /**
     * With no camera yet, opening is deferred to surfaceCreated through the callback; with one
     * already held, only the preview resumes.
     */
    @SuppressWarnings("deprecation")
    public void startPreview() {
        if (camera == null) {
            getHolder().addCallback(surfaceCallback);
            applyOrientation(90);
        } else {
            camera.startPreview();
        }
    }

    /**
     * Unlike startPreview, this opens the camera directly and binds it to the current holder, so
     * the surface must already exist. A failed open returns quietly and a failed binding releases
     * the camera.
     */
    public void restartPreview() {
        if (camera == null) {
            if (!openCamera()) {
                return;
            }
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * Does nothing while camera is null, and any exception during teardown is swallowed, so
     * callers never see a failure here.
     */
    public void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    getHolder().getSurface().release();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Releases any held camera first, so only one is open at a time. Camera.open takes the first
     * back-facing camera; if it returns null or configuration throws, the catch releases what was
     * opened and reports false.
     */
    @SuppressWarnings("deprecation")
    private boolean openCamera() {
        try {
            releaseCamera();
            camera = Camera.open();
            configureCamera();
            setDefaultPictureSize();
            return true;
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            return false;
        }
    }

    /**
     * Torch mode keeps the LED lit all the time, not just at capture; with a null camera or a
     * device that rejects the mode, the exception is only printed.
     */
    void flashOn() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void flashOff() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void takePicture(Camera.PictureCallback pictureCallback, CameraLayout.BitmapCallback bitmapCallback) {
        if (camera == null){
            return;
        }
        // Only the JPEG callback is supplied: no shutter or raw callbacks are registered.
        camera.takePicture(null, null, pictureCallback);
    }

    /**
     * On API 14 and up, a device with focus-area support gets a box around the point before auto
     * focus; without it, plain auto focus runs. A setParameters failure is printed and focusing
     * still proceeds with the old areas.
     */
    @SuppressLint("NewApi")
    protected void focusAt(Point point, Camera.AutoFocusCallback autoFocusCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() <= 0) {
                camera.autoFocus(autoFocusCallback);
                return;
            }

            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // The point in view pixels is scaled onto the ±1000 area range, the view's centre
            // becoming (0, 0). A 600-by-600 box around it, clamped to that range: scaled point
            // (100, 200) gives (-200, -100, 400, 500), and (900, 50) gives (600, -250, 1000, 350).
            final int x = point.x * 2000 / getWidth() - 1000;
            final int y = point.y * 2000 / getHeight() - 1000;
            final int left = x - 300;
            final int top = y - 300;
            final int right = x + 300;
            final int bottom = y + 300;

            int l = left < -1000 ? -1000 : left;
            int t = top < -1000 ? -1000 : top;

            int r = right > 1000 ? 1000 : right;
            int b = bottom > 1000 ? 1000 : bottom;

            // A single area is set, so its weight (allowed range 1 to 1000) has no other area to
            // compete with.
            focusAreas.add(new Camera.Area(new Rect(l, t, r, b), 100));

            params.setFocusAreas(focusAreas);

            try {
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            camera.autoFocus(autoFocusCallback);
        } else {
            // Before API 14 no focusing runs, and the callback reports failure at once.
            autoFocusCallback.onAutoFocus(false, camera);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Auto focus mode is what lets focusAt's autoFocus calls run. If the device rejects any of
     * these values, setParameters throws, and openCamera turns that into a failed open.
     */
    private void configureCamera() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Applies the chosen preview size to the camera as well as returning it.
     */
    public Camera.Size findPreviewSize(int horizontalSize, int verticalSize) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = chooseBestSize(
                parameters.getSupportedPreviewSizes(), horizontalSize,
                verticalSize);
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
        return size;
    }

    public void setPictureSize(int horizontalSize, int verticalSize) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = chooseBestSize(
                parameters.getSupportedPictureSizes(), horizontalSize,
                verticalSize);
        parameters.setPictureSize(size.width, size.height);
        camera.setParameters(parameters);
    }

    public void applyOrientation(int rotation) {
        setOrientation(rotation);
    }

    /**
     * Sorts the caller's list in place. For a 2560x1920 request with no exact match, sizes
     * 1920x1080, 3264x2448 and 4000x3000 give 3264x2448: it has the same 4:3 ratio (2448*2560
     * equals 3264*1920) and is the narrowest that is at least as large.
     */
    public Camera.Size chooseBestSize(List<Camera.Size> sizes, int maxWidth,
                                      int maxHeight) {

        // Collections.sort is stable, so the second sort orders by width and leaves equal widths
        // in height order.
        Collections.sort(sizes, new HeightComparator());
        Collections.sort(sizes, new WidthComparator());

        for (Camera.Size size : sizes) {
            if (maxWidth == size.width && maxHeight == size.height) {
                return size;
            }
        }

        List<Camera.Size> finalCandidate = new ArrayList<Camera.Size>();
        // find same ration
        for (Camera.Size size : sizes) {
            // Cross-multiplying compares aspect ratios without integer division losing precision.
            if (size.height * maxWidth == size.width * maxHeight)
                finalCandidate.add(size);
        }

        for (Camera.Size size : finalCandidate) {
            if (maxWidth <= size.width && maxHeight <= size.height)
                return size;
        }

        for (Camera.Size size : sizes) {
            if (maxWidth <= size.width && maxHeight <= size.height) {
                return size;
            }
        }
        // When nothing is large enough, the last size, the widest, is returned; an empty list
        // makes this get throw.
        return sizes.get(sizes.size() - 1);
    }

    /**
     * setRotation sets the rotation applied to captured pictures and setDisplayOrientation turns
     * the preview, so both change together; nothing happens without a camera.
     */
    public void setOrientation(int rotation) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setRotation(rotation);
            camera.setDisplayOrientation(rotation);
            camera.setParameters(params);
        }
    }

    public void resetOrientation() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setRotation(0);
            camera.setDisplayOrientation(0);
            camera.setParameters(params);
        }
    }

    /**
     * The preview is matched to 2560x1920 first, and the picture size is then chosen for the
     * preview's exact dimensions, so captures follow the preview's size and ratio where the device
     * supports it.
     */
    public void setDefaultPictureSize() {
        Camera.Size size = findPreviewSize(2560, 1920);
        setPictureSize(size.width, size.height);
    }

    /**
     * 对比两个Camera.Size，返回值为比较的宽的差
     */
    public class WidthComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Camera.Size size1 = (Camera.Size) o1;
            Camera.Size size2 = (Camera.Size) o2;
            // A subtraction is enough here, since camera dimensions are small positive numbers
            // that cannot overflow.
            return size1.width - size2.width;
        }

    }

    /**
     * 对比两个Camera.Size，返回值为比较的高的差
     */
    public class HeightComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Camera.Size size1 = (Camera.Size) o1;
            Camera.Size size2 = (Camera.Size) o2;
            return size1.height - size2.height;
        }
    }

    /**
     * Ties the camera's life to the surface's: it is opened when the surface appears and released
     * when it goes away.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @SuppressLint("NewApi")
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                if (camera == null)
                    openCamera();

                // If openCamera failed, camera is still null here, and the resulting exception is
                // caught and leads to releaseCamera.
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                releaseCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releaseCamera();
        }
    };

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 2.75 is 5.5 + 0.5
     * = 6.
     */
    public static int dipToPx(final Context context, final float dipValue) {
        final float scale = getDisplayMetrics(context).density;
        return (int) (dipValue * scale + 0.5f);
    }


    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 弹框提示相机权限未打开
     */
    private void showPermissionDialog() {
        // The dialog cannot be dismissed by back or an outside tap, and both buttons finish the
        // hosting screen, so context must be an Activity for the cast in the listeners.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);
        TextView contentTv = view.findViewById(com.peldevia.amoycar.R.id.tv_config);
        contentTv.setText("请到设置中打开应用的相机权限");
        TextView confirmTv = view.findViewById(R.id.tv_yes);
        confirmTv.setText("确认");
        TextView cancelTv = view.findViewById(com.ralrevel.commonepc.R.id.tv_cancel);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        confirmTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
                dialog.dismiss();
            }
        });
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    Camera getmCamera() {
        return camera;
    }
}

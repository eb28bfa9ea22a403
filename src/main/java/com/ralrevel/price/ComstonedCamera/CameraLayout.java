/*
 * Hosts the camera preview surface and a focus indicator, inflated from a layout, and passes
 * start, resume, release and flash calls on to the surface view. Focus requests from startup and
 * from taps go through the surface view's focusAt with one shared callback, which shows success or
 * failure on the indicator. A capture's JPEG bytes are decoded into a Bitmap and passed to the
 * listener stored by setPictureListener. startCamera has to run before the surface view is
 * created, because it registers the callback that opens the camera.
 */
package com.ralrevel.price.ComstonedCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralrevel.price.R;

@SuppressWarnings("deprecation")
public class CameraLayout extends RelativeLayout implements PictureTaker {

    private CameraSurfaceView cameraView;
    private FocusImageView focusView;

    /**
     * Receives each decoded capture and is read when the JPEG callback fires; while it is null the
     * result is dropped.
     */
    private BitmapCallback pictureListener;
    private Context context;

    public CameraLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        setOnTouchListener(new FocusTouchListener());
    }


    private void initViews(Context context) {
        this.context = context;
        // The layout is attached with this view as its parent, which is why the two children can
        // be looked up right after.
        inflate(context, R.layout.layout_camera_container, this);
        cameraView = (CameraSurfaceView) findViewById(R.id.cameraView);
        focusView = (FocusImageView) findViewById(R.id.focusImageView);
    }

    public void startCamera() {
        cameraView.startPreview();
        // Focus at the centre waits for the listener's onGranted; getWidth and getHeight are zero
        // before layout, so an earlier grant would focus at (0, 0).
        PermissionRequester.get(context).request(new PermissionRequester.PermissionListener() {
            @Override
            public void onGranted() {
                cameraView.focusAt(new Point(getWidth() / 2, getHeight() / 2), autoFocusCallback);
                focusView.showAtPoint(new Point(getWidth() / 2, getHeight() / 2));
            }
        });

    }

    public Camera getCamera() {
        return cameraView.getCamera();
    }

    public void restoreOrientation() {
        cameraView.resetOrientation();
    }

    /**
     * Storing the listener also starts a capture at once, so each call takes one picture.
     */
    public void setPictureListener(BitmapCallback l) {
        this.pictureListener = l;
        takePicture(pictureCallback,pictureListener);
    }

    @Override
    public void takePicture(Camera.PictureCallback pictureCallback, BitmapCallback bitmapCallback) {
        cameraView.takePicture(pictureCallback, bitmapCallback);
    }

    public void releaseCamera() {
        cameraView.releaseCamera();
        PermissionRequester.get(context).cancel();
    }

    public void flashOn() {
        cameraView.flashOn();
    }
    public void flashOff() {
        cameraView.flashOff();
    }

    public void resumeCamera() {
        cameraView.restartPreview();
        PermissionRequester.get(context).resume();
    }

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                focusView.showSuccess();
            } else {
                focusView.showFailure();
            }
        }

    };

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // If decoding fails, bitmap stays null and the listener still receives that null.
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // restart preview.
            camera.startPreview();
            if (pictureListener != null) {
                pictureListener.onBitmapTaken(bitmap);
            }
        }
    };

    public interface BitmapCallback {
        void onBitmapTaken(Bitmap bitmap);
    }

    private final class FocusTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Only the lift of the last finger focuses; returning true claims ACTION_DOWN, without
            // which this view would not get the matching ACTION_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    Point point = new Point((int) event.getX(), (int) event.getY());
                    cameraView.focusAt(point, autoFocusCallback);
                    focusView.showAtPoint(point);
                    break;
            }
            return true;
        }
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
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
}

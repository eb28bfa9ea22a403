/*
 * Takes one photo, or picks one from the gallery, and returns it as a saved file path. Camera and
 * storage permissions are requested at start, and refusal finishes the activity. A shutter tap
 * registers this activity as picture listener and disables the shutter. onBitmapTaken keeps the
 * bitmap in memory and shows it; nothing is written until the confirm button saves a PNG in the
 * files folder and returns its path in the "path" extra. While currentBitmap is null, onResume
 * returns to the camera view.
 */
package com.ralrevel.price.ComstonedCamera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.kotlin.help.ImageLoaderEngine;
import com.ralrevel.matisse.Matisse;
import com.ralrevel.matisse.MimeType;
import com.ralrevel.price.R;
import com.ralrevel.price.component.MosaicView;
import com.ralrevel.price.modules.MVPActivity;
import com.ralrevel.price.util.ApplicationUtil;
import com.ralrevel.price.util.ThreadUtil;
import com.branerio.permission.PermissionCallback;
import com.branerio.permission.PermissionRequest;
import com.branerio.result.ResultRequest;
import com.peldevia.utillibrary.FileUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import me.jessyan.autosize.internal.CustomAdapt;

public class VinCameraActivity extends MVPActivity implements View.OnClickListener, CameraLayout.BitmapCallback, CustomAdapt {

    private boolean hasPhoto = false;
    @BindView(R.id.fl_cl)
    FrameLayout flCl;
    @BindView(R.id.index_img)
    ImageView indexImg;
    @BindView(R.id.index_tip)
    TextView indexTip;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.flash_light)
    View flash;
    @BindView(R.id.re_camere)
    TextView reCamere;
    @BindView(R.id.sure)
    TextView sure;
    @BindView(R.id.album)
    View album;
    /**
     * The chosen flash state; it is applied only around a capture.
     */
    boolean flashOn = false;
    @BindView(R.id.fr_pre)
    FrameLayout frPre;
    @BindView(R.id.mosaic_View)
    MosaicView mosaicView;

    private Bitmap currentBitmap;
    @BindView(R.id.camera_container)
    CameraLayout cameraContainer;
    @BindView(R.id.camera)
    View camera;
    @BindView(R.id.temp_img)
    ImageView tempImg;


    /**
     * The saved state is only logged, so a recreated activity has no bitmap and starts in the
     * camera view.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        initCameraView();
        if (savedInstanceState != null) {
            Log.d("savedInstanceState", "savedInstanceState");
        }
        requestPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void requestPermissions() {
        PermissionRequest.with(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionCallback() {
            @Override
            public void permit() {
                cameraContainer.startCamera();
                cameraContainer.releaseCamera();
            }

            @Override
            public void refuse(List<String> list) {
                VinCameraActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout.removeView(titleBar);
        rootLayout.removeView(statusBarView);
    }

    public void initCameraView() {
        indexImg.setVisibility(View.VISIBLE);
        // Any positive maskID shows the same pic_driving_license drawable; if the extra is absent
        // it reads -1 and nothing is loaded.
        if (getIntent().getIntExtra("maskID", -1) > 0) {
            ImageLoaderProvider.INSTANCE.getLoader().loadResource(this, R.drawable.pic_driving_license, indexImg);
        }
        resetCameraView();
    }

    /**
     * The camera restarts on each resume, but the view is reset only while no photo is held, so a
     * preview survives a pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraContainer.startCamera();
        if (currentBitmap == null) {
            resetCameraView();
        }
    }

    public void resetCameraView() {
        tempImg.setVisibility(View.GONE);
        reCamere.setVisibility(View.GONE);
        indexImg.setVisibility(View.VISIBLE);
        camera.setVisibility(View.VISIBLE);
        cameraContainer.setVisibility(View.VISIBLE);
        sure.setVisibility(View.GONE);
        tempImg.setImageBitmap(null);
        back.setVisibility(View.VISIBLE);
        flash.setVisibility(View.VISIBLE);
        // Re-enables the shutter that a capture tap disabled.
        findViewById(R.id.camera).setClickable(true);
    }

    public void showPreviewView() {
        cameraContainer.setVisibility(View.GONE);
        tempImg.setVisibility(View.VISIBLE);
        reCamere.setVisibility(View.VISIBLE);
        indexImg.setVisibility(View.GONE);
        camera.setVisibility(View.GONE);
        sure.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraContainer.releaseCamera();
        cameraContainer.setVisibility(View.GONE);
        indexImg.setVisibility(View.GONE);
    }

    /**
     * A null bitmap re-enables the shutter and keeps the camera view. flashOn keeps the chosen
     * state for the next capture. The bitmap is only displayed here; saving waits for the confirm
     * button.
     */
    @Override
    public void onBitmapTaken(final Bitmap bitmap) {
        //force turn off flash light
        if (flashOn) {
            cameraContainer.flashOff();
        }
        showLoading();
        if (bitmap == null) {
            hideLoading();
            findViewById(R.id.camera).setClickable(true);
            return;
        }
        currentBitmap = bitmap;
        //切换视图状态
        camera.setVisibility(View.GONE);
        sure.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
        flash.setVisibility(View.GONE);
        showPreviewView();
        initCameraHelper();
        tempImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tempImg.setImageBitmap(bitmap);
        hideLoading();
        hasPhoto = true;
    }

    /**
     * Writes to a new file on each call, named vin_photo plus the current epoch milliseconds plus
     * .png, and returns the String that BitmapCompressor.saveBitmap gives back.
     */
    public String saveBitmap(final Bitmap bitmap) {
        return (String) ThreadUtil.executeAndReturn(new Callable() {
            @Override
            public Object call() throws Exception {
                return saveInBackground();
            }

            public String saveInBackground() throws Exception {
                return BitmapCompressor.saveBitmap(bitmap, ApplicationUtil.getFilesFolder().getPath() + File.separator + "vin_photo" + System.currentTimeMillis() + ".png");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraContainer.releaseCamera();
        System.gc();
    }

    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Uses the same 2560:1920 derivation from the height as the numbered camera screen; a height
     * of 1920 gives 2560.
     */
    public int getScreenWidth() {
        int screenHeight = getScreenHeight();
        screenHeight=Math.round(screenHeight / (float) 1920 * (float) 2560 * 100) / 100;
        return screenHeight;
    }

    /**
     * Hides the loading indicator whenever the activity finishes, including after a refused
     * permission.
     */
    @Override
    public void finish() {
        hideLoading();
        super.finish();
    }

    /**
     * 清理cache
     */
    public void initCameraHelper() {
        // Cancels pending loads, then clears the cache, before a new bitmap is put into tempImg.
        ImageLoaderProvider.INSTANCE.getLoader().cancelLoading(this);
        ImageLoaderProvider.INSTANCE.getLoader().clearCache(this);
    }

    @Override
    @OnClick({R.id.re_camere, R.id.sure, R.id.back, R.id.camera, R.id.flash_light, R.id.album})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_camere:
                currentBitmap = null;
                resetCameraView();
                hasPhoto = false;
                break;
            case R.id.sure:
                Intent intent = new Intent();
                // Saves the bitmap on screen, whether captured or picked, returns its path, and
                // finishes right away.
                intent.putExtra("path", saveBitmap(currentBitmap));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.camera:
                // The flash is switched on only for the capture and closed again in
                // onBitmapTaken.
                if (flashOn) {
                    cameraContainer.flashOn();
                }
                cameraContainer.setPictureListener(this);
                // Disables the shutter so a second tap does nothing until the result arrives;
                // resetCameraView or a null bitmap re-enables it.
                findViewById(R.id.camera).setClickable(false);
                break;
            case R.id.flash_light:
                // Only toggles the stored state and the icon; the flash itself is switched in the
                // capture path.
                if (flashOn) {
                    findViewById(R.id.flash_light).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_photograph_flashlight_close));
                    flashOn = false;
                } else {
                    findViewById(R.id.flash_light).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_photograph_flashlight_open));
                    flashOn = true;
                }
                break;
            case R.id.album:
                // Opens a picker limited to one image. The chosen path goes to schedulePreview,
                // errors are printed, and delivery stops once the activity is destroyed.
                ResultRequest.with(this).startForResult(
                        Matisse.from(this)
                                .choose(MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(1)
                                .imageEngine(new ImageLoaderEngine())
                                .thumbnailScale(0.85f)
                                .createIntent()).map(VinCameraActivity::extractResults).map(VinCameraActivity::getFirstPath).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(this::schedulePreview, VinCameraActivity::printError);
                break;
            default:
                break;
        }
    }

    private static List extractResults(Intent intent) {
        return Matisse.obtainPathResult(intent);
    }

    /**
     * An empty list throws here, and RxJava passes that error to printError.
     */
    private static String getFirstPath(List list) {
        return (String) list.get(0);
    }

    /**
     * Shows the picked photo 100 ms later.
     */
    private void schedulePreview(String s) {
        new Handler().postDelayed(() -> this.showPhoto(s), 100);
    }

    /**
     * Unlike a capture, back and flash become invisible rather than gone, so they keep their
     * space, and the image is cropped to fill. The file is decoded into currentBitmap, so the
     * confirm button writes a new copy of it.
     */
    private void showPhoto(String path) {
        camera.setVisibility(View.GONE);
        sure.setVisibility(View.VISIBLE);
        back.setVisibility(View.INVISIBLE);
        flash.setVisibility(View.INVISIBLE);
        showPreviewView();
        initCameraHelper();
        tempImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        currentBitmap = FileUtils.decodeBitmap(new File(path));
        tempImg.setImageBitmap(currentBitmap);
        hideLoading();
        hasPhoto = true;
    }

    private static void printError(Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vin_camera;
    }

    @Override
    public void initData() {

    }

    /**
     * AutoSize adapts this screen to a 640 dp design width.
     */
    @Override
    public float getSizeInDp() {
        return 640;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}

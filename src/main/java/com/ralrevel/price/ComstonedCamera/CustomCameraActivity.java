/*
 * Runs a full-screen camera that takes numbered photos, one per index, and returns their file
 * paths. Intent extras set the start index, the limit and the single-shot, guide-image and
 * no-mosaic flags, and a refused camera permission finishes the activity. A shutter tap sets
 * capturing and registers this activity as picture listener. onBitmapTaken writes the bitmap to a
 * new file, stores its path under the current index in photoPaths and shows the preview. From
 * there the user can retake, move to the next index or enter mosaic mode, whose save overwrites
 * the photo file, and the finish button returns photoPaths.
 */
package com.ralrevel.price.ComstonedCamera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.price.R;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.component.MosaicView;
import com.ralrevel.price.util.ImageUtil;
import com.ralrevel.price.util.ThreadUtil;
import com.ralrevel.price.util.UIUtil;
import com.branerio.permission.PermissionCallback;
import com.branerio.permission.PermissionRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.concurrent.Callable;

import me.jessyan.autosize.internal.CustomAdapt;

public class CustomCameraActivity extends BottomActivity implements View.OnClickListener, CameraLayout.BitmapCallback, CustomAdapt {

    /**
     * Set on a shutter tap and cleared in onBitmapTaken; while it is true, the retake, shutter and
     * finish buttons ignore taps.
     */
    private boolean capturing = false;
    /**
     * True while the current index has a photo on screen; onResume uses it to choose between the
     * preview and the camera view.
     */
    private boolean hasPhoto = false;
    private boolean singleShot = false;
    private FrameLayout cameraFrame;
    private FrameLayout previewFrame;
    private CameraLayout cameraLayout;
    private ImageView indexImage, tempImage, shutterImage;
    private TextView nextButton, retakeButton, mosaicButton;
    /**
     * photoIndex is the slot the next photo is stored under; initTitleBar overwrites it from the
     * intent (default 0), so the initial 1 only stands when there is no intent.
     */
    private int maxIndex, photoIndex = 1;
    private String outputPath;
    /**
     * Last captured bitmap held in memory; enterMosaicMode paints on it.
     */
    private Bitmap currentBitmap;
    /**
     * File the current photo was written to; applyMosaic writes over this same file.
     */
    private String currentPath;
    private MosaicView mosaicView;
    private boolean completed;
    /**
     * Maps String.valueOf(index) to the photo path for that index and is returned as the "path"
     * extra; retaking an index removes its entry.
     */
    private Bundle photoPaths = new Bundle();
    private boolean navMode, noMosaic, mosaicMode;
    private DisplayImageOptions imageLoader;

    /**
     * Removes the base title bar and blackens the status bar before the layout is set.
     * initTitleBar runs before bindViews because bindViews shows the guide for the photoIndex and
     * navMode read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout.removeView(titleBar);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.black));
        setContentView(R.layout.layout_custom_camera);
        initTitleBar();
        bindViews();
        PermissionRequest.with(this, Manifest.permission.CAMERA).request(new PermissionCallback() {
            @Override
            public void permit() {
                cameraLayout.startCamera();
                currentBitmap = null;
                showCameraView();
                cameraLayout.releaseCamera();
            }

            @Override
            public void refuse(List<String> noPermissions) {
                CustomCameraActivity.this.finish();
            }
        });
    }

    /**
     * Caps the index at 7. No case in showIndexImage matches 7 or a negative index, so those leave
     * the guide image as it was; for example 9 becomes 7 and changes nothing.
     */
    private int clampIndex(int index) {
        if (index >= 7) {
            return 7;
        }
        return index;
    }

    @Override
    public void initView() {
    }

    public void initTitleBar() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing index extra gives 0.
        photoIndex = intent.getIntExtra("index", 0);
        outputPath = intent.getStringExtra("path");
        // A missing or zero maxindex throws IllegalStateException, so callers must pass a positive
        // limit.
        if (getIntent().getIntExtra("maxindex", 0) == 0) {
            throw new IllegalStateException("可选照片最大数不能为空");
        }
        maxIndex = getIntent().getIntExtra("maxindex", 0);
        // The flags are written only when the extra is true; since the fields start false, the
        // result equals a direct read.
        if (getIntent().getBooleanExtra("isSingle", false)) {
            singleShot = getIntent().getBooleanExtra("isSingle", false);
        }
        if (getIntent().getBooleanExtra("is_nav_mode", false)) {
            navMode = getIntent().getBooleanExtra("is_nav_mode", false);
        }
        noMosaic = getIntent().getBooleanExtra("no_mosaic", false);
    }

    public void bindViews() {
        cameraFrame = (FrameLayout) findViewById(R.id.fl_cl);
        nextButton = (TextView) findViewById(R.id.take_next);
        mosaicButton = (TextView) findViewById(R.id.add_mosaic);
        mosaicButton.setOnClickListener(this);
        retakeButton = (TextView) findViewById(R.id.re_camere);
        tempImage = (ImageView) findViewById(R.id.temp_img);
        indexImage = (ImageView) findViewById(R.id.index_img);
        shutterImage = (ImageView) findViewById(R.id.shutter_camera);
        previewFrame = (FrameLayout) findViewById(R.id.fr_pre);
        mosaicView = (MosaicView) findViewById(R.id.mosaic_View);
        mosaicView.setStrokeWidth(60.0F);
        // The mosaic view, the camera frame and the captured image view all get the same size: the
        // screen height, and the width that getScreenWidth derives from it.
        ViewGroup.LayoutParams params = mosaicView.getLayoutParams();
        params.width = getScreenWidth();
        params.height = getScreenHeight();
        mosaicView.setLayoutParams(params);
        findViewById(R.id.take_pickure_ll).setOnClickListener(this);
        findViewById(R.id.takepickure_finish).setOnClickListener(this);
        findViewById(R.id.re_camere).setOnClickListener(this);
        cameraLayout = (CameraLayout) findViewById(R.id.camera_container);
        showIndexImage(photoIndex);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(getScreenWidth(), getScreenHeight());
        cameraFrame.setLayoutParams(params2);
        ViewGroup.LayoutParams params3 = tempImage.getLayoutParams();
        params3.width = getScreenWidth();
        params3.height = getScreenHeight();
        tempImage.setLayoutParams(params3);
    }

    /**
     * In nav mode, clampIndex picks one guide drawable for each index from 1 to 6. The method
     * always ends by switching to the camera view.
     */
    public void showIndexImage(int index) {
        if (navMode) {
            indexImage.setVisibility(View.VISIBLE);
            switch (clampIndex(index)) {
                case 0:
                    indexImage.setVisibility(View.GONE);
                    break;
                case 1:
                    ImageLoaderProvider.INSTANCE.getLoader().loadResource(this, R.drawable.pic_left_photo_index, indexImage);
                    break;
                case 2:
                    ImageLoaderProvider.INSTANCE.getLoader().loadResource(this, R.drawable.pic_right_photo_index, indexImage);
                    break;
                case 3:
                    ImageLoaderProvider.INSTANCE.getLoader().loadResource(this, R.drawable.pic_side_photo_index, indexImage);
                    break;
                case 4:
                    ImageLoaderProvider.INSTANCE.getLoader().loadResource(this, R.drawable.pic_console_photo_index, indexImage);
                    break;
                case 5:
                    ImageLoaderProvider.INSTANCE.getLoader().loadResource(this, R.drawable.pic_chair_photo_index, indexImage);
                    break;
                case 6:
                    ImageLoaderProvider.INSTANCE.getLoader().loadResource(this, R.drawable.pic_engine_photo_index, indexImage);
                    break;
            }
        }
        showCameraView();
    }

    /**
     * A button's role depends on the mode: in mosaic mode the mosaic, retake and finish buttons
     * act as save, restore and back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first tap with a photo enters mosaic mode. The next tap, with mosaicMode set,
            // saves the painted bitmap and leaves the mode.
            case R.id.add_mosaic:
                if (mosaicMode || !hasPhoto) {
                    applyMosaic();
                    exitMosaicMode();
                } else {
                    enterMosaicMode();

                }
                break;

            case R.id.re_camere:
                // restore
                if (capturing) return;
                // In mosaic mode this button discards the strokes, since exitMosaicMode resets the
                // view without saving.
                if (mosaicMode) {
                    exitMosaicMode();
                } else if (hasPhoto) {
                    // Forgets the path for this index and deletes its file, so a retake at the
                    // same index starts clean; hasPhoto false lets the shutter work again.
                    showCameraView();
                    photoPaths.remove(String.valueOf(photoIndex));
                    ThreadUtil.executeAndReturn(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            BitmapCompressor.deletePhoto(currentPath);
                            return null;
                        }
                    });
                    hasPhoto = false;
                }
                break;
            case R.id.take_pickure_ll:
                if (capturing) return;
                // Without singleShot only one photo is taken; further shutter taps are ignored
                // until a retake.
                if (hasPhoto && !singleShot) return;
                if (hasPhoto && singleShot) {
                    // With singleShot the shutter moves to the next slot. Example: with maxIndex 3
                    // and a photo taken at photoIndex 3, the index becomes 4, which exceeds 3, so
                    // the index goes back to 3 and the limit dialog shows instead.
                    photoIndex++;
                    if (photoIndex <= maxIndex) {
                        hasPhoto = false;
                        showIndexImage(photoIndex);
                    } else {
                        photoIndex--;
                        UIUtil.showTextDialog("", "只能添加" + maxIndex + "张照片", true, "", "我知道了", this, new UIUtil.DialogLister() {
                            @Override
                            public void DoYesAction() {
                            }

                            @Override
                            public void DoNoAction() {
                            }
                        });
                        return;
                    }
                } else {
                    // capturing stays true until onBitmapTaken clears it, so the other buttons
                    // ignore taps in between.
                    capturing = true;
                    // The captured bitmap comes back through onBitmapTaken.
                    cameraLayout.setPictureListener(this);
                }
                break;
            case R.id.takepickure_finish:
                if (capturing) {
                    return;
                }
                if (mosaicMode) {
                    exitMosaicMode();
                } else {

                    // This runs only when the caller asked for an output path and this index has a
                    // photo: the file is loaded, written to outputPath, and then the source file
                    // is deleted.
                    if (outputPath != null && photoPaths.getString(String.valueOf(photoIndex)) != null) {
                        ImageUtil.getImageLoader(this).loadImage("file://" + photoPaths.getString(String.valueOf(photoIndex)), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                // The copy and delete are queued from inside the load callback;
                                // finish() below is reached without waiting for the load.
                                ThreadUtil.executeAndReturn(new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        return saveInBackground();
                                    }

                                    public String saveInBackground() throws Exception {
                                        BitmapCompressor.saveBitmap(loadedImage, outputPath);
                                        BitmapCompressor.deletePhoto(photoPaths.getString(String.valueOf(photoIndex)));
                                        return null;
                                    }
                                });
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }

                    // return all the photo paths
                    if (!photoPaths.isEmpty()) {
                        // With no photo recorded, setResult is never called, so the caller gets
                        // the default canceled result.
                        setResult(RESULT_OK, new Intent().putExtra("path", photoPaths));
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints on currentBitmap in memory, hides the preview frame and the shutter row, and relabels
     * the three buttons for the mosaic actions.
     */
    public void enterMosaicMode() {
        mosaicMode = true;
        mosaicView.setVisibility(View.VISIBLE);
        mosaicView.setSourceBitmap(currentBitmap);
        previewFrame.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.takepickure_finish)).setText("返回");
        ((TextView) findViewById(R.id.re_camere)).setText("恢复");
        ((TextView) findViewById(R.id.add_mosaic)).setText("保存");
        findViewById(R.id.take_pickure_ll).setVisibility(View.GONE);
    }

    /**
     * Restores the preview labels, and the shutter row stays only in single-shot mode. The loader
     * cache is cleared before currentPath is reloaded, so a file just overwritten by applyMosaic
     * is shown instead of a cached copy.
     */
    public void exitMosaicMode() {
        mosaicMode = false;
        mosaicView.reset();
        mosaicView.setVisibility(View.GONE);
        previewFrame.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.takepickure_finish)).setText("完成");
        ((TextView) findViewById(R.id.re_camere)).setText("重拍");
        ((TextView) findViewById(R.id.add_mosaic)).setText("马赛克");
        findViewById(R.id.take_pickure_ll).setVisibility(singleShot ? View.VISIBLE : View.GONE);
        refreshPreview();
        ImageLoaderProvider.INSTANCE.getLoader().load(this, currentPath, tempImage);
    }

    /**
     * Writes the mosaic result over currentPath; the dialog is dismissed as soon as saveBitmap
     * returns.
     */
    public void applyMosaic() {
        progressDialog.show();
        saveBitmap(mosaicView.getMosaicBitmap());
        progressDialog.dismiss();
    }

    /**
     * The camera is restarted on each resume because onPause releases it; hasPhoto decides whether
     * the preview or the live camera comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraLayout.startCamera();
        if (hasPhoto) {
            showPreview();
        } else {
            showCameraView();
        }
    }

    /**
     * Hides the captured image and the retake, mosaic and next buttons, shows the camera, guide
     * and shutter, and clears the old bitmap from tempImage.
     */
    public void showCameraView() {
        ((TextView) findViewById(R.id.takepickure_finish)).setText("返回");
        tempImage.setVisibility(View.GONE);
        mosaicButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);
        indexImage.setVisibility(View.VISIBLE);
        shutterImage.setVisibility(View.VISIBLE);
        cameraLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        tempImage.setImageBitmap(null);
        findViewById(R.id.take_pickure_ll).setVisibility(View.VISIBLE);
    }

    /**
     * The mosaic button appears only when no_mosaic was not set. In single-shot mode the next
     * button and the shutter row stay so another index can be shot; otherwise the shutter row is
     * hidden.
     */
    public void showPreview() {
        ((TextView) findViewById(R.id.takepickure_finish)).setText("完成");
        cameraLayout.setVisibility(View.GONE);
        tempImage.setVisibility(View.VISIBLE);
        if (!noMosaic) {
            mosaicButton.setVisibility(View.VISIBLE);
        }
        retakeButton.setVisibility(View.VISIBLE);
        indexImage.setVisibility(View.GONE);
        shutterImage.setVisibility(View.GONE);
        if (singleShot) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.take_pickure_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Releases the camera on each pause; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cameraLayout.releaseCamera();
        cameraLayout.setVisibility(View.GONE);
        indexImage.setVisibility(View.GONE);
    }

    /**
     * A null bitmap clears capturing and leaves the camera view as it is. Otherwise the order
     * matters: currentPath is created before saveBitmap, which reads it, and savePhotoPath then
     * stores it under photoIndex. hasPhoto and capturing change last, after the preview is loaded.
     */
    @Override
    public void onBitmapTaken(final Bitmap bitmap) {
        progressDialog.show();
        if (bitmap == null) {
            progressDialog.dismiss();
            capturing = false;
            return;
        }
        currentBitmap = bitmap;
        currentPath = BitmapCompressor.createFilePath(this);
        if (singleShot) {
            shutterImage.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.take_pickure_ll).setVisibility(View.GONE);
        }
        saveBitmap(bitmap);
        // The path is recorded under the current index once saveBitmap's write has finished.
        savePhotoPath();
        showPreview();
        // Clears the loader cache before the file at currentPath is loaded into tempImage.
        refreshPreview();
        tempImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderProvider.INSTANCE.getLoader().load(this, currentPath, tempImage);
        progressDialog.dismiss();
        hasPhoto = true;
        capturing = false;
    }

    /**
     * Runs the write off the calling thread and waits for it to finish. currentPath is read when
     * the task runs, not when it is queued.
     */
    public void saveBitmap(final Bitmap bitmap) {
        ThreadUtil.executeAndReturn(new Callable() {
            @Override
            public Object call() throws Exception {
                return saveInBackground();
            }

            public String saveInBackground() throws Exception {
                // onBitmapTaken and applyMosaic both save to currentPath, so a mosaic save
                // replaces the captured file instead of adding another.
                BitmapCompressor.saveBitmap(bitmap, currentPath);
                return null;
            }
        });
    }

    /**
     * Releases the camera again; System.gc only asks the VM for a collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraLayout.releaseCamera();
        System.gc();
    }

    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Derives the width from the height in a 2560:1920 ratio, rounds to hundredths and then
     * truncates by integer division. Example: a height of 1080 gives 1080 / 1920 * 2560 = 1440,
     * times 100 is 144000, and divided by 100 is 1440.
     */
    public int getScreenWidth() {
        int screenHeight = getScreenHeight();
        screenHeight=Math.round(screenHeight / (float) 1920 * (float) 2560 * 100) / 100;
        return screenHeight;
    }

    /**
     * Keys the path by photoIndex as a string, so storing at the same index again replaces the
     * earlier path; a null currentPath stores nothing.
     */
    public void savePhotoPath() {
        if (currentPath != null) {
            photoPaths.putString(String.valueOf(photoIndex), currentPath);
        }
    }

    /**
     * Dismisses the progress dialog whenever the activity finishes, including after a refused
     * permission.
     */
    @Override
    public void finish() {
        progressDialog.dismiss();
        super.finish();
    }

    /**
     * 清理cache
     */
    public void refreshPreview() {
        ImageLoaderProvider.INSTANCE.getLoader().clearCache(this);
        ImageLoaderProvider.INSTANCE.getLoader().cancelLoading(this);
    }


    @Override
    public void refreshData() {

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

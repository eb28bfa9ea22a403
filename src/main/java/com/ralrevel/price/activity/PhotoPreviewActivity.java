/*
 * Previews the photo named by the "path" extra and lets the user replace it by taking one with
 * CustomCameraActivity or picking one from the gallery; "sure" returns the replacement under
 * "photoPath". A camera photo arrives through onActivityResult with request code 1002, while a
 * gallery pick runs through ResultRequest, is compressed, and reaches onPhotoPicked. Both paths
 * end in loadImage, which refreshes the PhotoViewAttacher once the bitmap is ready.
 */
package com.ralrevel.price.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.privetor.imgloader.ImageLoader2;
import com.ralrevel.kotlin.help.ImageLoaderEngine;
import com.ralrevel.kotlin.help.LubanImageCompressor;
import com.ralrevel.matisse.Matisse;
import com.ralrevel.matisse.MimeType;
import com.ralrevel.price.ComstonedCamera.AlbumLoader;
import com.ralrevel.price.ComstonedCamera.CustomCameraActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.help.PopupHelper;
import com.ralrevel.price.modules.MVPActivity;
import com.branerio.permission.Permissions;
import com.branerio.result.ResultRequest;
import com.peldevia.utillibrary.StringUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends MVPActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @BindView(R.id.img)
    ImageView img;
    /**
     * Attached in initViews, before initData loads the first image into the same view.
     */
    PhotoViewAttacher photoViewer;
    /**
     * Set only by a replacement photo; the initial path is not stored here, so confirming without
     * replacing finishes without a result.
     */
    String photoPath;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("预览");

        photoViewer = new PhotoViewAttacher(img);
    }

    @Override
    public void initData() {
        String path = getIntent().getStringExtra("path");
        if (StringUtil.isEmpty(path)) {
            return;
        }
        loadImage(path);
    }

    void loadImage(String path) {
        if (!path.startsWith("file://") && (!path.startsWith("http"))) {
            path = "file://" + path;
        }

        ImageLoader2.INSTANCE.asBitmap(this).model(path)
                .listener(new com.privetor.imgloader.filter.Predicate<Bitmap>() {
                    @Override
                    public boolean test(Bitmap o) {
                        // Refreshes the attacher once the bitmap has loaded so zoom and pan match
                        // the new image.
                        photoViewer.update();
                        return false;
                    }

                    @Override
                    public boolean isAvailable() {
                        return false;
                    }
                }).loadInto(img);
    }

    @OnClick({R.id.change, R.id.sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                if (!StringUtil.isEmpty(photoPath)) {
                    setResult(RESULT_OK, new Intent().putExtra("photoPath", photoPath));
                }
                finish();
                break;
            case R.id.change:
                PopupHelper.createCameraPopup(context, (type) -> onSourceSelected(type)).
                        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    private void onSourceSelected(String type) {
        // Type "0" opens the camera; any other value opens the gallery after storage permissions
        // are granted.
        if (type.equals("0")) {
            //拍照
            Intent intent = new Intent();
            intent.putExtra("maxindex", 1);
            intent.putExtra("index", 0);
            intent.putExtra("is_nav_mode", true);
            intent.putExtra("no_mosaic", true);
            intent.setClass(this, CustomCameraActivity.class);
            startActivityForResult(intent, 1002);
        } else {
            //打开图册
            Permissions.with(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).
                    prepare().
                    ask(() -> {
                        pickPhotos();
                    }, null);
        }
    }


    /**
     * Allows one image, maps the result to its path list, compresses the first path, and drops the
     * subscription when the activity is destroyed.
     */
    private void pickPhotos() {
        ResultRequest.with(this).
                startForResult(Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(1)
                        .imageEngine(new ImageLoaderEngine())
                        .thumbnailScale(0.85f)
                        .createIntent()).
                map(PhotoPreviewActivity::getSelectedPhotos).
                map(this::getFirstPhotoPath).
                compose(bindUntilEvent(ActivityEvent.DESTROY)).
                subscribe(this::onPhotoPicked,
                        PhotoPreviewActivity::logError);
    }


    private static List<String> getSelectedPhotos(Intent data) {
        return Matisse.obtainPathResult(data);
    }

    /**
     * A compression failure returns "", which onPhotoPicked ignores, keeping the current photo.
     */
    private String getFirstPhotoPath(List<String> photos) {
        try {
            return LubanImageCompressor.INSTANCE.compressImage(this, photos.get(0), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void onPhotoPicked(String path) {
        if (!StringUtil.isEmpty(path)) {
            photoPath = path;
            loadImage(photoPath);
        }
        // AlbumLoader's shared path and info lists are cleared after every pick, whether or not a
        // path came back.
        AlbumLoader.getInstance(getApplicationContext()).getPhotoPaths().clear();
        AlbumLoader.getInstance(getApplicationContext()).getPhotoInfos().clear();
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        if (resultCode != RESULT_OK) {//-1成功
            return;
        }
        if (requestCode == 1002) {//拍照返回
            // The camera returns a bundle under "path" whose key "0" holds the photo path.
            photoPath = data.getExtras().getBundle("path").getString("0");
            if (StringUtil.isEmpty(photoPath)) {
                return;
            }
            loadImage(photoPath);
        }
    }
}

package com.ralrevel.price.ComstonedCamera;

import android.hardware.Camera;

/** A camera view that takes a picture: the raw JPEG goes to pictureCallback, the decoded bitmap to bitmapCallback. */
public interface PictureTaker {
    void takePicture(Camera.PictureCallback pictureCallback, CameraLayout.BitmapCallback bitmapCallback);
}

package com.ralrevel.price.ComstonedCamera;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The app-wide album selection: the chosen photos' paths and infos, kept until cleared. */
public class AlbumLoader {
    private static AlbumLoader instance;
    private final List<String> photoPaths = new ArrayList<>();
    private final List<Object> photoInfos = new ArrayList<>();

    public static synchronized AlbumLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumLoader();
        }
        return instance;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    public List<Object> getPhotoInfos() {
        return photoInfos;
    }
}

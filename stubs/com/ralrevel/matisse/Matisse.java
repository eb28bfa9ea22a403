// Stand-in for the Matisse image picker: builds a system image-pick intent and reads the chosen paths back.
package com.ralrevel.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.ralrevel.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** Result extra holding the chosen files' paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "path";

    private final Context context;

    private Matisse(Context context) {
        this.context = context;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.requireContext());
    }

    public Builder choose(Set<MimeType> types) {
        return new Builder(types);
    }

    public Builder a(Set<MimeType> types) {
        return choose(types);
    }

    /** Paths of the chosen files: the result's path list, else the path of its single data uri. */
    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (data == null) return paths;
        ArrayList<String> list = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        if (list != null) return list;
        Uri uri = data.getData();
        if (uri != null) paths.add("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        return paths;
    }

    public static List<String> b(Intent data) {
        return obtainPathResult(data);
    }

    public static List<String> getResultPaths(Intent data) {
        return obtainPathResult(data);
    }

    public static List<String> getSelectedPaths(Intent data) {
        return obtainPathResult(data);
    }

    public final class Builder {
        private final Set<MimeType> types;
        private int maxSelectable = 1;

        Builder(Set<MimeType> types) {
            this.types = types;
        }

        public Builder countable(boolean countable) {
            return this;
        }

        public Builder a(boolean countable) {
            return countable(countable);
        }

        public Builder maxSelectable(int max) {
            maxSelectable = max;
            return this;
        }

        public Builder b(int max) {
            return maxSelectable(max);
        }

        public Builder imageEngine(ImageEngine engine) {
            return this;
        }

        public Builder a(ImageEngine engine) {
            return imageEngine(engine);
        }

        public Builder thumbnailScale(float scale) {
            return this;
        }

        /** The pick intent: the system picker for the chosen image types. */
        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            ArrayList<String> mimes = new ArrayList<>();
            for (MimeType t : types) mimes.add(t.type);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
            return intent;
        }

        public Intent a() {
            return createIntent();
        }

        public Intent build() {
            return createIntent();
        }

        public Intent buildIntent() {
            return createIntent();
        }

        public Intent intent() {
            return createIntent();
        }

        public Intent request() {
            return createIntent();
        }
    }
}

// Stand-in for AndroidAutoSize 1.2.1 (me.jessyan.autosize.AutoSize): scales each activity's density to the design width.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSize {
    private static boolean initialized;

    private AutoSize() {
    }

    /** Design width from the manifest meta-data "design_width_in_dp" (0 when absent). */
    private static int designWidth(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? 0 : meta.getInt("design_width_in_dp", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        if (sizeInDp <= 0) return;
        DisplayMetrics system = activity.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float base = isBaseOnWidth ? system.widthPixels : system.heightPixels;
        float density = base / sizeInDp;
        dm.scaledDensity = density * (system.scaledDensity / system.density);
        dm.density = density;
        dm.densityDpi = (int) (density * 160);
    }

    public static void initCompatMultiProcess(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (initialized || app == null) return;
        initialized = true;
        final int width = designWidth(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof CustomAdapt) {
                    CustomAdapt adapt = (CustomAdapt) activity;
                    autoConvertDensity(activity, adapt.getSizeInDp(), adapt.isBaseOnWidth());
                } else {
                    autoConvertDensity(activity, width, true);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

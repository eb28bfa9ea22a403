/*
 * Gets a single location fix and turns it into the app's current city. The constructor configures
 * a high-accuracy client that returns GCJ-02 coordinates with addresses and registers
 * MyLocationListener. start either asks for location permissions first or starts the client
 * directly. Each result callback records the matched city and the coordinates, notifies the
 * GetLocListener, and stops the client, so another start call is needed for a new fix.
 * isLocationEnable requires both the system location switch and the app's two location
 * permissions.
 */
package com.ralrevel.price.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.price.R;
import com.ralrevel.price.data.City;
import com.ralrevel.price.data.DataLoader;
import com.branerio.permission.PermissionResultCallback;
import com.branerio.permission.Permissions;

import java.util.List;

public class LocationUtil {
    /**
     * The application context is kept instead of the passed one, so the long-lived client and
     * listener do not keep an Activity alive.
     */
    private Context applicationContext;
    private LocationClient mLocationClient;
    private GetLocListener listener;
    private LocationUtil mInstance;

    public void setGetLocListener(GetLocListener listener) {
        this.listener = listener;
    }

    public LocationUtil(Context context) {
        this.applicationContext = context.getApplicationContext();
        mLocationClient = new LocationClient(applicationContext);
        LocationClientOption opion = new LocationClientOption();
        opion.setOpenGps(true);
        opion.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        opion.setCoorType("gcj02");
        // A 5-second scan span asks for repeated fixes, but the listener stops the client after
        // the first callback.
        opion.setScanSpan(5 * 1000);
        opion.setIsNeedAddress(true);
        opion.setProdName(applicationContext.getString(R.string.app_name));

        mLocationClient.setLocOption(opion);
        mLocationClient.registerLocationListener(new MyLocationListener());
    }

    /**
     * If the permission request is refused, the listener gets onLocFail and the client is not
     * started.
     */
    public void start(final Activity activity) {
        Permissions.with(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).ask(new PermissionResultCallback() {
            @Override
            public void permit() {
                if (mLocationClient != null)
                    mLocationClient.start();
            }

            @Override
            public void refuse(List<String> refuseList) {
                if (listener != null) {
                    listener.onLocFail();
                }
            }
        });
    }

    /**
     * Starts the client without any permission request.
     */
    public void start() {
        mLocationClient.start();
    }

    private static boolean isSystemLocationEnable(final Context cxt) {
        // From KitKat on, the LOCATION_MODE setting decides, and a missing setting counts as off.
        // Earlier versions treat any non-empty allowed-providers string as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(cxt.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static boolean isLocationEnable(final Context context) {
        return isSystemLocationEnable(context) && isAppLocationEnable(context);
    }

    private static boolean isAppLocationEnable(final Context cxt) {
        // Both the fine and the coarse permission must be granted for a true result.
        boolean ret = (cxt.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, cxt.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        ret &= (cxt.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, cxt.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        return ret;
    }

    public interface GetLocListener {
        void onLocGet(@org.jetbrains.annotations.NotNull BDLocation bdLocation, @org.jetbrains.annotations.NotNull City loc);

        void onLocFail();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location, or a city that Util.checkNULL flags, reports failure. The client is
            // stopped on every path.
            if (location != null) {
                String bdCity = location.getCity();
                if (!Util.checkNULL(bdCity)) {
                    String longitude = String.valueOf(location.getLongitude());
                    String latitude = String.valueOf(location.getLatitude());
                    // The last character of the city name is dropped before lookup, e.g. a
                    // three-character name becomes two. Only the one name compared here keeps its
                    // full text.
                    if (!"吉林市".equals(bdCity)) {
                        bdCity = bdCity.substring(0, bdCity.length() - 1);
                    }
                    City city = CityHelp.INSTANCE.findCityByName(bdCity);
                    CityHelp.INSTANCE.setLocationCity(applicationContext, city);
                    DataLoader.setLocation(longitude, latitude);

                    // The coordinates are also saved as decimal strings under "longitude" and
                    // "latitude", in addition to being passed to DataLoader.
                    SharedUtil.putString(applicationContext, "longitude", longitude);
                    SharedUtil.putString(applicationContext, "latitude", latitude);

                    if (listener != null)
                        listener.onLocGet(location, city);
                } else {
                    if (listener != null)
                        listener.onLocFail();
                }
            } else {
                if (listener != null) {
                    listener.onLocFail();
                }
            }
            mLocationClient.stop();
        }
    }
}

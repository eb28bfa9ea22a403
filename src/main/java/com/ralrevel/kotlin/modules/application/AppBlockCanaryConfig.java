/*
 * Supplies settings to BlockCanary by overriding its context methods, most of which return
 * constants. a() builds a string from the installed package's versionCode and versionName. h() and
 * g() each append one package prefix to the list returned by super.h().
 */
package com.ralrevel.kotlin.modules.application;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.github.moduth.blockcanary.BlockCanaryContext;

import java.util.List;

public class AppBlockCanaryConfig extends BlockCanaryContext {
    private static final String logTag = "AppContext";

    // Qualifier: versionCode_versionName_YYB
    @Override
    public String a() {
        // Stays empty when the lookup throws, so on failure the method returns an empty string
        // rather than null.
        String qualifier = "";
        try {
            // Reads the static DingjiaApplication.application, so that field must be assigned
            // before this runs.
            PackageInfo info = DingjiaApplication.application.getPackageManager().getPackageInfo(
                    DingjiaApplication.application.getPackageName(), 0);
            int versionCode = info.versionCode;
            String versionName = info.versionName;
            // For versionCode 12 and versionName "1.2", this yields "12_1.2_YYB".
            qualifier += versionCode + "_" + versionName + "_YYB";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "provideQualifier exception", e);
        }
        return qualifier;
    }

    @Override
    public List<String> g() {
        // This starts from super.h(), not super.g(). The result therefore holds that base list
        // plus "com.ralrevel", but not "com.whitelist".
        List<String> list = super.h();
        list.add("com.ralrevel");
        return list;
    }

    @Override
    public List<String> h() {
        // Appends to whatever list super.h() returns, so that list must be mutable.
        List<String> list = super.h();
        list.add("com.whitelist");
        return list;
    }

    @Override
    public String b() {
        return "0";
    }

    @Override
    public boolean f() {
        return false;
    }

    @Override
    public String c() {
        return "wifi";
    }

    @Override
    public int d() {
        return 9999;
    }

    @Override
    public int e() {
        return 500;
    }

    @Override
    public boolean i() {
        return true;
    }
}

package com.ralrevel.price.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.modules.MVPActivity;

/**
 * "About us" from the mine tab: the app's name and the installed version.
 */
public class AboutUsActivity extends MVPActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText(getString(R.string.about_us_title));
        TextView tvVersion = findViewById(R.id.tv_about_version);
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        tvVersion.setText(getString(R.string.about_us_version, versionName));
    }

    @Override
    public void initData() {
    }
}

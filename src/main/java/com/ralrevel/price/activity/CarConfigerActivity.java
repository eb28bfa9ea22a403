/*
 * Hosts one CarConfigureFragmnt in the parent container, tagged with its class name and given a
 * flag argument set to true.
 */
package com.ralrevel.price.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.ralrevel.price.R;
import com.ralrevel.price.fragment.CarConfigureFragmnt;
import com.peldevia.viewlibrary.Activity.BaseActivity;

public class CarConfigerActivity extends BaseActivity {

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("车辆配置");
        // If the fragment manager already holds the tagged fragment, as after recreation, no
        // second copy is added.
        if (getSupportFragmentManager().findFragmentByTag(CarConfigureFragmnt.class.getName()) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        CarConfigureFragmnt fragment = new CarConfigureFragmnt();
        Bundle args = new Bundle();
        args.putBoolean("flag", true);
        fragment.setArguments(args);
        transaction.add(R.id.parent, fragment, CarConfigureFragmnt.class.getName());
        // Lets the add go through even after state was saved, at the cost of this change not being
        // part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_configer_layout;
    }
}

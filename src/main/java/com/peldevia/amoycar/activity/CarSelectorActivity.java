/*
 * Hosts CarSelectorFragment for brand and model selection, replacing the base title bar with its
 * own back and search icons. The launch extras enableNoLimit, forceDeleteNoLimit, selfSupport and
 * carSelectLevel are copied into the fragment's arguments, and the activity registers itself as
 * the fragment's callback. When the fragment calls setModel, each map entry becomes a result extra
 * and the activity finishes. A search result is instead handed back to the fragment through
 * restoreSelection. Back presses go to the fragment first.
 */
package com.peldevia.amoycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldevia.amoycar.R;
import com.peldevia.amoycar.carselect.CarSelectCallback;
import com.peldevia.amoycar.fragment.CarSelectorFragment;
import com.peldevia.viewlibrary.Activity.BaseActivity;

import java.io.Serializable;
import java.util.Map;

/**
 * 选取车型(品牌列表)
 */
public class CarSelectorActivity extends BaseActivity implements View.OnClickListener,CarSelectCallback {

    /**
     * Used only to forward to the search page.
     */
    private String category;

    private CarSelectorFragment selectorFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_selector_layout;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The layout supplies its own title and the icon1 and icon2 views, so the base title bar
        // is removed.
        rootLayout.removeView(titleBar);
        TextView title = (TextView) findViewById(R.id.title);
        ImageView leftIcon = (ImageView) findViewById(R.id.icon1);
        title.setText(R.string.brand_title);
        leftIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_back));
        leftIcon.setOnClickListener(this);
        ImageView rightIcon = (ImageView) findViewById(R.id.icon2);
        rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_white));
        rightIcon.setOnClickListener(this);

        Intent intent = getIntent();
        boolean needNoLimit = intent.getBooleanExtra("enableNoLimit", false);
        boolean forceDeleteNoLimit = intent.getBooleanExtra("forceDeleteNoLimit", false);
        category = intent.getStringExtra("category");
        //车型选择逻辑处理
        selectorFragment = new CarSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableNoLimit", needNoLimit);
        bundle.putBoolean("forceDeleteNoLimit", forceDeleteNoLimit);
        bundle.putBoolean("selfSupport", getIntent().getBooleanExtra("selfSupport", false));
        bundle.putInt("carSelectLevel", intent.getIntExtra("carSelectLevel", 0));
        selectorFragment.setArguments(bundle);
        // The listener is set before the commit, so the fragment already has it when it is
        // attached.
        selectorFragment.setModelSelectListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_car_selector, selectorFragment);
        ft.commit();
    }

    @Override
    public void initData() {

    }

    /**
     * 点左侧ICON直接关闭页面
     * 点右侧ICON进入搜索页面
     * @param v
     */
    @Override
    public void onClick(View v){
        if(v.getId()==R.id.icon1){
            finish();
        }else if(v.getId()==R.id.icon2){
            Intent it = new Intent(this, SearchActivity.class);
            it.putExtra("category", category);
            it.putExtra("fromCarSelector", true);
            // Request code 2000 is the one onActivityResult handles.
            startActivityForResult(it, 2000);     //进入搜索页面
        }
    }

    /**
     * 车型选择洗成后返回设置车型的逻辑
     * @param specMap： 最终确认的车型Map
     */
    @Override
    public void setModel(Map<String, Serializable> specMap) {
        Intent intent = new Intent();
        // Each map key becomes an extra of the same name, so the caller reads the selection by
        // those keys.
        for (String key : specMap.keySet()) intent.putExtra(key, specMap.get(key));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setPriceRange(String priceRange) {

    }

    @Override
    public void prepareCarSelect() {

    }

    @Override
    public void afterCarSelect() {

    }

    @Override
    public void closeModelSelector() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled or failed search leaves the current selection untouched.
        if(resultCode != RESULT_OK) return;
        switch (requestCode){
            case 2000:
                // The search page returns its selection map under "CarSearchMapKey".
                Map selectedCarMap = (Map) data.getSerializableExtra("CarSearchMapKey");
                selectorFragment.restoreSelection(selectedCarMap);
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the back press, so the activity stays open.
        if (selectorFragment.handleBackPress()) return;
        super.onBackPressed();
    }
}

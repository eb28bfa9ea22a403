/*
 * Shows dealer quotes for one car model in one city, both read from the intent. onCreate reads the
 * extras, sets the title and back button, finds the list view and then posts model and city to the
 * dealer-list endpoint; when the reply's status is true its data is parsed into price entries and
 * shown through a fresh adapter, otherwise the server message or a network-failure toast appears.
 * The list view must be found before loadShopList, since the callback sets its adapter.
 */
package com.ralrevel.price.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.adapter.CommonAdapter;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.data.NewCarPriceInfo;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.google.gson.reflect.TypeToken;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCarPriceMoreActivity extends BottomActivity {

    /**
     * Holds this activity so anonymous callbacks and the adapter can use it as their context.
     */
    public Activity activity;

    /**
     * 车型
     */
    public String modelName;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        activity = this;
        readIntent();
        initTitle();
        initTitleBar();
        loadShopList();
    }

    /**
     * 城市
     */
    public String cityName;

    /**
     * Extras are read under the keys MODLE and CITY exactly as spelled; a caller using other keys
     * leaves the fields null.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            modelName = intent.getStringExtra("MODLE");
            cityName = intent.getStringExtra("CITY");
        }
    }


    private void initTitle() {
        titleBar.setTitle("更多新车报价");

        // The title bar's left button runs the same path as the system back key.
        titleBar.getLeftButton().setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Only looks up the list view; onCreate calls it before loadShopList so listView is set when
     * the reply arrives.
     */
    public void initTitleBar() {
        listView = findViewById(R.id.new_car_list);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    /**
     * 获取商家列表
     */
    public void loadShopList() {
        // Both values are required; if either is empty no request is sent, no dialog appears and
        // the list stays without an adapter.
        if (Util.isEmpty(modelName) || Util.isEmpty(cityName)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("model", modelName);
        params.put("city", cityName);
        // Shown just before the post and dismissed first in both callbacks, so it closes on either
        // outcome.
        progressDialog.show();
        HttpUtil.post("demo/evaluate/getNewCarShopList", params, new ResultCallBack() {
            @Override
            public void onSuccess(String url, String jsonData) {
                progressDialog.dismiss();
                BaseModel baseModel = new BaseModel(jsonData);
                // A false status is a rejection carried in a successful reply; its message is
                // shown and the list is left untouched.
                if (baseModel.status) {
                    // The anonymous TypeToken keeps the List<NewCarPriceInfo> element type at
                    // runtime, so Gson builds NewCarPriceInfo objects instead of maps.
                    List<NewCarPriceInfo> tmpList = JsonUtils.fromJsonList(baseModel.data.toString(), new TypeToken<List<NewCarPriceInfo>>() {
                    });
                    showShops(tmpList);
                } else {
                    UIUtil.toastShort(activity, baseModel.msg);
                }
            }

            @Override
            public void onFailure(int stateCode, String errorMsg, Throwable throwable, ProxyInfo proxyInfo) {
                progressDialog.dismiss();
                UIUtil.toastShort(activity, "网络操作失败");
            }
        });
    }

    /**
     * 显示商家
     */
    public void showShops(List<NewCarPriceInfo> list) {
        // Each call replaces the adapter with one over the given list, using newcar_price_layout
        // for rows.
        listView.setAdapter(new CommonAdapter<NewCarPriceInfo>(activity, list,
                R.layout.newcar_price_layout) {

            // Fills each row with the dealer name, the price with a 万 suffix (a price of 12.5
            // shows as 12.5万) and the dealer address.
            @Override
            public void bindViewAndData(CommonViewHolder viewHolder, int position,
                                        NewCarPriceInfo item) {
                ((TextView) viewHolder.findView(R.id.tv_shop_name)).setText(item
                        .getDealer_name());
                ((TextView) viewHolder.findView(R.id.new_price)).setText(item
                        .getPrice()
                        + "万");
                ((TextView) viewHolder.findView(2131298391)).setText(item
                        .getDealer_address());
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}

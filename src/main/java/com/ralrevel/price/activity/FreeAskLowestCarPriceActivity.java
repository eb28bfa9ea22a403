/*
 * Lists 4S dealer quotes for a car model in a city. initViews reads the "modelId" and "city"
 * extras and sets up the list with refresh and load-more both off. initData posts one request for
 * the shop list, whose result fills the list or puts it in its error state. The activity is also
 * the item converter, drawing each shop's name, price and address.
 */
package com.ralrevel.price.activity;

import android.os.Bundle;

import butterknife.BindView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.Shop4sBean;
import com.google.gson.reflect.TypeToken;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.viewlibrary.Activity.BaseActivity;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FreeAskLowestCarPriceActivity extends BaseActivity implements ItemConverter{
    @BindView(R.id.mLayout)
    RefreshLayout mLayout;
    /**
     * Stays an empty string when the "modelId" extra is absent, so the model parameter is never
     * null.
     */
    private String modelId = "";
    String city;

    @Override
    public int getLayoutId() {
        return R.layout.activity_require_low_price;
    }

    @Override
    public void convert(ViewHelper helper, Object item) {
        // Items are cast, so the adapter must hold only Shop4sBean objects, which onShopListLoaded
        // supplies.
        bindShop(helper,(Shop4sBean) item);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("4S店报价");
        if(getIntent().getStringExtra("modelId") != null){
            modelId = getIntent().getStringExtra("modelId");
        }
        city = getIntent().getStringExtra("city");
        mLayout.setAdapter(new ListViewAdapter(context).setLayoutId(R.layout.item_ask_low_price_4s).setConverter(this))
                .setEmptyTitle("暂无4S店报价记录")
                .setEmptyImage(R.drawable.img_no_quote)
                .setRefreshEnabled(false)
                .setLoadMoreEnabled(false);
    }

    public void bindShop(ViewHelper helper, Shop4sBean item){
        helper.setText(R.id.shopName,item.getDealer_name());
        // The price gets the 万 unit suffix, e.g. 12.5 shows as "12.5万".
        helper.setText(R.id.price,item.getPrice()+"万");
        helper.setText(R.id.location,item.getDealer_address());
    }

    @Override
    public void initData() {
        new HttpUtil.Builder("util/sale_shop/online_shop_list")
                .Version()
                .Params("model",modelId)
                .Params("city",city)
                .Success(this::onShopListLoaded)
                .Error(this::onShopListError)
                .post();
    }

    private void onShopListLoaded(String response){
        // A missing status counts as success, and a null parse becomes an empty list so setData
        // never gets null.
        if(JsonUtils.getBooleanDefaultTrue(response,"status")){
            ArrayList<Shop4sBean> shops =  JsonUtils.fromJsonList(response,new TypeToken<List<Shop4sBean>>(){});
            if(shops == null){
                shops = new ArrayList<>();
            }
            mLayout.setData(shops);
        }else {
            mLayout.onRequestError();
        }

    }
    private void onShopListError(Object[] params){
        mLayout.onRequestError();
    }
}

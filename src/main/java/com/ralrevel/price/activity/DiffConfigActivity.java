/*
 * Shows a report's configuration differences in a list with pull-to-refresh. initViews reads the
 * "top_data", "report_id" and "mode_id" extras, gives them and a shared list to DiffConfigAdapter
 * and starts the spinner. initData, also run on each pull, fetches the differences for the report
 * and refills that list in place. openCarConfig builds a CarConfigEvent from the "mkp_info" extra
 * and opens CarConfigerActivity with it.
 */
package com.ralrevel.price.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.ralrevel.price.R;
import com.ralrevel.price.adapter.DiffConfigAdapter;
import com.ralrevel.price.data.CarConfigEvent;
import com.ralrevel.price.data.DiffConfigNormalInfo;
import com.ralrevel.price.data.DiffConfigTopInfo;
import com.ralrevel.price.data.price.MakePriceInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiffConfigActivity extends BaseActivity{


    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    private DiffConfigTopInfo topInfo;
    private String reportId;
    private String modeId;
    private DiffConfigAdapter adapter;


    /**
     * The same list object the adapter holds, so it is cleared and refilled rather than replaced;
     * a new list would leave the adapter showing old rows.
     */
    private List<DiffConfigNormalInfo> normalInfos;

    @Override
    public int getLayoutId() {
        return R.layout.activity_diff_config;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("差异化配置");
        Serializable serializable = getIntent().getSerializableExtra("top_data");
        reportId = getIntent().getStringExtra("report_id");
        modeId = getIntent().getStringExtra("mode_id");
        // topInfo stays null unless the extra is a DiffConfigTopInfo.
        if(serializable != null && serializable instanceof DiffConfigTopInfo){
            topInfo = (DiffConfigTopInfo) serializable;
        }
        mSwipeRefresh.setColorSchemeResources(R.color.red_ff2500);
        mSwipeRefresh.setOnRefreshListener(this::reload);
        // The spinner runs until initData's callback stops it, on success or on failure.
        mSwipeRefresh.setRefreshing(true);
        normalInfos = new ArrayList<>();
        adapter = new DiffConfigAdapter(this,topInfo,modeId,normalInfos);
        mListView.setAdapter(adapter);

    }

    private void reload() {
        initData();
    }

    @Override
    public void initData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("report_id",reportId);

        HttpUtil.get("demo/evaluate/getModelParamDiff",map, new ResultCallBack() {
            @Override
            public void onSuccess(String tag, String responseString) {
                mSwipeRefresh.setRefreshing(false);
                BaseModel model = new BaseModel(responseString);
                // When status is false the list is left as it was; only the spinner stops.
                if(model.status){
                    normalInfos.clear();
                    Gson gson = new Gson();
                    normalInfos.addAll(gson.fromJson(model.data,new TypeToken<List<DiffConfigNormalInfo>>(){}.getType()));
                    // Both branches redraw, so an empty response also clears earlier rows; that
                    // case adds a toast that there are no more differences.
                    if(normalInfos.size()>0){
                        adapter.notifyDataSetChanged();
                    }else {
                        adapter.notifyDataSetChanged();
                        ToastUtil2.showToast(context,"没有更多差异化配置");
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, String tag, Throwable e, ProxyInfo proxy) {
                mSwipeRefresh.setRefreshing(false);
                ToastUtil2.showToast(context,"网络开小差了，请检查网络！");
            }
        });
    }

    public void openCarConfig(String modeId) {
        MakePriceInfo info = (MakePriceInfo) getIntent().getSerializableExtra("mkp_info");
        StringBuilder buff = new StringBuilder();
        buff.append(info.getReg_year()).append("-");
        // Pads a one-digit month, e.g. year 2018 and month "5" give "2018-05".
        if(info.getReg_month().length() < 2){
            buff.append("0").append(info.getReg_month());
        }else {
            buff.append(info.getReg_month());
        }
        CarConfigEvent event = new CarConfigEvent(modeId,info.getMile(),
                buff.toString(),info.getCity_name(),info.getColor(),info.getMake_date());
        startActivity(new Intent(this,CarConfigerActivity.class).putExtra("config",event));

    }
}

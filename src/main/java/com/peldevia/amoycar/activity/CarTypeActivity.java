/*
 * Lets the user pick one or more vehicle levels from a list fetched from the server, and returns
 * the choice to the caller. initData requests the level list and parses it into TwoInfo items kept
 * in SharedCache.priceTwoList. CarTypeHandler hands that list to the main thread, which prepends a
 * "不限级别" row and checks the rows named in the "select" extra. Each TwoInfo's other field holds
 * "check" or "no_check": the adapter reads it for styling, the click listener rewrites it, and
 * buildSelection joins the checked rows into one TwoInfo. finishWithResult returns that under
 * "info", either from the bottom button or, in single mode, on the first tap.
 */
package com.peldevia.amoycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.amoycar.R;
import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.data.TwoInfo;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车系等级
 */
public class CarTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 错误消息
     */
    private static final int MSG_ERROR = 0;
    /**
     * 数据加载完成消息
     */
    private static final int MSG_LOADED = 5;

    /**
     * CarTypeHandler holds the activity only weakly, so a message still queued after the activity
     * is gone finds a null reference and is dropped.
     */
    private Handler handler =new CarTypeHandler(this);

    private ListView listView;
    /**
     * Read from the "single" extra in initViews; when true the bottom button is hidden and a tap
     * on any row finishes with that row alone.
     */
    private boolean single = false;//true表示只能单选
    /**
     * Previous selection from the "select" extra, in buildSelection's format; its comma-separated
     * attach ids decide which rows start checked when the list arrives.
     */
    private TwoInfo selected;

    /**
     * Backing list of the ListView adapter; empty until MSG_LOADED, after which index 0 is the
     * "不限级别" row that the click rules treat specially.
     */
    private final List<TwoInfo> carTypes =new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_car_level_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("选择车辆级别");
        single = getIntent().getBooleanExtra("single", false);
        if (single) {
            findViewById(R.id.bottom).setVisibility(View.GONE);
        }
        findViewById(R.id.bottom).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        selected = (TwoInfo) getIntent().getSerializableExtra("select");
        // A missing or blank prior selection becomes "不限级别" with no ids, so the loaded list starts
        // with only that row checked.
        if (selected == null || CommonUtil.isBlank(selected.getMain())) {
            selected = new TwoInfo();
            selected.setMain("不限级别");
            selected.setAttach("");
        }
        listView.setAdapter(new ListViewAdapter(this, carTypes, R.layout.new_car_type_item)
                .setConverter(new ItemConverter() {
                    @Override
                    public void convert(ViewHelper helper, Object item) {
                        TwoInfo info = (TwoInfo) item;
                        bindItem(helper, info);
                    }

                    public void bindItem(ViewHelper helper, TwoInfo info) {
                        ImageView image = (ImageView) (helper.findView(R.id.image));
                        TextView name = (TextView) (helper.findView(R.id.tv_car_type));
                        // Rows flagged "check" show the tick image and a blue name; all others
                        // hide the image but keep its space, because INVISIBLE is used rather than
                        // GONE.
                        if ("check".equals(info.getOther())) {
                            image.setVisibility(View.VISIBLE);
                            name.setTextColor(getResources().getColor(R.color.blue_2a8cff));
                        } else {
                            image.setVisibility(View.INVISIBLE);
                            name.setTextColor(0xff333333);
                        }
                        name.setText(info.getMain());
                    }
                })
        );


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Multi-select rules: "不限级别" and specific levels exclude each other. Example: with
                // A and B checked, tapping A leaves B checked; tapping B then leaves no ids, so
                // index 0 is checked again. Tapping an already checked "不限级别" changes nothing.
                if ("check".equals(carTypes.get(position).getOther())) {
                    if (!"不限级别".equals(carTypes.get(position).getMain())) {
                        carTypes.get(position).setOther("no_check");
                        // buildSelection runs after the uncheck, so it sees the state with this
                        // row already cleared.
                        if (!CommonUtil.isValidString(buildSelection().getAttach())) {
                            carTypes.get(0).setOther("check");
                        }
                    }
                } else {
                    carTypes.get(position).setOther("check");

                    if (("不限级别".equals(carTypes.get(position).getMain()))) {
                        for (int i = 1; i < carTypes.size(); i++) {
                            carTypes.get(i).setOther("no_check");
                        }
                    } else {
                        carTypes.get(0).setOther("no_check");
                    }
                }

                // Single mode overrides whatever the rules above set: only the tapped row stays
                // checked and the result is returned at once.
                if (single) {
                    for (TwoInfo info : carTypes) {
                        info.setOther("no_check");
                    }
                    carTypes.get(position).setOther("check");
                    finishWithResult();
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * 构建选择结果 main:名称以逗号分隔 attach id以逗号分隔
     */
    private TwoInfo buildSelection() {
        // Example: rows A (id 3) and B (id 7) checked give main "A,B" and attach "3,7"; only
        // "不限级别", whose id is empty, gives main "不限级别" and attach "" once the trailing commas are
        // cut.
        TwoInfo result = new TwoInfo();
        StringBuilder main = new StringBuilder("");
        StringBuilder attach = new StringBuilder("");
        for (TwoInfo info : carTypes) {
            if ("check".equals(info.getOther())) {
                main.append(info.getMain()).append(",");
                attach.append(info.getAttach()).append(",");
            }
        }

        // Trims only when something was appended; attach got one comma per checked row, so it is
        // never empty at this point.
        if (main.length() > 0) {
            main.deleteCharAt(main.length() - 1);
            attach.deleteCharAt(attach.length() - 1);
        }
        // When the joined names equal the no_source_limit string resource, the ids are dropped so
        // the result carries none.
        if (getString(R.string.no_source_limit).equals(main.toString())) {
            attach = new StringBuilder("");
        }
        result.setMain(main.toString());
        result.setAttach(attach.toString());
        return result;
    }

    @Override
    public void initData() {
        HttpUtil.get(HttpUtil.V("util/series/all_series_level"), new ResultCallBack() {
            @Override
            public void onSuccess(String service, String result) {
                try {
                    // If the body is not a JSON array, the constructor throws before priceTwoList
                    // is reassigned, so the list keeps its earlier value; a failure partway
                    // through the loop leaves the items parsed so far.
                    JSONArray carTypeList = new JSONArray(result);
                    SharedCache.priceTwoList = new ArrayList<>();
                    for (int i = 0; i < carTypeList.length(); i++) {
                        TwoInfo info = new TwoInfo();
                        JSONObject categroy = carTypeList.getJSONObject(i);
                        info.setMain(categroy.optString("name"));
                        info.setAttach(categroy.optString("id"));
                        info.setOther("no_check");
                        SharedCache.priceTwoList.add(info);
                    }
                } catch (JSONException ignore) {
                }
                // The error toast is sent only when priceTwoList has never been set; the list
                // itself, not a copy, goes to the handler.
                if (SharedCache.priceTwoList != null) {
                    handler.obtainMessage(MSG_LOADED, SharedCache.priceTwoList).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_ERROR, "获取车系等级失败").sendToTarget();
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg, Throwable exception, ProxyInfo proxyInfo) {
                handler.obtainMessage(MSG_ERROR, "获取车系等级失败").sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom) {
            finishWithResult();
        }
    }

    /**
     * Shared by the bottom button and single-mode taps; the caller reads the TwoInfo under "info".
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("info", buildSelection());
        setResult(RESULT_OK, intent);
        finish();
    }



    private static class CarTypeHandler extends Handler {
        private WeakReference<CarTypeActivity> activityRef;
        public CarTypeHandler(CarTypeActivity activity) {
            this.activityRef = new WeakReference<CarTypeActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            CarTypeActivity activity=this.activityRef.get();
            if(activity==null){
                return;
            }
            // Skips UI updates for an activity that is already closing.
            if(activity.isFinishing()){
                return;
            }
            switch (message.what) {
                case MSG_ERROR:
                    ToastUtil2.showToast(activity, (String) message.obj);
                    break;
                case MSG_LOADED:
                    activity.carTypes.clear();
                    TwoInfo all = new TwoInfo();
                    all.setMain("不限级别");
                    all.setAttach("");
                    // The cached TwoInfo objects themselves are added, so the check flags written
                    // below also change the entries in SharedCache.priceTwoList.
                    activity.carTypes.addAll((List<TwoInfo>) message.obj);
                    String main = activity.selected.getMain();
                    String attach = activity.selected.getAttach();
                    // With no prior levels, only the synthetic row is checked. Otherwise each item
                    // whose id appears in the prior attach is checked; for example, attach "3,7"
                    // checks ids 3 and 7.
                    if (!CommonUtil.isValidString(main) || main.equals("不限级别")) {
                        all.setOther("check");
                        for (TwoInfo item : activity.carTypes) {
                            item.setOther("no_check");
                        }
                    } else {
                        String[] ids = attach.split(",");
                        all.setOther("no_check");
                        for (TwoInfo info : activity.carTypes) {
                            info.setOther("no_check");
                            for (String id : ids) {
                                if (info.getAttach().equals(id)) {//更改样式
                                    info.setOther("check");
                                }
                            }
                        }
                    }
                    // Inserted last so the loops above don't reset it, and so it ends at index 0,
                    // where the click rules expect it.
                    activity.carTypes.add(0, all);

                    ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                    break;
            }
        }
    }

}

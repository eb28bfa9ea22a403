/*
 * Shows a multi-select list of car source platforms with a "no limit" row at index 0. The rows
 * come from SharedCache.hotTwoList or from a request run with Rx on an IO thread. handleResponse
 * turns each SourceInfo into a TwoInfo row (main = name, attach = source code, other = check flag)
 * and caches the list. Both paths post MSG_SUCCESS to CarSourceHandler, which rebuilds sourceList,
 * prepends the no-limit row and checks the rows named by the "select" extra. Item clicks toggle
 * the flags while keeping no limit exclusive, and the bottom button returns buildResult as "info".
 */
package com.peldevia.amoycar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.amoycar.R;
import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.data.SourceInfo;
import com.peldevia.amoycar.data.TwoInfo;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择车辆来源，多选
 */
public class CarSourceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * After each MSG_SUCCESS, index 0 holds the no-limit row; the click listener relies on that
     * position.
     */
    private final List<TwoInfo> sourceList = new ArrayList<>();
    private ListView listView;
    /**
     * Holds the activity only through a weak reference, so pending messages do not keep a closed
     * activity alive.
     */
    private Handler handler = new CarSourceHandler(this);
    /**
     * The previous selection; its attach is a comma-separated list of source codes.
     */
    private TwoInfo selectedInfo;
    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;
    Context context2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_source;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("选择来源平台");
        titleBar.applyDefaultStyle();
        context2 = this;
        findViewById(R.id.bottom).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        selectedInfo = (TwoInfo) getIntent().getSerializableExtra("select");
        // A missing or blank selection becomes an explicit no-limit selection with empty attach,
        // so the handler can test its main.
        if (selectedInfo == null || CommonUtil.isBlank(selectedInfo.getMain())) {
            selectedInfo = new TwoInfo();
            selectedInfo.setMain(getString(R.string.no_source_limit));
            selectedInfo.setAttach("");
        }
        listView.setAdapter(new ListViewAdapter(this, sourceList, R.layout.new_car_type_item).setConverter(new ItemConverter() {
            @Override
            public void convert(ViewHelper helper, Object item) {
                bindItem(helper, (TwoInfo) item);
            }

            public void bindItem(ViewHelper helper, TwoInfo item) {
                ImageView image = (ImageView) helper.findView(R.id.image);
                TextView tvCarType = (TextView) helper.findView(R.id.tv_car_type);
                // Only "check" counts as selected; "no_check" or any other value draws the row
                // unselected.
                if ("check".equals(item.getOther())) {
                    image.setVisibility(View.VISIBLE);
                    tvCarType.setTextColor(getResources().getColor(R.color.blue_2a8cff));
                } else {
                    image.setVisibility(View.INVISIBLE);
                    tvCarType.setTextColor(0xff333333);
                }
                tvCarType.setText(item.getMain());

            }

        }));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecking the no-limit row does nothing. Unchecking a real row re-checks no
                // limit if nothing remains: with [no limit, A, B] and only A checked, clicking A
                // leaves attach empty and checks row 0.
                if ("check".equals(sourceList.get(position).getOther())) {
                    if (!getString(R.string.no_source_limit).equals(sourceList.get(position).getMain())) {
                        sourceList.get(position).setOther("no_check");
                        //检查最终是否无选中项
                        boolean nonSelected = !CommonUtil.isValidString(buildResult().getAttach());
                        if (nonSelected) {
                            //勾选无限制
                            sourceList.get(0).setOther("check");
                        }
                    }
                } else {
                    // Checking no limit unchecks every other row; checking a real row unchecks no
                    // limit.
                    sourceList.get(position).setOther("check");
                    if (getString(R.string.no_source_limit).equals(sourceList.get(position).getMain())) {
                        for (int i = 1; i < sourceList.size(); i++) {
                            sourceList.get(i).setOther("no_check");
                        }
                    } else {
                        sourceList.get(0).setOther("no_check");
                    }
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        initData();
    }



    @Override
    public void initData() {
        // A cached list is reused as is; the handler resets each row's check flag from
        // selectedInfo.
        if (SharedCache.hotTwoList != null) {
            handler.obtainMessage(MSG_SUCCESS, SharedCache.hotTwoList).sendToTarget();
        } else {
            new HttpUtil.Builder("/pro/v1/platform-car/car-source").Obget()
                    .subscribeOn(rx.schedulers.Schedulers.io())//IO线程加载数据
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())//主线程更新UI
                    .filter((s) -> isNonBlank(s))
                    .map((s) -> new BaseModel(s))
                    .subscribe((s) -> {
                                handleResponse(s);
                            }
                            , e -> {
                                handleError(e);
                            });
        }
    }

    /**
     * Keeps blank response bodies from reaching BaseModel and handleResponse.
     */
    private static Boolean isNonBlank(String s) {
        return !(CommonUtil.isBlank(s));
    }

    /**
     * An empty reply is not cached, so the next open fetches again, but it still posts an empty
     * list so the no-limit row appears. Any exception while parsing posts the server message as an
     * error toast instead.
     */
    private void handleResponse(BaseModel s) {
        loadingDialog.dismiss();
        try {
            ArrayList<TwoInfo> list = new ArrayList<>();
            TypeToken type = new TypeToken<List<SourceInfo>>() {
            };
            List<SourceInfo> infos = JsonUtils.fromJsonList(s.data, type);
            if (infos.size() > 0) {
                for (SourceInfo info : infos) {
                    TwoInfo s1 = new TwoInfo();
                    s1.setMain(info.getSource_name());
                    s1.setAttach(info.getCar_source());
                    s1.setOther("no_check");
                    list.add(s1);
                }
                SharedCache.hotTwoList = list;
            }
            handler.obtainMessage(MSG_SUCCESS, list).sendToTarget();
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            handler.obtainMessage(MSG_ERROR, s.msg).sendToTarget();
        }
    }

    /**
     * A network error dismisses the loading dialog, shows its message and leaves only the "no limit" row.
     */
    private void handleError(Throwable e) {
        loadingDialog.dismiss();
        // Only a non-null message is toasted. The empty success message that follows still shows
        // the no-limit row.
        if (e.getLocalizedMessage() != null) {
            handler.obtainMessage(MSG_ERROR, e.getLocalizedMessage()).sendToTarget();
        }
        handler.obtainMessage(MSG_SUCCESS, new ArrayList<TwoInfo>()).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom: {
                Intent intent = new Intent();
                intent.putExtra("info", buildResult());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    /**
     * Joins the checked rows' names and codes with commas and drops the trailing comma. Example:
     * rows A (code a) and B (code b) give main "A,B" and attach "a,b". If only no limit is
     * checked, main is its label and attach is reset to "".
     */
    private TwoInfo buildResult() {
        TwoInfo r = new TwoInfo();
        StringBuilder main = new StringBuilder("");
        StringBuilder attach = new StringBuilder("");
        for (TwoInfo s : sourceList) {
            if ("check".equals(s.getOther())) {
                main.append(s.getMain()).append(",");
                attach.append(s.getAttach()).append(",");
            }
        }
        if (main.length() > 0) {
            main.deleteCharAt(main.length() - 1);
            attach.deleteCharAt(attach.length() - 1);
        }

        String realMain = main.toString();
        if (getString(R.string.no_source_limit).equals(realMain)) {
            attach = new StringBuilder("");
        }

        r.setMain(main.toString());
        r.setAttach(attach.toString());
        return r;
    }

    private static class CarSourceHandler extends Handler {

        private WeakReference<CarSourceActivity> activityRef;

        public CarSourceHandler(CarSourceActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CarSourceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Messages arriving while the activity is finishing are dropped.
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_ERROR:
                    ToastUtil2.show(activity, (String) msg.obj);
                    break;
                case MSG_SUCCESS:
                    // The rows are added by reference; when msg.obj is the cached list, the check
                    // flags set below change the cached objects.
                    activity.sourceList.clear();
                    activity.sourceList.addAll((Collection<? extends TwoInfo>) msg.obj);

                    TwoInfo firstItem = new TwoInfo();
                    firstItem.setMain(activity.getString(R.string.no_source_limit));
                    firstItem.setAttach("");

                    String selectedMain = activity.selectedInfo.getMain();
                    String selectedAttach = activity.selectedInfo.getAttach();
                    // With no prior selection, or a prior selection of no limit, only the no-limit
                    // row is checked.
                    if (!CommonUtil.isValidString(selectedMain) || selectedMain.equals(activity.getString(R.string.no_source_limit))) {
                        firstItem.setOther("check");
                        for (TwoInfo s : activity.sourceList) {
                            s.setOther("no_check");
                        }
                    } else {
                        // Otherwise a row is checked when its attach equals one of the comma-split
                        // codes: "a,b" checks the rows with codes a and b. The no-limit row stays
                        // unchecked.
                        String[] selectedAttachs = selectedAttach.split(",");
                        firstItem.setOther("no_check");
                        for (TwoInfo s : activity.sourceList) {
                            s.setOther("no_check");
                            for (String j : selectedAttachs) {
                                if (s.getAttach().equals(j)) {
                                    s.setOther("check");
                                }
                            }
                        }
                    }

                    // Inserted after the marking loop so that loop skips it and it ends up at
                    // index 0.
                    activity.sourceList.add(0, firstItem);
                    ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                    break;
            }
        }
    }


}

/*
 * Shows a paged, pull-to-refresh list of cars for sale for one model's brand and series, filtered
 * by city, province, year and car source. Intent extras seed the shared params map in initParams.
 * The list's refresh and load-more callbacks both call requestCarList, which posts params plus the
 * current page and hands parsed CarInfo rows to the RefreshLayout, where bindCarInfo fills each
 * row. The city picker, the car-source screen and the year popup each rewrite params and refresh
 * the list, which resets paging to page 1.
 */
package com.ralrevel.price.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrevel.kotlin.component.GetCityActivity;
import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.kotlin.help.LeadingMarginHelper;
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.data.City;
import com.ralrevel.price.data.TagInfo;
import com.ralrevel.price.data.price.MakePriceInfo;
import com.ralrevel.price.event.CommentChangeEvent;
import com.ralrevel.price.help.PopupHelper3;
import com.ralrevel.price.util.DensityUtils;
import com.ralrevel.price.util.Util;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.amoycar.activity.CarSourceActivity;
import com.peldevia.amoycar.data.CarInfo;
import com.peldevia.amoycar.data.TwoInfo;
import com.peldevia.amoycar.util.CarJsonParser;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.image.ImageUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.PopupUtils;
import com.peldevia.viewlibrary.Activity.BaseActivity;
import com.peldevia.viewlibrary.HorizontalListView;
import com.peldevia.viewlibrary.refresh.RefreshFooter;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The year popup calls back into onYearSelected through YearSelectCallback.
 */
public class StockCarSourseActivity extends BaseActivity implements PopupHelper3.YearSelectCallback {
    /**
     * The city picker uses the literal 6000 as its request code, so this value must stay different
     * from it.
     */
    private static final int REQUEST_CODE_CAR_SOURCE = 200;
    private static final String INFO_FORMAT = "{0}上牌|{1}万公里|{2}";
    @BindView(R.id.platflam)
    LinearLayout platflam;
    @BindView(R.id.years_tip)
    TextView yearsTip;
    @BindView(R.id.status_img)
    View statusImg;
    @BindView(R.id.years)
    LinearLayout years;
    @BindView(R.id.city)
    LinearLayout city;
    @BindView(com.ralrevel.commonepc.R.id.line)
    View line;
    @BindView(R.id.tagListView)
    HorizontalListView tagListView;
    @BindView(R.id.listview)
    RefreshLayout mLayout;

    /**
     * Filters sent with every car-list request: city, prov, brand, series, postDateSort and
     * query_from, plus carSource and year once set. initParams, onActivityResult and
     * onYearSelected all write to it.
     */
    Map<String, String> params = new HashMap<>();
    MakePriceInfo makePriceInfo;

    /**
     * Next page to request: reset to 1 on refresh and incremented after each successful response,
     * so load-more asks for the page after the last one loaded.
     */
    int page = 1;
    /**
     * Current car-source selection; it is sent to CarSourceActivity as "select" and replaced by
     * that screen's result.
     */
    TwoInfo twoInfo = new TwoInfo();
    List<TagInfo> tagInfos = Collections.synchronizedList(new ArrayList<TagInfo>());

    private Activity hostActivity;
    Map<String, String> extraParams = new HashMap<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        hostActivity = this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Must run before the adapter's refresh below, because the first request reads params.
        initParams();

        // Without the "MkpInfo" extra, initParams returns early, so the title is not set and
        // params has no city, prov, brand or series.
        if (makePriceInfo != null) {
            titleBar.setTitle(makePriceInfo.getModelInfo().getSname());
        }
        // Both the refresh and load-more listeners route to requestCarList; only the refresh path
        // resets page to 1.
        mLayout.setAdapter(new ListViewAdapter<CarInfo>(context)
                .setLayoutId(R.layout.stock_item_layout)
                .setConverter(this::bindCarInfo))
                .setEmptyView(new RefreshFooter(context))
                .setEmptyTitle("无符合条件的车源")
                .setEmptySubtitle("")
                .setEmptyImage(R.drawable.img_no_car_source)
                .setRefreshListener(() -> onRefresh())
                .setLoadMoreListener(() -> loadNextPage())
                .refresh();

    }

    private void onRefresh() {
        requestCarList(true);
    }

    private void loadNextPage() {
        requestCarList(false);
    }

    public void initParams() {
        makePriceInfo = (MakePriceInfo) getIntent().getSerializableExtra("MkpInfo");
        if (makePriceInfo == null) return;

        // A missing or invalid city or prov extra is sent as "0".
        if (!CommonUtil.isValidString(getIntent().getStringExtra("city"))) {
            params.put("city", "0");
        } else {
            params.put("city", getIntent().getStringExtra("city"));
        }
        if (!CommonUtil.isValidString(getIntent().getStringExtra("prov"))) {
            params.put("prov", "0");
        } else {
            params.put("prov", getIntent().getStringExtra("prov"));
        }
        params.put("brand", this.makePriceInfo.getModelInfo().getBid());
        params.put("series", this.makePriceInfo.getModelInfo().getSid());
        params.put("postDateSort", "desc");
        params.put("query_from", "on_sale_all");
        // "carSource" extra holds "attach&main"
        String attachPropery = getIntent().getStringExtra("carSource");
        if (CommonUtil.isValidString(attachPropery)) {
            // The extra is split on "&": for "a&b", "a" goes into the request as carSource and
            // into twoInfo as attach, while "b" is stored only as twoInfo's main.
            String attach = attachPropery.split("&")[0];

            params.put("carSource", attach);
            twoInfo.setAttach(attach);
        }
        if (CommonUtil.isValidString(attachPropery)) {
            twoInfo.setMain(attachPropery.split("&")[1]);
        }

    }


    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_stock_layout;
    }

    @OnClick({R.id.platflam, R.id.city, R.id.years})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.platflam:
                // Opens the car-source picker seeded with the current selection; its result comes
                // back under REQUEST_CODE_CAR_SOURCE.
                Intent intent=new Intent(this, CarSourceActivity.class);
                intent.putExtra("select",twoInfo);
                startActivityForResult(intent,REQUEST_CODE_CAR_SOURCE);
                break;

            case R.id.city:
                startActivityForResult(new Intent(hostActivity, GetCityActivity.class)
                                .putExtra("hasBaseCity", true)
                                .putExtra("showCountry", true),
                        6000);
                break;

            case R.id.years:
                // An empty string is passed when no year has been chosen yet.
                String yearP = params.containsKey("year") ? params.get("year") : "";
                int locations[] = new int[2];
                line.getLocationOnScreen(locations);
                int height = getResources().getDisplayMetrics().heightPixels;
                // Popup height is capped at the space below the divider: for a 1920 px screen with
                // the line at y = 400, maxHeight is 1520 px.
                int maxHeight = height - locations[1];
                // yearChanged, saved by onYearSelected after the previous pick, is handed back to
                // the popup here.
                PopupWindow content = PopupHelper3.showYearPopup(hostActivity, this, yearP, yearChanged, maxHeight);
                PopupUtils.showPopupAsDropDown(content, line);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the filters untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 6000:
                City city = data.getParcelableExtra("get_city_result_key");
                // City and province ids are turned into strings because params holds only strings.
                params.put("city", city.getCity_id() + "");
                params.put("prov", city.getProv_id() + "");
                mLayout.refresh();
                break;
            case REQUEST_CODE_CAR_SOURCE:
                // The whole selection is replaced, but only its attach part goes into the request.
                twoInfo = (TwoInfo) data.getSerializableExtra("info");
                params.put("carSource",twoInfo.getAttach());
                mLayout.refresh();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean yearChanged;

    @Override
    public void onYearSelected(String year, boolean openYearChanged) {
        params.put("year", year);
        // Refreshing here drops the loaded pages and restarts from page 1 with the new year.
        mLayout.refresh();
        yearChanged = openYearChanged;

    }

    public void bindCarInfo(ViewHelper h, CarInfo info) {

        h.setChecked(R.id.ll_icon_video, info.isHasVideo());

        // Null and empty both count as having no tag image.
        if (info.getOptimumImg() != null && !info.getOptimumImg().isEmpty()) {
            ImageView iv = (ImageView) h.findView(R.id.iv_tag);
            iv.setVisibility(View.VISIBLE);
            ImageLoaderProvider.INSTANCE.getLoader().load(context, info.getOptimumImg(), iv);
            TextView tv = (TextView) h.findView(R.id.model);
            // leave room at the start of the model name for the tag image
            tv.setText(LeadingMarginHelper.INSTANCE.createIndentedSpan(DensityUtils.dp2px(context, 50.0F), " " + info.getCarModelName()));
        } else {
            h.setChecked(R.id.iv_tag, false);
            h.setText(R.id.model, info.getCarModelName());
        }


        h.setText(R.id.lable, info.getDesc());
        // An empty picture URL falls back to the named default image.
        if (Util.isEmpty(info.getPicURL()))
            ImageUtil.load("enquiry_default_img", (ImageView) h.findView(R.id.img), ImageUtil.imageBuilder);
        else
            ImageUtil.load(info.getPicURL(), (ImageView) h.findView(R.id.img), ImageUtil.imageBuilder);

        h.setText(R.id.release_time, info.getSource_name());

        // Only an exactly empty string hides the price; any other value is shown.
        if ("".equals(info.getPriceDesc())) {
            h.findView(R.id.price).setVisibility(View.GONE);
        } else {
            h.findView(R.id.price).setVisibility(View.VISIBLE);
            h.setText(R.id.price, info.getPriceDesc());
        }
        ((TextView) h.findView(R.id.tv_platflam)).setText(info.getUpdateTime());

        // The listener is set again on every bind, so a reused row always opens the car it
        // currently shows.
        h.findView(R.id.layout).setOnClickListener((View v) -> openCarDetail(info, v));
    }


    private void openCarDetail(CarInfo info, View view) {
        // A "from" extra of 1 picks the report-list source label; any other value, including a
        // missing extra (default 0), picks the stock-detail label.
        String src = getIntent().getIntExtra("from", 0) == 1 ? "精准定价报告-车源分布列表" : "库存详情列表页";
        Intent intent = new Intent(context, CarBasicInfoActivity.class);
        intent.putExtra("id", info.getCarID());
        intent.putExtra("src", src);
        context.startActivity(intent);
    }

    public void requestCarList(boolean refresh) {
        if (refresh) {
            page = 1;
        }
        new HttpUtil.Builder("api/lib/util/car/car_list")
                .Params("page", "" + page)
                .Params(params)
                .Success((String json) -> {

                    // On a false status the method returns without advancing page, changing the
                    // list or reporting an error.
                    boolean success = JsonUtils.getBoolean(json, "status");
                    if (!success) {
                        return;
                    }

                    List<CarInfo> carInfos = new ArrayList<>();

                    // Parse errors are swallowed, and rows parsed before the failure are kept: if
                    // the third entry throws, the first two are still shown.
                    try {
                        JSONArray array1 = new JSONObject(json).getJSONArray("data");

                        for (int i1 = 0; i1 < array1.length(); i1++) {
                            JSONObject object2 = array1.getJSONObject(i1);
                            carInfos.add(CarJsonParser.parseCarInfo(object2));
                        }
                    } catch (Exception e) {

                    }
                    // Page advances even when no rows were parsed.
                    page++;
                    // A refresh replaces the list; load-more appends to it.
                    if (refresh) {
                        mLayout.setData(carInfos);
                    } else {
                        mLayout.addData(carInfos);
                    }

                    EventBus.getDefault().post(new CommentChangeEvent());
                })
                .Error(error -> {
                    // Page is not advanced on error, so a retry asks for the same page again.
                    mLayout.onRequestError();
                })
                .post();

    }

}

/*
 * Shows the models of one car series for a chosen city, grouped under year headers, with three
 * dropdown filters (gear, displacement, year) and a city picker in the title bar. initViews reads
 * the series id, city and extra request entries from the intent, wires the views and calls
 * loadModels. loadModels emits a cached SeriesResultInfo keyed by the request entries, then the
 * network result, into a subscriber that fills modelsByGroup and builds filterOptions. Picking a
 * filter option updates filterState, and applyFilters rebuilds modelsByGroup from the unfiltered
 * seriesResult; tapping a model opens FreeAskLowestCarPriceActivity with its model id and the
 * city.
 */
package com.ralrevel.price.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.kotlin.component.GetCityActivity;
import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.price.R;
import com.ralrevel.price.adapter.GroupedAdapter;
import com.ralrevel.price.data.City;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.DataUtil;
import com.ralrevel.price.data.SeriesResultInfo;
import com.branerio.qqresult.ResultStarter;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.DensityUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.PopupUtils;
import com.peldevia.utillibrary.StringUtil;
import com.peldevia.viewlibrary.Activity.BaseActivity;
import com.peldevia.viewlibrary.ChannelLinearLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewModelActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    /**
     * The same map instance is handed to the GroupedAdapter, so loadModels and applyFilters update
     * the list by clearing and refilling it in place and then calling notifyDataSetChanged; the
     * LinkedHashMap keeps the group order of the response.
     */
    private LinkedHashMap<String, List<SeriesResultInfo.ModelBean>> modelsByGroup = new LinkedHashMap<String, List<SeriesResultInfo.ModelBean>>();
    /**
     * Latest unfiltered result; applyFilters always starts from its model map, so successive
     * filter choices replace each other instead of narrowing an already filtered list.
     */
    private SeriesResultInfo seriesResult;

    private PopupWindow popup;
    private ListView popup_list;

    private String seriesId;

    String city;
    /**
     * Request entries: replaced in initViews by the intent's "map" extra, which may be null;
     * loadModels then writes series, city and prov into it, and the live map is also the cache
     * lookup key.
     */
    private Map<String, String> params = new HashMap<>();
    private TextView tv_liter, tv_speed, tv_year;
    private ImageView iv_liter, iv_speed, iv_year;
    private View noCarView;

    private LinearLayout linearLayoutFilter;
    private View bad_network2;

    /**
     * Current choice of each filter; 0 or "" means that filter does not restrict.
     */
    private FilterState filterState = new FilterState();
    /**
     * Null until the first non-empty result is rendered, so onClick ignores filter taps until
     * then; keys are "gear", "liter" and "year", and each list starts with its "no limit" label.
     */
    private Map<String, List<String>> filterOptions;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_model;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        seriesId = getIntent().getStringExtra("series");
        city = getIntent().getStringExtra("city");
        // A missing or empty city falls back to the saved selected city, and if no city name is
        // saved, to the fixed id "11".
        if (city == null || city.isEmpty()) {
            if (!CityHelp.INSTANCE.getSelectedCityName(context).isEmpty()) {
                city = CityHelp.INSTANCE.loadSelectedCity(context).getCity_id() + "";
            } else {
                city = "11";
            }
        }
        params = (Map) getIntent().getSerializableExtra("map");

        titleBar.setTitle("新车底价");

        mListView = (ListView) findViewById(R.id.list);
        setupModelList();
        findViewById(R.id.lin_speed).setOnClickListener(this);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        iv_speed = (ImageView) findViewById(R.id.iv_speed);

        findViewById(R.id.lin_liter).setOnClickListener(this);
        tv_liter = (TextView) findViewById(R.id.tv_liter);
        iv_liter = (ImageView) findViewById(R.id.iv_liter);

        findViewById(R.id.lin_year).setOnClickListener(this);
        tv_year = (TextView) findViewById(R.id.tv_year);
        iv_year = (ImageView) findViewById(R.id.iv_year);

        bad_network2 = findViewById(com.peldevia.amoycar.R.id.bad_network);
        noCarView = findViewById(R.id.no_car);
        findViewById(com.peldevia.amoycar.R.id.reload).setOnClickListener(this);

        loadModels();
        setupSortPopup();
        setupLocationButton();
    }

    //设置title上的城市选择
    private void setupLocationButton() {
        titleBar.showRightButton();
        // city is held as a string id and converted to an int only to look up its display name.
        titleBar.setRightButtonText(CityHelp.INSTANCE.getCityNameById(StringUtil.toInt((Object) city)));
        //定位图标
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_location_white_28_28);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the location icon just left of the right button, so the right button must already
        // have an id here.
        params.addRule(RelativeLayout.LEFT_OF, titleBar.getRightButton().getId());
        params.setMargins(0, 0, DensityUtil.dip2px(context, 12), 0);
        titleBar.addView(imageView, params);
        // Two entry points: tapping the city text opens the picker without a base city or recent
        // list, tapping the icon opens it with both.
        titleBar.setRightClickListener(v -> pickCityWithoutBase(v));
        imageView.setOnClickListener(v -> pickCityWithBase(v));
    }

    //    no base 进入
    private void pickCityWithoutBase(View view) {
        ResultStarter.startForResult(context, new Intent(this, GetCityActivity.class).
                putExtra("hasBaseCity", false).putExtra("showCountry", false).putExtra("showRecently", false)
        )
                .launch(new com.branerio.qqresult.ResultOrCancelListener() {
                    @Override
                    public void onResult(Intent data) {
                        City selectedCity = CityHelp.INSTANCE.getCityFromIntent(data);
                        // A city id of 0 stands for a province-level choice, so the province name
                        // is shown instead of a city name.
                        titleBar.setRightButtonText(selectedCity.getCity_id() == 0 ? selectedCity.getProv_name() : selectedCity.getCity_name());
                        // city is updated before loadModels so both the new request and the cache
                        // key use the new city.
                        city = selectedCity.getCity_id() + "";
                        loadModels();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    //    have base 进入
    private void pickCityWithBase(View view) {
        ResultStarter.startForResult(context, new Intent(this, GetCityActivity.class).putExtra("hasBaseCity", true).putExtra("showCountry", false)
                .putExtra("showRecently", true))
                .launch(new com.branerio.qqresult.ResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        // This listener has no cancel callback; the title always shows the city
                        // name, even when the id is 0.
                        city = CityHelp.INSTANCE.getCityFromIntent(data).getCity_id() + "";
                        titleBar.setRightButtonText(CityHelp.INSTANCE.getCityFromIntent(data).getCity_name());
                        loadModels();
                    }
                });
    }

    /**
     * Returns the pixel width of the view's current text as drawn with the view's own paint.
     */
    private float measureTextWidth(TextView textView) {
        TextPaint tp = textView.getPaint();
        return tp.measureText(textView.getText().toString());
    }

    private void setupModelList() {
        final GroupedAdapter<SeriesResultInfo.ModelBean> adapter = new GroupedAdapter<SeriesResultInfo.ModelBean>(
                this, modelsByGroup, R.layout.item_new_model) {
            @Override
            public void bindItem(View view, final SeriesResultInfo.ModelBean item) {

                ((TextView) view.findViewById(R.id.name)).setText(item.getModel_name());
                ((TextView) view.findViewById(R.id.price)).setText("指导价：" + item.getPrice() + "万");
                // price_4s is parsed only to decide what to show: a value that fails to parse
                // stays 0 and shows "暂无"; otherwise the raw string is shown, for example "12.5"
                // becomes "12.5万".
                double price_4 = 0;
                try {
                    price_4 = Double.valueOf(item.getPrice_4s());
                } catch (NumberFormatException e) {
                }
                ((TextView) view.findViewById(R.id.price_4s)).setText("4S店报价："
                        + (price_4 == 0 ? "暂无" : item.getPrice_4s() + "万"));
                ChannelLinearLayout goods = (ChannelLinearLayout) view.findViewById(R.id.goods);
                // Row views are recycled by the ListView, so chips from a previous model are
                // removed before this model's chips are added.
                goods.removeAllViewsInLayout();
                List<String> lists = item.getHighlight_config();
                if (lists != null && lists.size() > 0) {
                    goods.setVisibility(View.VISIBLE);
                    for (String list : lists) {
                        View goodView = LayoutInflater.from(context).inflate(R.layout.model_good_item, null);
                        TextView goodText = (TextView) goodView.findViewById(com.ralrevel.commonepc.R.id.tv_desc);
                        // Labels over 7 characters keep their first 7 characters followed by
                        // "...", so a 9-character label shows as 7 characters plus "...".
                        if (list.length() > 7) {
                            goodText.setText(list.substring(0, 7) + "...");
                        } else {
                            goodText.setText(list);
                        }
                        goods.addView(goodText);
                    }
                } else {
                    goods.setVisibility(View.GONE);
                }
            }

            @Override
            protected String getHeaderAt(int position) {
                // Appends "款" to the header the base adapter supplies, so a group keyed "2020" is
                // titled "2020款".
                return super.getHeaderAt(position) + "款";
            }
        };

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is resolved through the adapter, which knows the layout of
                // headers and rows.
                SeriesResultInfo.ModelBean model = adapter.getItemAt(position);
                Intent intent = new Intent(NewModelActivity.this, FreeAskLowestCarPriceActivity.class);
                intent.putExtra("modelId", String.valueOf(model.getModel_id()));
                intent.putExtra("city", city);
                startActivity(intent);
            }
        });
    }

    private void loadModels() {
        // The dialog is dismissed on every ending: error, completion with an empty result, or a
        // rendered result.
        loadingDialog.show();

        if (params == null) {
            params = new HashMap<String, String>();
        }
        // These entries are written before both the cache lookup and the network parse. Both of
        // those key DataLoader.newCarModels_ by these same entries.
        params.put("series", String.valueOf(seriesId));
        params.put("city", city + "");
        // Province id of the selected city, or 0 when it has none.
        params.put("prov", CityHelp.INSTANCE.getCityProvinceIdOrZero(StringUtil.toInt((Object) city)) + "");
        // Snapshot of the entries for this request, so a later load that rewrites params cannot
        // change what this request sends or the key its result is cached under.
        final Map<String, String> requestParams = new HashMap<String, String>(params);

        // The network response is parsed by parseSeriesResult, and the result is stored in the
        // cache under a copy of this request's entries.
        Observable<SeriesResultInfo> network = new HttpUtil.Builder("util/series/find_online_model_by_series")
                .Version().Params(requestParams).Obpost()
                .subscribeOn(Schedulers.io()).map(str -> {
                    SeriesResultInfo parsed = parseSeriesResult(str);
                    // Runs on the io thread, after parsing and before the result reaches the main
                    // thread.
                    DataLoader.newCarModels_.put(requestParams, parsed);
                    return parsed;
                });

        // 先取缓存，再请求网络
        Observable.concat(Observable.create((Observable.OnSubscribe<Object>) this::emitCachedModels), network)
                .distinct()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object result) {
                        // Each emitted item, from the cache or the network, is rendered as soon as
                        // it arrives.
                        handleResult((SeriesResultInfo) result);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs from handleResult for each non-empty result and again when the
                        // stream completes, so one load can render several times; each run
                        // rebuilds the unfiltered list and the filter options from seriesResult.
                        if (seriesResult == null || seriesResult.getModelBeen() == null || seriesResult.getModelBeen().size() == 0) {
                            loadingDialog.dismiss();
                            return;
                        }
                        modelsByGroup.clear();
                        modelsByGroup.putAll(seriesResult.getModelBeen());
                        ((GroupedAdapter) mListView.getAdapter()).notifyDataSetChanged();

                        //不先构建过滤器 这个过滤时不可用的
                        buildFilterOptions();

                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Shows the network error overlay; its reload button hides the overlay and
                        // calls loadModels again.
                        bad_network2.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                    }

                    public void handleResult(SeriesResultInfo result) {
                        seriesResult = result;
                        // A null result is routed to the error path.
                        if (seriesResult == null) {
                            onError(new Throwable());
                            return;
                        }
                        // An empty result only shows the no-car view; the dialog is dismissed
                        // later when the stream completes and onCompleted sees the empty list.
                        if (seriesResult.getModelBeen() == null || seriesResult.getModelBeen().size() == 0) {
                            noCarView.setVisibility(View.VISIBLE);
                        } else {
                            noCarView.setVisibility(View.GONE);
                            // Calling onCompleted directly renders cached data right away instead
                            // of waiting for the network request to finish.
                            onCompleted();
                        }
                    }
                });
    }

    /**
     * Looks up the cache with the live params, which by now hold the same entries as this
     * request's snapshot; a missing cache or key completes without an item, so concat goes
     * straight to the network.
     */
    private void emitCachedModels(Subscriber<? super Object> emitter) {
        if (DataLoader.newCarModels_ == null || DataLoader.newCarModels_.get(params) == null) {
            emitter.onCompleted();
            return;
        }
        SeriesResultInfo result = DataLoader.newCarModels_.get(params);
        emitter.onNext(result);
        emitter.onCompleted();
    }

    private SeriesResultInfo parseSeriesResult(String str) {
        SeriesResultInfo result = (SeriesResultInfo) JsonUtils.fromJson5(str, SeriesResultInfo.class);
        DataUtil.convertCarModelsToJava(result);

        return result;
    }

    /**
     * Blue text with down_arrow marks a filter with a chosen value, gray text with down_arrow_d
     * marks one left at "no limit"; applied when the popup closes.
     */
    private void setFilterActive(TextView tv, ImageView iv, Boolean active) {
        if (active) {
            tv.setTextColor(getResources().getColor(R.color.blue_2a8cff));
            iv.setImageResource(R.drawable.down_arrow);
        } else {
            tv.setTextColor(getResources().getColor(R.color.gray_666666));
            iv.setImageResource(R.drawable.down_arrow_d);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_speed:
                // filterOptions stays null until a non-empty result has been rendered, so these
                // taps do nothing before that.
                if (filterOptions != null) {
                    showFilterPopup(v, filterOptions.get("gear"));
                }
                break;
            case R.id.lin_year:
                if (filterOptions != null) {
                    showFilterPopup(v, filterOptions.get("year"));
                }
                break;
            case R.id.lin_liter:
                if (filterOptions != null) {
                    showFilterPopup(v, filterOptions.get("liter"));
                }
                break;
            case com.peldevia.amoycar.R.id.reload:
                loadModels();
                bad_network2.setVisibility(View.GONE);
                break;
            case R.id.out:
                // "out" is the area of the full-screen popup outside the option list; tapping it
                // closes the popup.
                popup.dismiss();
                break;
        }
    }

    /**
     * Each list begins with its "no limit" label, so option 0 clears that filter. Gear codes 1 and
     * 2 become "手动" and "自动" and other codes are skipped, so [2, 1] gives ["不限手自动", "自动", "手动"].
     * Displacements get "L" appended ("1.5" → "1.5L") and years get "款" (2020 → "2020款");
     * bindFilterList strips these suffixes again, so the two formats must match.
     */
    private void buildFilterOptions() {
        filterOptions = new HashMap<>();

        //变速箱
        List<String> gear = new ArrayList<>();
        gear.add("不限手自动");
        for (int filter : seriesResult.getGearTypeFilterList()) {
            if (filter == 1) {
                gear.add("手动");
            } else if (filter == 2) {
                gear.add("自动");
            }
        }
        filterOptions.put("gear", gear);

        //排量
        List<String> liters = new ArrayList<>();
        liters.add("不限排量");
        for (String literFilter : seriesResult.getLiterFilterList()) {
            String lit = literFilter + "L";
            liters.add(lit);
        }
        filterOptions.put("liter", liters);

        //年份
        List<String> years = new ArrayList<>();
        years.add("不限年份");
        for (int year : seriesResult.getYearFilterList()) {
            years.add(year + "款");
        }
        filterOptions.put("year", years);
    }

    /**
     * Keeps a model only if it matches all three filters, where 0 or "" matches anything; groups
     * left empty are dropped and the rest keep their order. With year 2020, liter "" and gear 0,
     * only 2020 models remain.
     */
    private void applyFilters() {
        LinkedHashMap<String, List<SeriesResultInfo.ModelBean>> filteredMap = new LinkedHashMap<String, List<SeriesResultInfo.ModelBean>>();
        for (Map.Entry<String, List<SeriesResultInfo.ModelBean>> entry : seriesResult.getModelBeen().entrySet()) {
            List<SeriesResultInfo.ModelBean> list = entry.getValue();
            String key = entry.getKey();

            List<SeriesResultInfo.ModelBean> newList = new ArrayList<>();
            for (SeriesResultInfo.ModelBean model : list) {
                if ((filterState.getYear() == 0 || filterState.getYear() == model.getYear()) &&
                        ("".equals(filterState.getLiter()) || filterState.getLiter().equals(model.getLiter())) &&
                        (filterState.getGearType() == 0 || filterState.getGearType() == model.getGear_type())
                        ) {
                    newList.add(model);
                }
            }
            if (newList.size() > 0) {
                filteredMap.put(key, newList);
            }
        }

        modelsByGroup.clear();
        modelsByGroup.putAll(filteredMap);
        if (modelsByGroup.size() > 0) {
            noCarView.setVisibility(View.INVISIBLE);
        } else {
            noCarView.setVisibility(View.VISIBLE);
        }
        ((GroupedAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * One popup and one list serve all three filters; showFilterPopup rebinds the list to the
     * tapped filter's options each time it opens.
     */
    private void setupSortPopup() {
        final View popupView = LayoutInflater.from(this).inflate(R.layout.new_popup_sort, null);
        popup_list = ((ListView) popupView.findViewById(R.id.popup_list));
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupView.findViewById(R.id.out).setOnClickListener(this);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x90000000));
    }

    /**
     * While a filter's popup is open its label is blue with an up arrow; the dismiss listener
     * restores the closed look.
     */
    private void setFilterOpen(TextView tv, ImageView iv) {
        tv.setTextColor(getResources().getColor(R.color.blue_2a8cff));
        iv.setImageResource(R.drawable.up_arrow);
    }

    private void showFilterPopup(View anchor, final List<String> options) {
        // The shared list is rebound before showing, so it shows this filter's options and marks
        // its current choice.
        bindFilterList(popup_list, anchor, options);
        PopupUtils.showAsDropDown(popup, anchor);
        switch (anchor.getId()) {
            case R.id.lin_speed:
                setFilterOpen(tv_speed, iv_speed);
                break;
            case R.id.lin_year:
                setFilterOpen(tv_year, iv_year);
                break;
            case R.id.lin_liter:
                setFilterOpen(tv_liter, iv_liter);
                break;
        }

        // Replaced on every open so the listener sees the anchor of the popup being closed and
        // recolors only that filter from its current state.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (anchor.getId()) {
                    case R.id.lin_speed:
                        if (filterState.getGearType() == 0) {
                            setFilterActive(tv_speed, iv_speed, false);
                        } else {
                            setFilterActive(tv_speed, iv_speed, true);
                        }
                        break;
                    case R.id.lin_year:
                        if (filterState.getYear() == 0) {
                            setFilterActive(tv_year, iv_year, false);
                        } else {
                            setFilterActive(tv_year, iv_year, true);
                        }
                        break;
                    case R.id.lin_liter:
                        if ("".equals(filterState.getLiter())) {
                            setFilterActive(tv_liter, iv_liter, false);
                        } else {
                            setFilterActive(tv_liter, iv_liter, true);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The adapter marks the option whose label equals the current choice in filterState,
     * rebuilding that label with the same text and suffixes that buildFilterOptions uses.
     */
    private void bindFilterList(ListView list, final View anchor, final List<String> options) {
        list.setAdapter(new ListViewAdapter(this, options, R.layout.item_model_filter)
                .setConverter(new ItemConverter<String>() {
                    @Override
                    public void convert(ViewHelper helper, String item) {
                        bind(helper, item);

                    }

                    public void bind(ViewHelper helper, String item) {
                        TextView text = (TextView) helper.getItemView();
                        text.setText(item);

                        String itemSelected = "";
                        switch (anchor.getId()) {
                            case R.id.lin_speed:
                                switch (filterState.getGearType()) {
                                    case 0:
                                        itemSelected = "不限手自动";
                                        break;
                                    case 1:
                                        itemSelected = "手动";
                                        break;
                                    case 2:
                                        itemSelected = "自动";
                                        break;
                                }
                                break;
                            case R.id.lin_year:
                                itemSelected = filterState.getYear() == 0 ? "不限年份" : filterState.getYear() + "款";
                                break;
                            case R.id.lin_liter:
                                itemSelected = "".equals(filterState.getLiter()) ? "不限排量" : filterState.getLiter() + "L";
                                break;
                        }
                        if (item.equals(itemSelected)) {
                            text.setTextColor(getResources().getColor(R.color.blue_2a8cff));
                            Drawable ic = getResources().getDrawable(R.drawable.vehicle_level_selected);
                            text.setCompoundDrawablesWithIntrinsicBounds(null, null, ic, null);
                        } else {
                            text.setTextColor(0xff666666);
                            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                }));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (anchor.getId()) {
                    case R.id.lin_speed:
                        // The tapped label is read back from filterOptions by position and mapped
                        // to filterState, so the label text is what decides the stored value.
                        String tempSpeed = filterOptions.get("gear").get(position);
                        tv_speed.setText(tempSpeed);
                        switch (tempSpeed) {
                            case "不限手自动":
                                filterState.setGearType(0);
                                break;
                            case "手动":
                                filterState.setGearType(1);
                                break;
                            case "自动":
                                filterState.setGearType(2);
                                break;
                        }
                        break;
                    case R.id.lin_year:
                        String y = filterOptions.get("year").get(position);
                        tv_year.setText(y);
                        if ("不限年份".equals(y)) {
                            filterState.setYear(0);
                        } else {
                            // "2020款" loses its suffix and is parsed to 2020.
                            String year = y.replace("款", "");
                            filterState.setYear(Integer.parseInt(year));
                        }
                        break;
                    case R.id.lin_liter:
                        String t = filterOptions.get("liter").get(position);
                        tv_liter.setText(t);
                        if ("不限排量".equals(t)) {
                            filterState.setLiter("");
                        } else {
                            // "1.5L" loses its suffix and is stored as "1.5" for comparison with
                            // each model's liter.
                            String liter = t.replace("L", "");
                            filterState.setLiter(liter);
                        }
                        break;
                }
                // Dismissing first lets the dismiss listener recolor the label from the state just
                // set; applyFilters then rebuilds the list.
                popup.dismiss();
                applyFilters();
            }
        });
    }

    /**
     * Holds the three filter choices; gearType uses the same codes 1 and 2 that buildFilterOptions
     * reads, and 0 or "" means unrestricted.
     */
    public class FilterState {
        private int gearType = 0;
        private int year = 0;
        private String liter = "";

        public int getGearType() {
            return gearType;
        }

        public void setGearType(int gearType) {
            this.gearType = gearType;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public String getLiter() {
            return liter;
        }

        public void setLiter(String liter) {
            this.liter = liter;
        }
    }
}

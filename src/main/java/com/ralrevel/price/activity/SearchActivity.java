/*
 * Lets the user pick a car brand or series by search and, when opened with fromCarSelector, hands
 * the pick back to the caller. While the input is empty, a hint panel shows stored search history
 * and six popular entries. Once text is typed, a fuzzy-match list replaces the panel and is filled
 * from a network POST for each change. Background threads load the history and popular lists,
 * store them in fields and post a message code, so handleMessage binds them on the main thread.
 * Every way of choosing an entry ends in onCarSelected, which calls returnCarResult.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.ralrevel.price.R;
import com.ralrevel.price.component.LoadingDialog2;
import com.ralrevel.price.data.CarSearchInfo;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.Util;
import com.google.gson.reflect.TypeToken;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.viewlibrary.Activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.text.Charsets;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of Message.what that handleMessage dispatches on; the two loader threads in initViews
     * send MSG_POP_SEARCH_READY and MSG_HISTORY_READY.
     */
    private static final int MSG_FUZZY_RESULTS = 0;
    private static final int MSG_FLAG_ONE = 1;
    private static final int MSG_POP_SEARCH_READY = 2;  // 终端下载结果回来
    private static final int MSG_HISTORY_READY = 3;     // 终端搜索历史

    private DataLoader dataLoader;
    private LoadingDialog2 loadingDialog5;
    private View hintView;
    private View fuzzyListView;
    private String category;
    private boolean fromCarSelector, fromHome;
    //fuzzy search widgets
    private ListView fuzzyListWidget;
    private ListView historyListView;
    private View historyLine;
    /**
     * Each response replaces this list rather than changing it, and the list click and the IME
     * search key index into whichever list is current. The search key takes element 0.
     */
    private ArrayList<CarSearchInfo> fuzzyResults = new ArrayList<>();
    private EditText searchInput;
    private String keyword;
    /**
     * Written on the loader thread before MSG_HISTORY_READY is sent, so the handler reads it only
     * after it is set.
     */
    List<CarSearchInfo> searchHistory;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_HISTORY_READY://终端搜索历史读取完成
                    if (searchHistory.size() > 0)
                        historyLine.setVisibility(View.VISIBLE);
                    // With only a layout resource, ArrayAdapter fills each row from the item's
                    // toString().
                    historyListView.setAdapter(new ArrayAdapter(SearchActivity.this, R.layout.search_list_item, searchHistory));
                    historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                        {
                            CarSearchInfo car_search = searchHistory.get(position);
                            onCarSelected(car_search);
                        }
                    });
                    break;
                case MSG_FUZZY_RESULTS:
                    loadingDialog5.dismiss();
                    // Assumes msg.obj holds an ArrayList<CarSearchInfo>; the cast is unchecked.
                    fuzzyResults = (ArrayList<CarSearchInfo>) msg.obj;
                    fuzzyListWidget.setAdapter(new ArrayAdapter(SearchActivity.this, R.layout.fuzzy_item, fuzzyResults));
                    break;
                case MSG_POP_SEARCH_READY:
                    if (popSearchList != null)
                    {
                        bindPopCars();
                    }
                    break;

            }
            super.handleMessage(msg);

        }
    };
    /**
     * Filled by a background thread; bindPopCars and onClick read indexes 0 to 5 from it.
     */
    private List<CarSearchInfo> popSearchList = null;

    @Override
    public void initViews(Bundle savedInstanceState)
    {
        // The search bar lives in this activity's own layout, so the base title bar is taken out
        // and the status bar is recoloured to match.
        rootLayout.removeView(titleBar);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.back));
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        // Both flags default to false when the caller does not set them. Unless fromCarSelector is
        // true, choosing a car has no visible effect here.
        fromCarSelector = intent.getBooleanExtra("fromCarSelector", false);
        fromHome = intent.getBooleanExtra("fromHome", false);

        dataLoader = DataLoader.getInstance(this);
        loadingDialog5 = new LoadingDialog2(this);
        LayoutInflater inflater = getLayoutInflater();
        //搜索提示界面
        hintView = inflater.inflate(R.layout.layout_search_hint, null, true);
        //模糊搜索结果
        fuzzyListView = inflater.inflate(R.layout.fuzzy_list, null, true);
        //模糊搜索结果显示
        fuzzyListWidget = (ListView) fuzzyListView.findViewById(R.id.lv_fuzzy);
        // A fuzzy match is first recorded in the history store and then passed to onCarSelected.
        fuzzyListWidget.setOnItemClickListener((arg0, arg1, position, arg3) ->
        {
            //更新历史记录当中这个车款的次序
            dataLoader.addSearchInfo(fuzzyResults.get(position));
            //结束搜索页面，返回车款ID。
            onCarSelected(fuzzyResults.get(position));

        });
        // At any time the container holds exactly one child, either hintView or fuzzyListView;
        // afterTextChanged swaps them on every edit.
        FrameLayout container = (FrameLayout) findViewById(R.id.fl);
        container.addView(hintView);
        // This id comes from another module's R class. The icon clears the field and is visible
        // only while there is text.
        View searchIcon = findViewById(com.ralrevel.commonepc.R.id.iv_search);
        View searchText = findViewById(R.id.tv_search);
        searchIcon.setOnClickListener(this);
        searchText.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable arg0)
            {
                // Trimming means whitespace-only input counts as empty and brings back the hint
                // panel.
                keyword = arg0.toString().trim();
                if (keyword.equals(""))
                {
                    container.removeAllViews();
                    container.addView(hintView);
                    loadingDialog5.dismiss();
                    searchIcon.setVisibility(View.GONE);
                } else
                {
                    searchIcon.setVisibility(View.VISIBLE);
                    container.removeAllViews();
                    container.addView(fuzzyListView);
                    try
                    {
                        // Encodes to UTF-8 bytes and decodes them again. If that throws, the trace
                        // is printed and keyword keeps its trimmed value.
                        keyword = new String(keyword.getBytes(Charsets.UTF_8), Charsets.UTF_8);
                    } catch (UnsupportedOperationException up)
                    {
                        up.printStackTrace();
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("string", keyword);
                    // One dialog object serves every request. It is closed by onFuzzyResult, by
                    // onFuzzyError or when the field is emptied.
                    loadingDialog5.dismiss();
                    loadingDialog5.show();
                    // The keyword goes in the body under "string"; onFuzzyResult and onFuzzyError
                    // handle the response only while its keyword is still the current one.
                    final String requested = keyword;
                    new HttpUtil.Builder("/api/lib/util/fuzzy/brand_or_series")
                            .Params(params)
                            .Obpost()
                            .compose(NetSchedulersTransformer.applySchedulers())
                            .subscribe(result -> {
                                // Example: typing "a" and then "ab" starts two requests. If the
                                // reply for "a" arrives last, requested is "a" while keyword is
                                // "ab", so that reply is dropped.
                                if (requested.equals(keyword))
                                    onFuzzyResult(result);
                            }, throwable -> {
                                if (requested.equals(keyword))
                                    onFuzzyError(throwable);
                            });
                }
            }

            private void onFuzzyResult(String result){
                loadingDialog5.dismiss();
                // Parses the reply as a JSON array of CarSearchInfo; the cast assumes JsonUtils
                // returns an ArrayList.
                fuzzyResults = (ArrayList<CarSearchInfo>) JsonUtils.fromJsonList(result,
                        new TypeToken<List<CarSearchInfo>>() {
                        });
                fuzzyListWidget.setAdapter(new ArrayAdapter(SearchActivity.this, R.layout.fuzzy_item, fuzzyResults));

            }

            // On failure the previous matches and fuzzyResults are cleared.
            private void onFuzzyError(Throwable throwable){
                loadingDialog5.dismiss();
                throwable.printStackTrace();
                fuzzyResults = new ArrayList<>();
                fuzzyListWidget.setAdapter(new ArrayAdapter(SearchActivity.this, R.layout.fuzzy_item, fuzzyResults));
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

        });
        // editorActions emits the IME action id for each editor action on the field.
        RxTextView.editorActions(searchInput).subscribe(tv -> onSearchAction(tv));
        TextView clearHistoryBtn = (TextView) hintView.findViewById(R.id.tv_clear_history);
        clearHistoryBtn.setOnClickListener(this);
        historyListView = (ListView) hintView.findViewById(R.id.lv_searches);
        historyLine = hintView.findViewById(R.id._line);
        // Both loaders run at the same time and each sends its own code, so history and popular
        // cars bind separately, in whichever order they finish.
        new Thread(() -> loadSearchHistory()).start();
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                popSearchList = dataLoader.getPopSearch();
                handler.sendEmptyMessage(MSG_POP_SEARCH_READY);
            }
        }).start();
    }

    /**
     * Only the search key counts, and only with non-blank text. For results [A, B] it picks A. An
     * empty list, such as before any reply arrives, gives the no-results toast. Unlike a list
     * click, this path does not call addSearchInfo.
     */
    private void onSearchAction(Integer action){
        if (action == EditorInfo.IME_ACTION_SEARCH && !searchInput.getText().toString().trim().isEmpty())
        {
            if (fuzzyResults.size() > 0)
            {
                onCarSelected(fuzzyResults.get(0));
            } else
                showToast("搜索无结果，请修改后重试", Gravity.CENTER);
        }
    }

    private void loadSearchHistory(){
        searchHistory = dataLoader.getSearchInfo();
        handler.sendEmptyMessage(MSG_HISTORY_READY);
    }

    /**
     * The only exit with a result; when fromCarSelector is false, the selection is dropped.
     */
    private void onCarSelected(CarSearchInfo carSearch){
        if (fromCarSelector)
        {
            returnCarResult(carSearch);
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_search;
    }

    @Override
    public void initData()
    {

    }

    /**
     * 把搜索到的结果传给车款选择
     */
    private void returnCarResult(CarSearchInfo carSearchInfo)
    {
        // The map always carries both ids; the title goes under one key at most. Example: series
        // "0" and brand "12" gives getIntValue 0 for the series and a positive value for the
        // brand, so the title is stored as brandName. If neither value is positive, no title is
        // added.
        String brandId = carSearchInfo.getBrand();
        String seriesId = carSearchInfo.getSeries();
        Intent intent = new Intent();
        Map<String, String> map = new HashMap<String, String>();
        map.put("brand", brandId);
        map.put("series", seriesId);
        if (Util.getIntValue(seriesId) > 0)
        {
            map.put("series_name", carSearchInfo.getTitle());
        } else if (Util.getIntValue(brandId) > 0)
        {
            map.put("brandName", carSearchInfo.getTitle());
        }
        // Passed as a HashMap, which is Serializable, under the extra key CarSearchMap, with
        // RESULT_OK.
        intent.putExtra("CarSearchMap", (Serializable) map);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        // The text button closes the screen without setting a result.
        if (v.getId() == R.id.tv_search)
        {
            finish();
        } else if (v.getId() == com.ralrevel.commonepc.R.id.iv_search)
        {
            // Emptying the field fires afterTextChanged, which restores the hint panel and hides
            // this icon.
            searchInput.setText("");
        } else if (v.getId() == R.id.tv_clear_history)
        {
            // Empties the stored history, reloads searchHistory from the store and hides the
            // divider above the history list.
            dataLoader.clearSearchInfo();
            searchHistory = dataLoader.getSearchInfo();
            ArrayAdapter adapter = ((ArrayAdapter) historyListView.getAdapter());
            if (null != adapter)
                adapter.notifyDataSetChanged();
            historyLine.setVisibility(View.GONE);
        } else
        {
            // The six popular buttons map in order to indexes 0 to 5 of popSearchList. The entry
            // is recorded in history before it is selected.
            CarSearchInfo selected = null;
            switch (v.getId()) {
                case R.id.tv_car1:
                    selected = popSearchList.get(0);
                    break;
                case R.id.tv_car2:
                    selected = popSearchList.get(1);
                    break;
                case R.id.tv_car3:
                    selected = popSearchList.get(2);
                    break;
                case R.id.tv_car4:
                    selected = popSearchList.get(3);
                    break;
                case R.id.tv_car5:
                    selected = popSearchList.get(4);
                    break;
                case R.id.tv_car6:
                    selected = popSearchList.get(5);
                    break;
                default:
                    break;
            }
            //更新历史记录当中这个车款的次序
            dataLoader.addSearchInfo(selected);
            onCarSelected(selected);
        }
    }

    /*
     * 更新界面， 下载结果送回到terminal 之后
     */
    private void bindPopCars()
    {
        // Needs at least six entries in popSearchList. It is called from the handler only after
        // the list is non-null, and the buttons get their click listener only here, so they stay
        // inert until the list arrives.
        TextView car1 = (TextView) hintView.findViewById(R.id.tv_car1);
        car1.setText(popSearchList.get(0).getTitle());
        car1.setOnClickListener(this);
        TextView car2 = (TextView) hintView.findViewById(R.id.tv_car2);
        car2.setText(popSearchList.get(1).getTitle());
        car2.setOnClickListener(this);
        TextView car3 = (TextView) hintView.findViewById(R.id.tv_car3);
        car3.setText(popSearchList.get(2).getTitle());
        car3.setOnClickListener(this);
        TextView car4 = (TextView) hintView.findViewById(R.id.tv_car4);
        car4.setText(popSearchList.get(3).getTitle());
        car4.setOnClickListener(this);
        TextView car5 = (TextView) hintView.findViewById(R.id.tv_car5);
        car5.setText(popSearchList.get(4).getTitle());
        car5.setOnClickListener(this);
        TextView car6 = (TextView) hintView.findViewById(R.id.tv_car6);
        car6.setText(popSearchList.get(5).getTitle());
        car6.setOnClickListener(this);
    }


}

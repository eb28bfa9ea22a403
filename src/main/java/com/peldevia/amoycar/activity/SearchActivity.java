/*
 * Search screen for car brands and series that returns the picked entry to the caller as a map.
 * Typing swaps the content frame between a hint view and a fuzzy-result list filled from the
 * brand_or_series request; the hint view holds six hot picks plus history for the current
 * category. Every pick, whether hot, fuzzy, history or from the search key, goes through
 * selectCar. selectCar saves the pick to history on a background thread and returns it through
 * returnResult, either at once or, when fromCarSelector is set, after the save posts
 * MSG_OPEN_ITEM. History lives in the search_history table and is cached per category in
 * SharedCache.carSearchMap; getHistory, saveHistory and clearHistory lock the activity so
 * background reads and writes of that cache don't interleave.
 */
package com.peldevia.amoycar.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import com.google.gson.reflect.TypeToken;
import com.peldevia.amoycar.R;
import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.carselect.EditorActionHandler;
import com.peldevia.amoycar.data.CarSearchInfo;
import com.peldevia.amoycar.util.CarDatabaseHelper;
import com.peldevia.amoycar.util.CarJsonParser;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.ThreadUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;
import com.peldevia.viewlibrary.LoadDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索车系界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key that splits history into groups; taken from the "category" extra with "default" as
     * fallback, and also chooses the search type in afterTextChanged.
     */
    private String category;
    /**
     * When true, the result is returned only after saveHistory finishes, through MSG_OPEN_ITEM;
     * when false, selectCar returns it immediately.
     */
    private boolean fromCarSelector;
    private static final int MSG_FUZZY_RESULT = 0;
    private static final int MSG_UNUSED_1 = 1;
    private static final int MSG_HOT_LIST = 2;
    private static final int MSG_HISTORY = 3;
    private static final int MSG_OPEN_ITEM = 4;
    private static final int MSG_REFRESH = 5;
    CarDatabaseHelper dbHelper;

    private EditText searchInput;
    private View fuzzyView;
    private ListView fuzzyListView;
    private ArrayList<CarSearchInfo> fuzzyResults = new ArrayList<>();
    private View hintView;
    List<CarSearchInfo> historyList;
    private View historyContainer;
    private ListView historyListView;
    private String keyword;
    LoadDialog loadingDialog6;
    /**
     * Runs on the main thread; every message first dismisses the loading dialog, then updates the
     * view the message names.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            loadingDialog6.dismiss();

            switch (msg.what) {
                case MSG_HOT_LIST:
                    //热门车系，热门搜索
                    if (hotSearchList != null) {
                        bindHotSearchViews();
                    }
                    break;

                // Posted by saveHistory in selector mode, so the result leaves only after the pick
                // is stored.
                case MSG_OPEN_ITEM:
                    loadingDialog6.dismiss();
                    CarSearchInfo carSearchInfo = (CarSearchInfo) msg.obj;
                    returnResult(carSearchInfo);
                    break;

                // Posted after each save so the visible history picks up the new top entry.
                case MSG_REFRESH:
                    loadHistory();
                    break;

                case MSG_HISTORY:
                    // historyList is the adapter's backing list, so it is refilled in place rather
                    // than replaced.
                    historyList.clear();
                    historyList.addAll((Collection<? extends CarSearchInfo>) msg.obj);

                    if (historyList != null && historyList.size() > 0) {

                        historyContainer.setVisibility(View.VISIBLE);
                    } else {
                        historyContainer.setVisibility(View.GONE);
                    }

                    ((ArrayAdapter) historyListView.getAdapter()).notifyDataSetChanged();
                    break;

                case MSG_FUZZY_RESULT:
                    fuzzyResults = (ArrayList<CarSearchInfo>) msg.obj;
                    fuzzyListView.setAdapter(new ArrayAdapter(SearchActivity.this, R.layout.fuzzy_item, fuzzyResults));
                    break;


                // Picks the first fuzzy result, if any, the same way the search key does in
                // onEditorAction.
                case 42:
                    //选择第一个模糊搜索结果
                    CarSearchInfo carSearchInfos = null;
                    if (fuzzyResults != null && fuzzyResults.size() > 0) {
                        carSearchInfos = fuzzyResults.get(0);
                    }
                    if (carSearchInfos != null) {
                        selectCar(carSearchInfos);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Filled from SharedCache.carSearchResults; bindHotSearchViews and onClick read indexes 0 to 5
     * from it, so it needs at least six entries.
     */
    private List<CarSearchInfo> hotSearchList = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The history table is reached through this helper by getHistory, saveHistory and
        // clearHistory.
        dbHelper = new CarDatabaseHelper(getApplicationContext(), "car300.db", 1);
        dbHelper.onCreate(dbHelper.getWritableDatabase());

        //加载对话框
        loadingDialog6 = new LoadDialog(context);

        final Intent intent = getIntent();
        category = intent.getStringExtra("category");
        // A non-null category matters: afterTextChanged switches on it, and a switch on a null
        // String throws NullPointerException.
        if (category == null) {
            category = "default";
        }

        fromCarSelector = intent.getBooleanExtra("fromCarSelector", false);

        LayoutInflater inflater = LayoutInflater.from(context);

        //hitView
        hintView = inflater.inflate(R.layout.layout_search_hint, null, true);

        //模糊搜索结果view
        fuzzyView = inflater.inflate(R.layout.fuzzy_list, null, true);
        fuzzyListView = (ListView) fuzzyView.findViewById(R.id.lv_fuzzy);
        fuzzyListView.setOnItemClickListener((parent, view, position, id) -> onFuzzyItemClick(parent, view, position, id));
        //移除title
        rootLayout.removeView(titleBar);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.back));


        //内容容器
        FrameLayout container = (FrameLayout) findViewById(R.id.fl);
        //设置hintView
        container.addView(hintView);

        final View clear = findViewById(R.id.iv_search);
        View back = findViewById(R.id.tv_search);

        clear.setOnClickListener(this);
        back.setOnClickListener(this);

        //搜索输入框
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener(new EditorActionHandler(handler));
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Stored in the field so searchBrandOrSeries can tell whether a response still
                // matches the latest text.
                keyword = s.toString().trim();
                // Empty text shows the hint view and reloads history; any other text shows the
                // fuzzy list and starts a new request.
                if ("".equals(keyword)) {
                    loadHistory();
                    //搜索框为空设置为hintView
                    container.removeAllViews();
                    container.addView(hintView);
                    clear.setVisibility(View.GONE);
                } else {
                    clear.setVisibility(View.VISIBLE);
                    //设置搜索结果view
                    container.removeAllViews();
                    container.addView(fuzzyView);

                    //弹出加载框
                    loadingDialog6.dismiss();
                    loadingDialog6.show();

                    String type="";
                    // The assess and sell categories search series only; every other category
                    // passes an empty type.
                    switch (category){
                        case "assess":
                        case "sell":
                            type="series";
                            break;
                        default:
                            type="";
                            break;
                    }
                    searchBrandOrSeries(keyword,type);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        RxTextView.editorActions(searchInput).subscribe(imeActionId ->
                SearchActivity.this.onEditorAction(imeActionId)
        );

        //清空历史记录事件
        TextView clearHistory = (TextView) hintView.findViewById(R.id.tv_clear);
        clearHistory.setOnClickListener(this);

        //历史记录
        historyList = new ArrayList();
        historyListView = (ListView) hintView.findViewById(R.id.lv_search);
        historyContainer = hintView.findViewById(R.id.search_history);
        historyListView.setOnItemClickListener((parent, view, position, id) -> onHistoryItemClick(parent, view, position, id));

        historyListView.setAdapter(new ArrayAdapter(this, R.layout.search_list_item, historyList));


        //异步加载热门搜索数据
        loadHotSearch();

        // Also fills SharedCache.carSearchMap for this category, which saveHistory and
        // clearHistory later read.
        loadHistory();
    }

    /**
     * 点击模糊搜索项事件
     */
    private void onFuzzyItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog stays up until a message or result path dismisses it.
        loadingDialog6.show();
        CarSearchInfo carSearchInfo = fuzzyResults.get(position);
        selectCar(carSearchInfo);

    }

    /**
     * 点击搜索键事件
     */
    private void onEditorAction(Integer imeActionId) {
        // The search key selects the first fuzzy result for non-empty text, or shows a toast when
        // the list is empty.
        if (imeActionId == EditorInfo.IME_ACTION_SEARCH) {
            String tempkeyword = searchInput.getText().toString().trim();
            if (tempkeyword != null && !tempkeyword.isEmpty()) {//进行车系或品牌搜索
                if (fuzzyResults.size() > 0) {
                    CarSearchInfo carSearchInfo = fuzzyResults.get(0);
                    selectCar(carSearchInfo);
                } else {
                    showToast("搜索无结果，请修改后重试", Gravity.CENTER);
                }
            }
        }
    }

    /**
     * 点击历史项事件
     */
    private void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectCar(historyList.get(position));
    }

    private void loadHistory() {
        ThreadUtil2.execute(() -> {
            queryHistoryAndSend();
        });
    }

    /**
     * 获取搜索历史记录，通过Handler发送
     */
    private void queryHistoryAndSend() {
        List<CarSearchInfo> result;
        // Takes the same lock as the synchronized methods and copies the cached list, so the main
        // thread gets a snapshot that later background saves don't change.
        synchronized (this) {
            result = new ArrayList<CarSearchInfo>(getHistory(category));
        }
        handler.obtainMessage(MSG_HISTORY, result).sendToTarget();
    }

    /**
     * 读取热门搜索
     */
    public void loadHotSearch() {
        // Hot picks are fetched once and then served from SharedCache.carSearchResults; a failed
        // request leaves the hot views unbound.
        if (SharedCache.carSearchResults == null || SharedCache.carSearchResults.size() == 0) {

            HttpUtil.get(HttpUtil.V("util/brand/hot_search_list"), new ResultCallBack() {

                @Override
                public void onSuccess(String service, String json) {
                    try {
                        SharedCache.carSearchResults = CarJsonParser.parseCarSearchTitles(new JSONArray(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If parsing threw, the cache keeps its earlier value, which may be null; the
                    // MSG_HOT_LIST case then skips binding.
                    hotSearchList = SharedCache.carSearchResults;
                    handler.sendEmptyMessage(MSG_HOT_LIST);
                }

                @Override
                public void onFailure(int errorCode, String errMsg, Throwable exception, ProxyInfo proxyInfo) {

                }
            });
        } else {
            hotSearchList = SharedCache.carSearchResults;
            handler.sendEmptyMessage(MSG_HOT_LIST);
        }
    }

    /**
     * 模糊搜索
     *
     * @param keyword     搜索关键字
     */
    public void searchBrandOrSeries(String keyword, String forbidLevel) {
        try {
            keyword = new String(keyword.getBytes(Charsets.UTF_8), Charsets.UTF_8);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        Map params = new HashMap<>();
        params.put("string", keyword);
        // Captured so the callback can compare it with the current keyword field.
        final String requestedKeyword = keyword;


        new HttpUtil.Builder("/api/lib/util/fuzzy/brand_or_series")
                .Params(params).Obpost().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // A response for text that has since changed is discarded, so a slow reply
                    // can't overwrite the list for newer input.
                    if (requestedKeyword.equals(SearchActivity.this.keyword)) {
                        SearchActivity.this.showFuzzyResults(body);
                    }
                }, error -> {
                    SearchActivity.this.onSearchError(error);
                });

    }

    /**
     * 显示搜索结果
     */
    private void showFuzzyResults(String response) {
        loadingDialog6.dismiss();
        // Replaces the list and adapter outright; onFuzzyItemClick and onEditorAction then index
        // into this new list.
        fuzzyResults = (ArrayList) JsonUtils.fromJsonList(response, new TypeToken<List<CarSearchInfo>>() {
        });
        fuzzyListView.setAdapter(new ArrayAdapter(SearchActivity.this, R.layout.fuzzy_item, fuzzyResults));
    }

    /**
     * 搜索失败处理
     */
    private void onSearchError(Throwable error) {
        loadingDialog6.dismiss();
        error.printStackTrace();
    }


    /**
     * 获取本地记录的最近搜索车系的历史记录 同步方法 如果在主线程中调用有可能会引发ANR
     */
    public synchronized List<CarSearchInfo> getHistory(String category) {

        // Blank categories share the "default" group, as in saveHistory.
        if (CommonUtil.isBlank(category)) {
            category = "default";
        }
        if (SharedCache.carSearchMap == null) {
            SharedCache.carSearchMap = Collections.synchronizedMap(new HashMap<String, List<CarSearchInfo>>());
        }
        List<CarSearchInfo> recentSearchCars = SharedCache.carSearchMap.get(category);

        // The database is read only on the first call for a category; later calls return the
        // cached list, which saveHistory and clearHistory keep in step with the table.
        if (recentSearchCars == null) {
            recentSearchCars = new ArrayList<CarSearchInfo>();
            SharedCache.carSearchMap.put(category, recentSearchCars);
            String[] logs = new String[]{"brandId", "seriesId", "category", "title"};
            Cursor recentCar = dbHelper.query("search_history", logs,
                    "category=?", new String[]{category}, null, null, null);
            recentCar.moveToFirst();
            while (!recentCar.isAfterLast()) {
                CarSearchInfo carSearchInfo = new CarSearchInfo();
                carSearchInfo.setBrand(recentCar.getString(0));
                carSearchInfo.setSeries(recentCar.getString(1));
                carSearchInfo.setCategory(recentCar.getString(2));
                carSearchInfo.setTitle(recentCar.getString(3));
                // Each row goes to index 0, so the list is in reverse cursor order; rows R1, R2,
                // R3 become R3, R2, R1.
                recentSearchCars.add(0, carSearchInfo);
                recentCar.moveToNext();
            }
            recentCar.close();
        }
        return recentSearchCars;
    }


    /**
     * 保存最近搜索车系的历史记录
     */
    public synchronized void saveHistory(CarSearchInfo carSearchInfo, String category) {
        if (CommonUtil.isBlank(category)) {
            category = "default";
        }
        // Expects getHistory to have created this category's list already; loadHistory from
        // onCreate does that.
        List<CarSearchInfo> recentSearchCars = SharedCache.carSearchMap.get(category);
        Iterator<CarSearchInfo> itor = recentSearchCars.iterator();
        while (itor.hasNext()) {
            CarSearchInfo model = itor.next();
            // An earlier entry with the same brand and series is removed from memory and the
            // database, so a repeated pick moves to the top instead of being duplicated. The
            // database delete matches brand and series in this category.
            if (model.getBrand() != null && model.getBrand().equals(carSearchInfo.getBrand())) {
                if (model.getSeries().equals(carSearchInfo.getSeries())) {
                    itor.remove();
                    dbHelper.delete("search_history", "brandId=? and seriesId=? and category=?", new String[]{model.getBrand(), model.getSeries(), category});
                    break;
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("brandId", carSearchInfo.getBrand());
        values.put("seriesId", carSearchInfo.getSeries());
        values.put("category", category);
        values.put("title", carSearchInfo.getTitle());

        // The newest pick goes first in memory, and the table gets a new row for it.
        recentSearchCars.add(0, carSearchInfo);

        dbHelper.insert("search_history", null, values);
        handler.sendEmptyMessage(MSG_REFRESH);

        if (fromCarSelector) {
            handler.obtainMessage(MSG_OPEN_ITEM, carSearchInfo).sendToTarget();
        }
    }


    /**
     * 查询最新搜索车系 保存搜索历史记录 然后返回结果
     *
     * @param carSearchInfo 查询结果对象
     */
    private void selectCar(final CarSearchInfo carSearchInfo) {

        // The save touches the database, so it runs off the main thread; in selector mode the
        // result is sent from that thread when the save ends.
        ThreadUtil2.execute(() -> {
                saveHistoryForCategory(carSearchInfo);
        });

        if (!fromCarSelector) {
            deliverResult(carSearchInfo);
        }
    }

    /**
     * 保存查询记录
     *
     * @param carSearchInfo 查询结果对象
     */
    private void saveHistoryForCategory(CarSearchInfo carSearchInfo) {
        saveHistory(carSearchInfo, category);
    }

    /**
     * 返回结果
     */
    private void returnResult(CarSearchInfo carSearchInfo) {
        String brandId = carSearchInfo.getBrand();
        String seriesId = carSearchInfo.getSeries();
        Intent data = new Intent();
        Map map = new HashMap();
        map.put("brand", brandId);
        map.put("series", seriesId);
        // Example: brand "12", series "0", empty brand_name and title "X" give brandName "X" and
        // no series_name, provided toInt reads "12" as 12 and "0" as 0; a series above zero adds
        // series_name set to the title.
        final int seriesIdint = CommonUtil.toInt((Object) seriesId);
        final String title = carSearchInfo.getTitle();
        final String brandName = carSearchInfo.getBrand_name();
        if (CommonUtil.toInt((Object) brandId) > 0) {
            map.put("brandName", CommonUtil.isNullOrEmpty(brandName) && seriesIdint <= 0 && !CommonUtil.isNullOrEmpty(title) ? title : brandName);
        }
        if (seriesIdint > 0) {
            map.put("series_name", title);
        }

        // The caller reads the map under "CarSearchMapKey".
        data.putExtra("CarSearchMapKey", (Serializable) map);
        SearchActivity.this.setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 返回结果
     */
    private void deliverResult(CarSearchInfo carSearchInfo) {
        // Used on the non-selector path, right after the background save is queued.
        loadingDialog6.dismiss();
        returnResult(carSearchInfo);
    }

    /**
     * 异步方法 清除历史记录
     */
    public void clearHistoryAsync(String category) {
        ThreadUtil2.execute(() -> {
                clearHistory(category);
        });
    }

    /**
     * 通过category清除所有历史记录
     */
    private synchronized void clearHistory(String category) {
        // Clears both the table rows and the cached list for the category; assumes getHistory has
        // cached that category.
        dbHelper.delete("search_history", "category=?", new String[]{category});
        SharedCache.carSearchMap.get(category).clear();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.tv_search) {
            finish();
        } else if (id == R.id.iv_search) {
            searchInput.setText("");
        } else if (id == R.id.tv_clear) {
            //清空历史记录
            historyList.clear();
            clearHistoryAsync(category);

            ((ArrayAdapter) historyListView.getAdapter()).notifyDataSetChanged();

            historyContainer.setVisibility(View.GONE);

        } else {
            CarSearchInfo chosen = null;
            // Hot views tv_car1 to tv_car6 map to hotSearchList indexes 0 to 5.
            if (id == R.id.tv_car1) {
                chosen = hotSearchList.get(0);
            } else if (id == R.id.tv_car2) {
                chosen = hotSearchList.get(1);
            } else if (id == R.id.tv_car3) {
                chosen = hotSearchList.get(2);
            } else if (id == R.id.tv_car4) {
                chosen = hotSearchList.get(3);
            } else if (id == R.id.tv_car5) {
                chosen = hotSearchList.get(4);
            } else if (id == R.id.tv_car6) {
                chosen = hotSearchList.get(5);
            }
            selectCar(chosen);

        }
    }

    /**
     * 绑定热门搜索
     */
    private void bindHotSearchViews() {
        // Needs at least six hot entries; each TextView shows one title and routes its click to
        // onClick.
        TextView tv_car1 = (TextView) hintView.findViewById(R.id.tv_car1);
        tv_car1.setText(hotSearchList.get(0).getTitle());
        tv_car1.setOnClickListener(this);

        TextView tv_car2 = (TextView) hintView.findViewById(R.id.tv_car2);
        tv_car2.setText(hotSearchList.get(1).getTitle());
        tv_car2.setOnClickListener(this);

        TextView tv_car3 = (TextView) hintView.findViewById(R.id.tv_car3);
        tv_car3.setText(hotSearchList.get(2).getTitle());
        tv_car3.setOnClickListener(this);

        TextView tv_car4 = (TextView) hintView.findViewById(R.id.tv_car4);
        tv_car4.setText(hotSearchList.get(3).getTitle());
        tv_car4.setOnClickListener(this);

        TextView tv_car5 = (TextView) hintView.findViewById(R.id.tv_car5);
        tv_car5.setText(hotSearchList.get(4).getTitle());
        tv_car5.setOnClickListener(this);

        TextView tv_car6 = (TextView) hintView.findViewById(R.id.tv_car6);
        tv_car6.setText(hotSearchList.get(5).getTitle());
        tv_car6.setOnClickListener(this);
    }


}

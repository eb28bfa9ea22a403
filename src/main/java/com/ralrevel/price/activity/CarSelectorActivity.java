/*
 * Lets the user pick a car in up to three steps (brand, then series, then model) and returns the
 * choice to the caller through setResult. Brands appear in a main list with a letter bar. Series
 * and models open in two stacked drawers of a LooseGravityLimitDrawerLayout. Each load runs
 * DataLoader on a new thread, stores the result in a shared field and posts a message code to
 * messageHandler, which builds the adapter on the main thread. Intent extras set how deep the
 * choice goes, whether "no limit" rows are added, and which brand and series to preselect; a
 * search screen can supply the same preselection.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.adapter.BrandListAdapter;
import com.ralrevel.price.adapter.ModelListAdapter;
import com.ralrevel.price.adapter.SeriesAdapter;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.component.LooseGravityLimitDrawerLayout;
import com.ralrevel.price.component.LoadingDialog2;
import com.ralrevel.price.data.BrandInfo;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.ModelInfo;
import com.ralrevel.price.data.ModelListInfo;
import com.ralrevel.price.data.SeriesInfo;
import com.ralrevel.price.util.DensityUtils;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.viewlibrary.SlideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every selection leaves through returnSelection with the extras brandId, brandName, seriesId and
 * series_name. It adds either modelInfo for a chosen model or noLimit, which holds the name of the
 * level where the choice stopped. Leaving with back gives no result.
 */
public class CarSelectorActivity extends BottomActivity {

    /**
     * Written by loader threads and read by messageHandler once the matching message arrives; each
     * load assigns a new list or object to the field.
     */
    private List<BrandInfo> brands = null;
    private List<SeriesInfo> series = null;
    private ModelListInfo modelListInfo = null;

    private String brandName;
    private String seriesName;

    private ListView brandListView;
    private ListView seriesListView;
    private ListView modelListView;

    private LinearLayout modelLayout;

    private LinearLayout seriesLayout;

    private float modelListWidth;

    private LooseGravityLimitDrawerLayout drawerLayout;

    private SlideBar slideBar;

    private LoadingDialog2 loadingDialog2;

    private DataLoader dataLoader2;

    /**
     * The series id -1 marks the "不限车系" placeholder row. Preselection treats only ids above zero
     * as real.
     */
    private int brandId;

    private int seriesId;
    /**
     * Set by preselectFromIntent before series load so the MSG_SERIES_LOADED step scrolls to
     * seriesId; cleared once that step runs.
     */
    private boolean pendingSeriesSelect = false;

    //是否可以不选车系
    //false: 不能不选, true: 可以不选
    private boolean noLimit;

    /**
     * Depth at which the choice returns: 1 returns after a brand, 2 after a series, and 3 also
     * opens the models of a preselected series by itself. With any other value, models load only
     * when the user taps a series.
     */
    private int carSelectLevel = 0;

    private String category;

    private View modelLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_selector);
        titleBar.setTitle("选择车型");
        // The search icon is a plain View, 28 dp square, vertically centred and 15 dp from the
        // title bar's right edge; tapping it opens SearchActivity.
        View search=new View(context);
        search.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_search_white_24dp));
        search.setOnClickListener(v1 -> {
            openSearch(v1);
        });
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(context,28),DensityUtils.dp2px(context,28));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0,0,DensityUtils.dp2px(context,15),0);
        titleBar.addView(search,layoutParams);
        dataLoader2 = DataLoader.getInstance(this);

        //读取启动参数
        Intent intent = getIntent();

        //设置"不限车系"的开关,默认不显示"不限车系"选项
        noLimit = intent.getBooleanExtra("enableNoLimit", false);

        // Passed on unchanged to SearchActivity by openSearch.
        category = intent.getStringExtra("category");

        //根据传递过来的值判断在哪一级别选择车辆
        carSelectLevel = intent.getIntExtra("carSelectLevel", 0);

        //加载提示框
        loadingDialog2 = new LoadingDialog2(this);

        //获取车系和车型的布局
        seriesLayout = (LinearLayout) findViewById(R.id.ll_seriesList);
        modelLayout = (LinearLayout) findViewById(R.id.ll_modelList);

        //获取brandListView
        brandListView = (ListView) findViewById(R.id.carBrandList);

        //获取seriesListView
        seriesListView = (ListView) findViewById(R.id.carSerieslist);

        //设置车系Layout的宽度
        ViewGroup.LayoutParams params = seriesLayout.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The series drawer is the screen width less 65 dp, e.g. 1080 px at density 3.0 gives 1080
        // - 195 = 885 px.
        params.width = (int) (screenWidth - 65 * dm.density);
        seriesLayout.setLayoutParams(params);

        //获取modelListView
        modelListView = (ListView) findViewById(R.id.carModelList);

        //设置车型布局的宽度
        params = modelListView.getLayoutParams();
        // The model list takes 60% of the display width, e.g. 1080 px gives 648.0, truncated to
        // 648 px.
        params.width = getScreenWidthFraction(0.6).intValue();
        modelListView.setLayoutParams(params);

        // Width handed to ModelListAdapter: the list width less 25 dp converted by
        // UIUtil.dp2pxFloat.
        modelListWidth = params.width - UIUtil.dp2pxFloat(this, 25);

        //获取加载车型布局
        modelLoadingView = modelLayout.findViewById(R.id.ll_model_loading);
        params = modelLoadingView.getLayoutParams();
        params.width = getScreenWidthFraction(0.6).intValue();
        // The loading placeholder's height is the screen height less 150 dp, e.g. 1920 - 150 * 3.0
        // = 1470 px.
        params.height = (int) (dm.heightPixels - 150 * dm.density);
        modelLoadingView.setLayoutParams(params);
        TextView textView1 = (TextView) modelLoadingView.findViewById(R.id.textView1);
        textView1.setText("加载车型中");
        ImageView loading = (ImageView) modelLoadingView.findViewById(R.id.imageView1);
        loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.assess_loading));

        //设置车系的收起事件
        View packupSeries = seriesLayout.findViewById(R.id.ll_packup_model);
        packupSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the model drawer also open, closeMore makes onDrawerClosed close the series
                // drawer right after the model drawer, so both collapse in turn; otherwise only
                // the series drawer closes.
                if (drawerLayout.isDrawerOpen(modelLayout)) {
                    drawerLayout.setCloseMore(true);
                    drawerLayout.closeDrawer(modelLayout);
                } else {
                    drawerLayout.closeDrawer(seriesLayout);
                }
            }
        });

        //设置车型的收起事件
        modelLayout.findViewById(R.id.ll_packup_models).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(modelLayout);
            }
        });

        //获取slideBar并且添加点击实现
        slideBar = (SlideBar) findViewById(R.id.slidebar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnLetterChangeListener() {

            @Override
            public void onTouchLetter(MotionEvent event, String value) {
                int action = event.getAction();
                // Only press and drag move the brand list; release and other actions leave it
                // where it is.
                if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                    return;
                }
                BrandListAdapter adapter = (BrandListAdapter) brandListView.getAdapter();
                // The adapter is null until MSG_BRANDS_LOADED sets it, so touches before then are
                // ignored.
                if (adapter == null) {
                    return;
                }
                int position = adapter.positionOfInitial(value);
                brandListView.setSelection(position);
            }
        });

        //获取drawerLayout, 禁用手势, 去掉遮罩颜色
        drawerLayout = (LooseGravityLimitDrawerLayout) findViewById(R.id.drawerLayout);
        // onDrawerClosed restores this mode when the series drawer closes, and loadSeries switches
        // to mode 0 before that drawer opens; scrim colour 0 removes the dim overlay.
        drawerLayout.setDrawerLockMode(1);
        drawerLayout.setScrimColor(0x00000000);

        drawerLayout.setDrawerListener(new LooseGravityLimitDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the series drawer relocks the drawers. Closing the model drawer also
                // closes the series drawer only when closeMore was set just before.
                switch (drawerView.getId()) {
                    case R.id.ll_seriesList:
                        drawerLayout.setDrawerLockMode(1);
                        break;
                    case R.id.ll_modelList:
                        if (drawerLayout.isCloseMore()) {
                            drawerLayout.closeDrawer(seriesLayout);
                        }
                        break;
                }
                // Reset after every close, so a later plain close of the model drawer leaves the
                // series drawer open.
                drawerLayout.setCloseMore(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        //设置品牌选项点击事件
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                messageHandler.obtainMessage(MSG_HIDE_LOADING).sendToTarget();
                BrandListAdapter adapter = (BrandListAdapter) brandListView.getAdapter();
                Object item = adapter.getItem(position);
                // Items that are null or a String rather than a BrandInfo cannot be selected.
                if (item == null || item instanceof String) {
                    return;
                }
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                loadingDialog2.setMessage("加载车系中");
                loadingDialog2.show();
                // Old series are cleared before the new load so the previous brand's rows are not
                // shown meanwhile.
                SeriesAdapter seriesAdapter = (SeriesAdapter) seriesListView.getAdapter();
                if (seriesAdapter != null) {
                    seriesAdapter.clear();
                }
                BrandInfo b = (BrandInfo) item;
                String initial = b.getInitial();
                brandId = b.getId();
                brandName = b.getName();
                // A brand under the "#" initial, or any brand at level 1, ends the choice here,
                // with the brand name as the noLimit value.
                if ("#".equals(initial) || carSelectLevel == 1) {
                    finishWithNoLimit(brandName);
                    return;
                }
                loadSeries();
            }
        });

        loadBrands();
    }

    private void openSearch(View v) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("fromCarSelector",true);
        // Request code 3000 is the one matched in onActivityResult.
        startActivityForResult(intent,3000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated search menu show.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search,menu);
        return true;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void initView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search leaves the current lists and selection as they were.
        if(resultCode!=RESULT_OK){
            return;
        }
        if(requestCode==3000){
            // The search screen returns a serializable map of strings keyed brand, series,
            // brandName and series_name.
            Map<String,String> ansmap= (Map<String, String>) data.getSerializableExtra("CarSearchMap");
            applyInitialSelection(ansmap);
        }
    }

    /**
     * Message codes that loader threads post to messageHandler.
     */
    private static final int MSG_REQUEST_FAILED = 1;
    private static final int MSG_CODE_2 = 2;
    private static final int MSG_HIDE_LOADING = 3;

    private static final int MSG_BRANDS_LOADED = 4;
    private static final int MSG_SERIES_LOADED = 5;
    private static final int MSG_MODELS_LOADED = 6;
    private static final int MSG_NO_SERIES = 7;
    private static final int MSG_NO_MODELS = 8;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loader threads and delayed messages can still arrive after finish(); they are
            // dropped then.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // A failure in any of the three loads resets all loading UI (dialog, model
                // placeholder, model drawer) before the toast.
                case MSG_REQUEST_FAILED:
                    loadingDialog2.dismiss();
                    modelLoadingView.setVisibility(View.GONE);
                    drawerLayout.closeDrawer(modelLayout);
                    UIUtil.toastShort(CarSelectorActivity.this, "网络操作失败");
                    break;
                case MSG_BRANDS_LOADED:
                    loadingDialog2.dismiss();
                    // The letter bar takes its letters from DataLoader; without initials it keeps
                    // its earlier letters.
                    final List<String> initials = dataLoader2.getBrandInitials();
                    if (initials != null) {
                        slideBar.setLetters(initials.toArray(new String[initials.size()]));
                    }
                    slideBar.invalidate();
                    final BrandListAdapter brandAdapter = new BrandListAdapter(CarSelectorActivity.this, brands);
                    brandListView.setAdapter(brandAdapter);
                    initTitleBar();
                    // Preselection from the intent needs both the brand and series extras; -1 is
                    // the default when either is missing.
                    brandId = Util.getIntValue(getIntent().getIntExtra("brand" , -1));
                    seriesId = Util.getIntValue(getIntent().getIntExtra("series" , -1));
                    if(brandId != -1 && seriesId != -1){
                        preselectFromIntent();
                    }
                    break;
                case MSG_SERIES_LOADED:
                    loadingDialog2.dismiss();
                    final SeriesAdapter seriesAdapter = new SeriesAdapter(CarSelectorActivity.this, series);
                    seriesListView.setAdapter(seriesAdapter);
                    // A new listener comes with each series load and reads the adapter at tap
                    // time.
                    seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            messageHandler.obtainMessage(MSG_HIDE_LOADING).sendToTarget();
                            SeriesAdapter adapter = (SeriesAdapter) seriesListView.getAdapter();
                            Object item = adapter.getItem(position);
                            if (item == null || item instanceof String) {
                                return;
                            }
                            adapter.setSelectedPosition(position);
                            adapter.notifyDataSetChanged();
                            SeriesInfo s = (SeriesInfo) item;
                            seriesId = s.getId();
                            seriesName = s.getName();
                            // -1 is the "不限车系" row that SeriesLoader inserts; it returns the brand
                            // name as the noLimit value.
                            if (seriesId == -1) {
                                finishWithNoLimit(brandName);
                                return;
                            }
                            if (carSelectLevel == 2) {
                                finishWithNoLimit(seriesName);
                                return;
                            }
                            loadModels();
                        }
                    });
                    drawerLayout.openDrawer(seriesLayout);
                    // Runs 300 ms after the series drawer starts opening, and acts only when
                    // preselectFromIntent set pendingSeriesSelect.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingSeriesSelect) {
                                pendingSeriesSelect = false;
                                // findPositionById gives -1 when the loaded brand has no series
                                // with this id.
                                int index = seriesAdapter.findPositionById(seriesId);
                                if (index == -1) {
                                    pendingSeriesSelect = false;
                                    UIUtil.toastShort(CarSelectorActivity.this, "该车系不支持");
                                    return;
                                }
                                seriesName = ((SeriesInfo) seriesAdapter.getItem(index)).getName();
                                seriesListView.setSelection(index);
                                // At level 2 the "close" extra (default true) returns the series
                                // now that its name and its brand's are known.
                                if (carSelectLevel == 2 && getIntent().getBooleanExtra("close", true)) {
                                    finishWithNoLimit(seriesName);
                                    return;
                                }
                                // Below level 3 the list otherwise only scrolls to the series, and
                                // the user still taps it.
                                if (carSelectLevel != 3) {
                                    return;
                                }
                                // At level 3, after another 100 ms, the series is highlighted and
                                // its models loaded as if it had been tapped.
                                final int position = index;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        seriesAdapter.setSelectedPosition(position);
                                        seriesAdapter.notifyDataSetChanged();
                                        loadModels();
                                    }
                                }, 100);
                                pendingSeriesSelect = false;
                            }
                        }
                    }, 300);
                    break;
                case MSG_MODELS_LOADED:
                    // The field is read here 300 ms after the worker set it, and it is shared with
                    // any later model load, so null is checked again.
                    if (modelListInfo == null) {
                        modelLoadingView.setVisibility(View.GONE);
                        showToast("车型选择异常，请重新选择");
                        return;
                    }
                    final ModelListAdapter modelAdapter = new ModelListAdapter(CarSelectorActivity.this, modelListInfo, modelListWidth);
                    modelListView.setAdapter(modelAdapter);
                    modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Object item = modelListView.getAdapter().getItem(position);
                            if (item == null || item instanceof String) {
                                return;
                            }
                            ModelInfo modelInfo = (ModelInfo) item;
                            // -1 is the "不限车型" row that loadModels inserts; it returns the series
                            // name as the noLimit value.
                            if (modelInfo.getId() == -1) {
                                finishWithNoLimit(seriesName);
                                return;
                            }
                            // A real model returns the current brand and series fields together
                            // with the ModelInfo object itself.
                            Map<String, Serializable> m = new HashMap<>();
                            m.put("brandId", brandId);
                            m.put("brandName", brandName);
                            m.put("seriesId", seriesId);
                            m.put("series_name", seriesName);
                            m.put("modelInfo", modelInfo);
                            returnSelection(m);
                        }
                    });

                    modelListView.setVisibility(View.VISIBLE);
                    //隐藏加载车型布局
                    modelLoadingView.setVisibility(View.GONE);
                    break;
                case MSG_NO_SERIES:
                    // The series drawer stays closed here, because only MSG_SERIES_LOADED opens
                    // it.
                    loadingDialog2.dismiss();
                    UIUtil.toastShort(CarSelectorActivity.this, "暂无车系");
                    break;
                case MSG_NO_MODELS:
                    loadingDialog2.dismiss();
                    modelLoadingView.setVisibility(View.GONE);
                    drawerLayout.closeDrawer(modelLayout);
                    UIUtil.toastShort(CarSelectorActivity.this, "暂无车型");
                    break;
            }

        }
    };

    /**
     * Copies each map entry into the result intent as a Serializable extra. It logs the brand and
     * series names with EventTracker, then sets RESULT_OK and finishes.
     */
    private void returnSelection(Map<String, Serializable> m) {
        Intent intent = new Intent();
        for (String k : m.keySet()) {
            intent.putExtra(k, m.get(k));
        }
        new EventTracker(context).put("品牌",brandName)
                .put("车系",seriesName).track("品牌选择器");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the default display's metrics anew on each call and scales the width in pixels by the
     * fraction.
     */
    private Double getScreenWidthFraction(double fraction) {
        // 创建一个度量对象
        DisplayMetrics metrics = new DisplayMetrics();
        // 从被创造的windows得到此对象的屏幕度量
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 返回宽度的一部分
        return metrics.widthPixels * fraction;
    }

    /**
     * Returns false when either the child or the drawer layout is null, so callers need not check
     * either first.
     */
    private boolean isDrawerOpenFor(View child) {
        if (child == null) {
            return false;
        }
        if (drawerLayout == null) {
            return false;
        }
        return drawerLayout.isDrawerOpen(child);
    }

    private void loadBrands() {
        loadingDialog2.setMessage("加载品牌中");
        loadingDialog2.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageHandler.obtainMessage(MSG_HIDE_LOADING).sendToTarget();
                brands = dataLoader2.getCarBrandList();
                // Null and empty both count as a failed request here, whereas empty series and
                // model lists have their own messages.
                if (brands == null || brands.size() == 0) {
                    messageHandler.obtainMessage(MSG_REQUEST_FAILED).sendToTarget();
                    return;
                }
                if (!noLimit) {
                    // Collections.copy needs a destination at least as long as its source, so the
                    // list starts with one null per brand (e.g. 40 nulls for 40 brands), which the
                    // copy overwrites; brands then refers to this new list.
                    ArrayList<BrandInfo> list = new ArrayList<BrandInfo>(Arrays.asList(new BrandInfo[brands.size()]));
                    Collections.copy(list, brands);
                    brands = list;
                }
                messageHandler.obtainMessage(MSG_BRANDS_LOADED).sendToTarget();
            }
        }).start();
    }

    private void loadSeries() {
        // Switches the drawers to mode 0 before MSG_SERIES_LOADED opens the series drawer.
        drawerLayout.setDrawerLockMode(0);
        new Thread(new SeriesLoader()).start();
    }

    /**
     * Reads brandId when the thread runs, so it loads the series of the brand set last.
     */
    class SeriesLoader implements Runnable {
        @Override
        public void run() {
            series = dataLoader2.getCarSeriesList(brandId);
            if (series == null) {
                messageHandler.obtainMessage(MSG_REQUEST_FAILED).sendToTarget();
                return;
            }
            if (series.size() == 0) {
                messageHandler.obtainMessage(MSG_NO_SERIES).sendToTarget();
                return;
            }
            if (noLimit) {
                // Copied as with brands, then the placeholder with id -1 goes to index 0, e.g. 5
                // series become 6 rows; the list DataLoader returned is not changed.
                ArrayList<SeriesInfo> list = new ArrayList<SeriesInfo>(Arrays.asList(new SeriesInfo[series.size()]));
                Collections.copy(list, series);
                series = list;
                SeriesInfo s = new SeriesInfo();
                s.setId(-1);
                s.setSeriesGroupName("不限车系");
                s.setName("不限车系");
                series.add(0, s);
            }
            messageHandler.obtainMessage(MSG_SERIES_LOADED).sendToTarget();
        }
    }

    /**
     * Hides the old list, shows the loading placeholder and opens the model drawer before
     * fetching; the thread reads seriesId when it runs.
     */
    private void loadModels() {
        modelListView.setVisibility(View.GONE);
        modelLoadingView.setVisibility(View.VISIBLE);
        drawerLayout.openDrawer(modelLayout);
        new Thread(new Runnable() {

            @Override
            public void run() {
                modelListInfo = dataLoader2.getCarModelList(seriesId);
                if (modelListInfo == null) {
                    messageHandler.obtainMessage(MSG_REQUEST_FAILED).sendToTarget();
                    return;
                }
                // Takes getModelInfos() to be non-null whenever the ModelListInfo itself is.
                if (modelListInfo.getModelInfos().size() == 0) {
                    messageHandler.obtainMessage(MSG_NO_MODELS).sendToTarget();
                    return;
                }
                // Wraps a copy with the "不限车型" placeholder first in a new ModelListInfo that keeps
                // the same gear map, leaving DataLoader's object unchanged.
                if (noLimit) {
                    List<ModelInfo> list = new ArrayList<ModelInfo>(Arrays.asList(new ModelInfo[modelListInfo.getModelInfos().size()]));
                    Collections.copy(list, modelListInfo.getModelInfos());
                    ModelInfo modelInfo = new ModelInfo();
                    modelInfo.setId(-1);
                    modelInfo.setSimpleName("不限车型");
                    modelInfo.setYear("不限车型");
                    list.add(0, modelInfo);
                    ModelListInfo mlf = new ModelListInfo();
                    mlf.setModelInfos(list);
                    mlf.setGearMap(modelListInfo.getGearMap());
                    modelListInfo = mlf;
                }
                // Delivered after 300 ms; the handler reads modelListInfo at that time, not now.
                messageHandler.sendEmptyMessageDelayed(MSG_MODELS_LOADED, 300);  //延时执行加载数据
            }
        }).start();
    }

    /**
     * Ends the choice above model level. param is the name of the level chosen and is sent as
     * noLimit next to whatever brand and series fields are set at that moment.
     */
    private void finishWithNoLimit(String param) {
        loadingDialog2.dismiss();
        Map<String, Serializable> m = new HashMap<>();
        m.put("brandId", brandId);
        m.put("brandName", brandName);
        m.put("seriesId", seriesId);
        m.put("series_name", seriesName);
        m.put("noLimit", param);
        returnSelection(m);
    }

    /**
     * Keeps the models whose gear type and liter both match. A filter value that fails
     * Util.isValid is skipped, so a valid gearType with an invalid liter compares the gear type
     * only. Each model's gear type and liter must be non-null whenever the matching filter
     * applies.
     */
    private List<ModelInfo> filterModels(List<ModelInfo> modelInfos, String gearType, String liter) {
        List<ModelInfo> filtedModels = new ArrayList<>();
        for (ModelInfo modelInfo : modelInfos) {
            if (Util.isValid(gearType) && !modelInfo.getGearType().equals(gearType)) {
                continue;
            }
            if (Util.isValid(liter) && !modelInfo.getLiter().equals(liter)) {
                continue;
            }
            filtedModels.add(modelInfo);
        }
        return filtedModels;
    }

    /**
     * Selects a brand from outside the list: it scrolls to the brand at once, then after 100 ms
     * highlights it and loads its series. Brands must already be loaded, since the adapter is used
     * without a null check.
     */
    public void selectBrand(BrandInfo brandInfo) {
        brandId = brandInfo.getId();
        brandName = brandInfo.getName();
        final BrandListAdapter brandAdapter  = (BrandListAdapter) brandListView.getAdapter();
        final int position = brandAdapter.positionOfBrand(brandId);
        brandListView.setSelection(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                brandAdapter.setSelectedPosition(position);
                brandAdapter.notifyDataSetChanged();
                loadingDialog2.setMessage("加载车系中");
                loadingDialog2.show();
                SeriesAdapter seriesAdapter = (SeriesAdapter) seriesListView.getAdapter();
                if (seriesAdapter != null) {
                    seriesAdapter.clear();
                }
                loadSeries();
            }
        }, 100);
    }

    /**
     * Closes whatever drawers are open. closeMore makes an open model drawer take the series
     * drawer with it.
     */
    public void initTitleBar() {
        if (isDrawerOpenFor(modelLayout)) {
            drawerLayout.setCloseMore(true);
            drawerLayout.closeDrawer(modelLayout);
        } else if (isDrawerOpenFor(seriesLayout)) {
            drawerLayout.closeDrawer(seriesLayout);
        }
    }

    /**
     * Turns the search map's id strings into ints with Util.getIntValue, takes the names as given,
     * then follows the same preselection path as the intent extras.
     */
    public void applyInitialSelection(Map<String, String> m) {
        brandId = Util.getIntValue(m.get("brand"));
        seriesId = Util.getIntValue(m.get("series"));
        brandName = m.get("brandName");
        seriesName = m.get("series_name");
        preselectFromIntent();
    }

    private void preselectFromIntent() {
        boolean isClose = getIntent().getBooleanExtra("close", true);
        // At level 2 with a known series whose name and brand name were passed in, the "close"
        // extra (default true) returns the series straight away without showing any list.
        if (carSelectLevel == 2 && seriesId > 0 && isClose && brandName != null && seriesName != null) {
            finishWithNoLimit(seriesName);
            return;
        }
        // Without a brand id above zero nothing is preselected.
        if (brandId <= 0) {
            return;
        }
        initTitleBar();
        final BrandListAdapter brandAdapter =
                (BrandListAdapter) brandListView.getAdapter();
        // The adapter exists only after brands load; a preselection made earlier stops here.
        if (brandAdapter == null) {
            return;
        }
        final int position = brandAdapter.positionOfBrand(brandId);
        if (position == -1) {
            UIUtil.toastShort(CarSelectorActivity.this, "该品牌不支持");
            return;
        }
        //智能选择车系
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                brandName = ((BrandInfo) brandAdapter.getItem(position)).getName();
                brandListView.setSelection(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        brandAdapter.setSelectedPosition(position);
                        brandAdapter.notifyDataSetChanged();
                        loadingDialog2.setMessage("加载车系中");
                        loadingDialog2.show();
                        SeriesAdapter seriesAdapter = (SeriesAdapter) seriesListView.getAdapter();
                        if (seriesAdapter != null) {
                            seriesAdapter.clear();
                        }
                        // Only a series id above zero is looked up once the series arrive.
                        if (seriesId > 0) {
                            pendingSeriesSelect = true;
                        }
                        loadSeries();
                    }
                }, 100);
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Back closes the innermost open drawer first, model before series. Only from the plain brand
     * list does it finish, and then with no result.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout == null) {
            finish();
        }
        if (isDrawerOpenFor(modelLayout)) {
            drawerLayout.closeDrawer(modelLayout);
        } else if (isDrawerOpenFor(seriesLayout)) {
            drawerLayout.closeDrawer(seriesLayout);
        } else {
            finish();
        }
    }
}

/*
 * Lists cars for sale online that match the brand, series, region, model and price range passed in
 * the intent, loading more pages as the user scrolls. loadCarSources sets loading, fetches one
 * page on a new background thread and posts the outcome to the handler, which appends rows and
 * refreshes the adapter, or undoes the page advance and shows a toast on failure. The handler
 * clears loading and dismisses the progress dialog, so the scroll listener starts no new page
 * until the previous one is done; an empty page sets hasMore false and paging stops for good.
 */
package com.ralrevel.price.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.adapter.CarSourceAdapter;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.component.LoadingDialog2;
import com.ralrevel.price.data.NetCarSourceInfo;
import com.ralrevel.price.data.RestResult;
import com.ralrevel.price.util.UIUtil;

import java.util.ArrayList;

public class NetCarSourceActivity extends BottomActivity {

    private ImageView loadingIcon;
    private TextView footerText;
    private LoadingDialog2 progressHelper;
    /**
     * Rows from every loaded page are appended here, always on the main thread inside the handler.
     */
    private ArrayList carSourceList = new ArrayList();
    private ListView listView;
    /**
     * Page of the latest request, starting at 1; raised before each scroll-triggered load and
     * lowered when that load fails, so a retry asks for the same page.
     */
    private int page = 1;
    String model, minPrice, maxPrice;
    private String brand, series, provId, cityId;
    private static final int MSG_FAILURE = 0;
    private static final int MSG_SUCCESS = 1;
    /**
     * Set false once a page comes back empty; nothing sets it back.
     */
    private boolean hasMore = true;
    /**
     * True from the start of a load until the handler processes its result, which keeps scroll
     * events from starting overlapping requests.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.activity_net_car_source);
        titleBar.setTitle("网售车源");
        brand = getIntent().getStringExtra("brand");
        series = getIntent().getStringExtra("series");
        provId = getIntent().getStringExtra("provId");
        cityId = getIntent().getStringExtra("cityId");
        model = getIntent().getStringExtra("model");
        minPrice = getIntent().getStringExtra("minPrice");
        maxPrice = getIntent().getStringExtra("maxPrice");
        listView = (ListView) findViewById(R.id.list);
        // The footer holds a spinner and status text for paging; it is added before setAdapter
        // runs in initTitleBar.
        View footerView = getLayoutInflater().inflate(R.layout.list_footer_item, null);
        loadingIcon = (ImageView) footerView.findViewById(R.id.iv_loading);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the list has settled on its last row
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !loading) {
                    // loadCarSources reads page when it is called, so it must be advanced first.
                    page++;
                    loadCarSources();
                    // The spinner is only started when hidden, so one already running is not
                    // restarted.
                    if (loadingIcon.getVisibility() == View.GONE) {
                        loadingIcon.setVisibility(View.VISIBLE);
                        Animation rotate = AnimationUtils.loadAnimation(NetCarSourceActivity.this, R.anim.footer_loading);
                        loadingIcon.startAnimation(rotate);
                        footerText.setText("拼命加载中...");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        initTitleBar();
    }

    private void initTitleBar() {
        // The first page is requested before the dialog is shown; this is still ordered correctly
        // because the result reaches the handler on the main thread only after onCreate returns.
        progressHelper = new LoadingDialog2(this);
        loadCarSources();
        progressHelper.show();
        listView.setAdapter(new CarSourceAdapter(this, carSourceList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row has no data item, so tapping it yields null and is skipped.
                NetCarSourceInfo carSourceInfo = (NetCarSourceInfo) parent.getItemAtPosition(position);
                if (carSourceInfo != null) {
                    Intent intent = new Intent(NetCarSourceActivity.this, CarBasicInfoActivity.class);
                    intent.putExtra("id", carSourceInfo.getId());
                    startActivity(intent);
                }
            }
        });
        // Footer starts with the all-loaded text until the scroll listener swaps in the loading
        // text.
        footerText.setText("全部车源已加载");
    }


    @Override
    public void initData() {

    }

    /**
     * Created on the main thread, so results posted from loader threads are handled there, and the
     * list and views are only touched on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    // An empty page means there is nothing more: paging is switched off and the
                    // spinner removed, with the list left as it is.
                    if (((ArrayList) msg.obj).size() == 0) {
                        hasMore = false;
                        loadingIcon.clearAnimation();
                        loadingIcon.setVisibility(View.GONE);
                        footerText.setText("全部车源已加载");
                        break;
                    }
                    carSourceList.addAll((ArrayList) msg.obj);
                    ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                    loadingIcon.clearAnimation();
                    loadingIcon.setVisibility(View.GONE);
                    footerText.setText("全部车源已加载");
                    break;
                case MSG_FAILURE:
                    // Undoes the scroll listener's increment; if page 2 fails, page returns to 1
                    // and the next scroll asks for 2 again.
                    page--;
                    UIUtil.toastShort(context, (String) msg.obj);
                    break;
                default:
                    break;
            }
            // Every result, success or failure, clears loading here so the next scroll can load.
            progressHelper.dismiss();
            loading = false;
        }
    };

    @Override
    public void initView() {

    }

    private void loadCarSources() {
        loading = true;
        // Captures page now, so the request uses the value as of this call even if page changes
        // before the thread runs.
        final int requestPage = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread; the data is posted as the success payload, which the
                // handler treats as an ArrayList.
                RestResult result = dataLoader.getNetCarSource(provId, cityId, brand, series, requestPage, model, minPrice, maxPrice);
                if (result.isSuccess()) {
                    handler.obtainMessage(MSG_SUCCESS, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_FAILURE, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {

    }
}

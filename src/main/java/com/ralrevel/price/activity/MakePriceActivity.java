/*
 * Shows a car valuation report in two tabs: a report tab whose fragment depends on the "isleft"
 * extra, and a configuration tab. On the first onStart it loads the report, either by the
 * "report_id" extra or by posting the "params" extra to a pricing endpoint. The parsed
 * MakePriceInfo is kept in priceInfo and posted as a sticky EventBus event. The share button and
 * the bottom-bar actions (post car, platform cars, stock query) all read priceInfo and do nothing
 * while it is null. When isLeft is false, the report also drives a panel with a once-per-second
 * countdown; the user can cancel the sync through a dialog that calls a cancel endpoint.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.kotlin.modules.cars.PostCarActivity;
import com.ralrevel.kotlin.modules.insurance.InsuranceQueryActivity;
import com.ralrevel.kotlin.modules.login.LoginHelper;
import com.ralrevel.kotlin.modules.maintenance.MaintenanceQueryActivity;
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleDetailActivity;
import com.ralrevel.kotlin.modules.platformcar.PlatformCarActivity;
import com.ralrevel.kotlin.modules.stock.StockQueryActivity;
import com.ralrevel.price.R;
import com.peldevia.viewlibrary.UselessViewPager;
import com.ralrevel.price.data.CarInfo;
import com.ralrevel.price.data.City;
import com.ralrevel.price.data.StockQueryParams;
import com.ralrevel.price.data.price.MakePriceInfo;
import com.ralrevel.price.event.CircleMomentDeleteEvent;
import com.ralrevel.price.fragment.AssessFragment;
import com.ralrevel.price.fragment.CarConfigureFragmnt;
import com.ralrevel.price.help.PostCarUtil;
import com.ralrevel.price.help.PriceHelper;
import com.ralrevel.price.modules.MVPActivity;
import com.ralrevel.price.modules.price.MakePriceFragment;
import com.ralrevel.price.util.CarConfigureUtil;
import com.ralrevel.price.util.CarStateUtil;
import com.ralrevel.price.util.ShareUtil;
import com.ralrevel.price.util.SharedUtil;
import com.ralrevel.price.util.TrackUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.common.crypt.Crypt;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.dialglibrary.DialogBuilder2;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.DensityUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.LoginUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MakePriceActivity extends MVPActivity {
    private static final String TAG = "MakePriceActivitypromote";
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.tv_post_car)
    TextView tvPostCar;
    @BindView(R.id.tv_stock_car)
    TextView tvStockCar;
    @BindView(R.id.tv_platform_car)
    TextView tvPlatformCar;
    @BindView(R.id.viewpager)
    UselessViewPager viewpager;
    /**
     * Page 0 of the pager; it is created in initViews and its type depends on isLeft.
     */
    Fragment contentFragment;
    Fragment configureFragment;
    /**
     * Backs the pager adapter in order: index 0 is contentFragment and index 1 is
     * configureFragment. isConfigureTabSelected relies on this order.
     */
    List<Fragment> fragments = new ArrayList<>();
    private MakePriceInfo priceInfo;
    FragmentPagerAdapter pagerAdapter;
    FragmentManager fragmentManager;
    List<String> titles = new ArrayList<>();
    /**
     * Starts true and is cleared on the first onStart, so the report loads once and not again each
     * time the activity returns to the foreground.
     */
    boolean pendingLoad = true;
    /**
     * Comes from the "isleft" extra, which defaults to true. True selects MakePriceFragment, the
     * generateBaseEvalPriceByJson endpoint and the extended share URL. False selects
     * AssessFragment, the freePrice endpoint and the sync panel.
     */
    boolean isLeft;
    /**
     * Raw "params" extra, re-read by every requestPrice. It is also passed on unchanged when the
     * activity relaunches itself after a re-login.
     */
    String params;
    @BindView(R.id.tv_get_detail)
    TextView tvGetDetail;
    @BindView(R.id.ll_bottom_content)
    LinearLayout llBottomContent;
    @BindView(R.id.ll_sync_done)
    LinearLayout llSyncDone;
    @BindView(R.id.rl_sync)
    RelativeLayout rlSync;
    @BindView(R.id.iv_close_sync)
    ImageView ivCloseSync;
    /**
     * Drives the sync countdown. Any running timer is cancelled before a new one is created, and
     * onDestroy cancels it and sets it to null.
     */
    private Timer syncTimer;
    private PriceHelper helper;

    @BindView(R.id.tv_delete_moment)
    TextView tvDeleteMoment;

    @BindView(R.id.tv_sync_content)
    TextView tvSyncContent;

    @BindView(R.id.tv_cancel_sync)
    TextView tvCancelSync;
    /**
     * Seconds left before the sync, decremented once per timer tick. It stays at 120 unless the
     * server supplies expiry_time.
     */
    private int countdown = 120;
    /**
     * Log id from the loaded report, saved so the countdown handler can switch to the synced state
     * with the right id when countdown reaches zero.
     */
    private String logId = "";

    /**
     * True when page 1, the configuration fragment, is showing, because fragments holds the
     * content page first and the configuration page second.
     */
    public boolean isConfigureTabSelected() {
        return viewpager.getCurrentItem() == 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_make_price;
    }

    /**
     * Builds the two-page pager, sets the title and content fragment from isLeft, and wires the
     * bottom-bar clicks. It starts no network request, because loading happens in onStart.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tablayout.setTabsFromPagerAdapter(pagerAdapter);
        tablayout.setBackgroundColor(getResources().getColor(R.color.white));

        fragmentManager = getSupportFragmentManager();
        // Serves pages straight from the fragments and titles lists, so both lists must be filled
        // before the adapter is given to the pager. They must also stay the same length, because
        // getPageTitle indexes titles by the same position as getItem.
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        // Added in the same order as the fragments below, so "车辆估值" labels page 0 and "车辆配置"
        // labels page 1.
        titles.add("车辆估值");
        titles.add("车辆配置");
        isLeft = getIntent().getBooleanExtra("isleft", true);
        if (isLeft) {
            titleBar.setTitle("优估精准定价报告");
            contentFragment = new MakePriceFragment();
        } else {
            titleBar.setTitle("优估估值报告");
            contentFragment = new AssessFragment();
        }
        fragments.add(contentFragment);
        configureFragment = new CarConfigureFragmnt();
        fragments.add(configureFragment);
        // setupWithViewPager reads its tabs from the pager's adapter, so the adapter must be set
        // first.
        viewpager.setAdapter(pagerAdapter);
        tablayout.setupWithViewPager(viewpager);
        tvPostCar.setOnClickListener(this::onPostCarClick);
        tvPlatformCar.setOnClickListener(this::onPlatformCarClick);
        tvStockCar.setOnClickListener(this::onStockCarClick);

        // The callback's flag is used inverted: true hides the bottom bar and false shows it.
        setSoftInputListener(this::setBottomContentVisible);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_report_query_arrow2bottom);
        Matrix matrix = new Matrix();
        matrix.postRotate(180); /*翻转180度*/
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    }

    /**
     * Posting a car goes through requireLogin. That method returns at once while priceInfo is
     * null, so taps made before the report loads are ignored.
     */
    private void onPostCarClick(View v) {
        requireLogin();
    }

    /**
     * Opens the platform-car list filtered to this report's brand and series, with "sellerType"
     * fixed at "2". It is ignored until priceInfo and its model info exist.
     */
    private void onPlatformCarClick(View v) {
        if (priceInfo != null && priceInfo.getModelInfo() != null) {
            if (isLeft) {
                new EventTracker(context).put("来源", "精准定价报告-看同行价").track("进入平台车源");
            } else {
                new EventTracker(context).put("来源", "免费估值报告-看同行价").track("进入平台车源");
            }
            Intent i = new Intent(this, PlatformCarActivity.class);
            i.putExtra("brand", priceInfo.getModelInfo().getBid());
            i.putExtra("brandName", priceInfo.getModelInfo().getBrand_name());
            i.putExtra("series", priceInfo.getModelInfo().getSid());
            i.putExtra("series_name", priceInfo.getModelInfo().getSname());
            i.putExtra("sellerType", "2");
            // priceInfo.getCity() must be a numeric string, because Integer.valueOf throws
            // otherwise. If CityHelp finds no city for the id, the "city" extra is left out rather
            // than sent as null.
            City city = CityHelp.INSTANCE.findCityById(Integer.valueOf(priceInfo.getCity()));
            if (city != null) {
                i.putExtra("city", JsonUtils.toJson4(city));
            }
            i.putExtra("from_inside", "1");
            startActivity(i);
        }
    }

    /**
     * Builds a StockQueryParams from the report's brand, series, city and province ids and opens
     * the stock query with it. All four ids must parse as integers.
     */
    private void onStockCarClick(View v) {
        if (priceInfo != null && priceInfo.getModelInfo() != null) {
            if (isLeft) {
                new EventTracker(context).put("来源", "精准定价结果页").track("进入库存查询");

            } else {
                new EventTracker(context).put("来源", "免费估值结果页").track("进入库存查询");
            }
            StockQueryParams params = new StockQueryParams();
            params.setBrand(Integer.valueOf(priceInfo.getModelInfo().getBid()));
            params.setSeries(Integer.valueOf(priceInfo.getModelInfo().getSid()));
            params.setModeName(priceInfo.getModelInfo().getSname());
            params.setCity(Integer.valueOf(priceInfo.getCity()));
            params.setProv(Integer.valueOf(priceInfo.getProv()));
            params.setSelectName(priceInfo.getCity_name());
            // The brand id fills the %s slot of the image template, so brand id "12" yields a file
            // named b12.jpg.
            params.setUrl(String.format("http://assets.carbrand.example/theme/images/brand/large/b%s.jpg",
                    priceInfo.getModelInfo().getBid()));
            Intent in = new Intent(this, StockQueryActivity.class);
            in.putExtra("params", params);
            startActivity(in);
        }
    }

    /**
     * Receives the soft-input listener's flag; a true flag hides the bottom bar and a false one
     * shows it.
     */
    private void setBottomContentVisible(boolean isVisible) {
        if (isVisible) {
            llBottomContent.setVisibility(View.GONE);
        } else {
            llBottomContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Records whether the user was logged in before checkLoginState runs and passes that to
     * startPostCar. In this way startPostCar can tell a user who was already logged in from one
     * who just logged in.
     */
    private void requireLogin() {
        if (priceInfo == null) {
            return;
        }
        boolean loggedIn = LoginUtils.isLoggedIn(context);
        LoginUtils.checkLoginState(context, () -> startPostCar(loggedIn));
    }

    /**
     * Tracks the entry point for the current report type. If there is no report_id and the user
     * was not logged in beforehand, it re-requests the price. In either case it then asks
     * PostCarUtil to check posting rights before opening the post-car screen.
     */
    private void startPostCar(boolean isLongin) {
        if (!isLeft) {
            TrackUtil.getInstance().trackEvent(context, "来源",
                    "估值报告", "估值报告_发布车源");

            new EventTracker(context).put("来源", "免费估值报告页").track("进入发车页");
        } else {
            TrackUtil.getInstance().trackEvent(context, "来源", "定价报告",
                    "精准定价_发布车源");

            new EventTracker(context).put("来源", "精准定价报告页").track("进入发车页");
        }

        if (TextUtils.isEmpty(getIntent().getStringExtra("report_id")) && !isLongin) {
            requestPrice();
        }
        // The callback runs only if checkPrivilege allows it. It returns null because the callback
        // type needs a return value.
        PostCarUtil.INSTANCE.checkPrivilege(this, this, () -> {
            openPostCarActivity();
            return null;
        });

    }

    /**
     * Opens insurance lookup and passes the VIN only when it has exactly 17 characters. A VIN that
     * is present but has any other length aborts the navigation completely, while an absent VIN
     * opens the screen without one.
     */
    private void openInsuranceQuery() {
        if (priceInfo == null) {
            return;
        }
        if (!isLeft) {
            new EventTracker(context).put("来源", "估值报告").track("估值报告_查询出险记录");
            new EventTracker(context).put("来源", "免费估值报告页-查询出险").track("进入首页保险查询");
        } else {
            new EventTracker(context).put("来源", "定价报告").track("精准定价_查询出险记录");
            new EventTracker(context).put("来源", "精准定价报告页-查询出险").track("进入首页保险查询");
        }
        Intent intent = new Intent(context, InsuranceQueryActivity.class);
        if (!Util.checkNULL(priceInfo.getVin())) {
            if (priceInfo.getVin().length() != 17) {
                return;
            }
            intent.putExtra("vin", priceInfo.getVin());
        }
        startActivity(intent);
    }

    /**
     * Follows the same VIN rule as openInsuranceQuery: a present VIN of a length other than 17
     * returns before navigating, and an absent VIN opens the screen without the extra.
     */
    private void openMaintenanceQuery() {
        if (priceInfo == null) {
            return;
        }
        if (!isLeft) {
            new EventTracker(context).put("来源", "免费估值报告-查询维保").track("进入维保");
        } else {
            new EventTracker(context).put("来源", "定价报告").track("精准定价_查询维保记录");
            new EventTracker(context).put("来源", "精准定价报告-查询维保").track("进入维保");
        }
        Intent intent = new Intent(context, MaintenanceQueryActivity.class);
        if (!Util.checkNULL(priceInfo.getVin())) {
            if (priceInfo.getVin().length() != 17) {
                return;
            }
            intent.putExtra("vin", priceInfo.getVin());
        }
        startActivity(intent);
    }

    /**
     * Adds the share icon to titleBar once a report has loaded. Both load paths call it each time
     * a non-null report is parsed.
     */
    private void addShareButton() {
        View shareButton = new View(context);
        shareButton.setBackgroundResource(R.drawable.ic_car_share);
        // The icon is 18×16 dp with a 15 dp right margin, centred vertically and aligned right
        // within titleBar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 18), DensityUtil.dp2px(context, 16));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, DensityUtil.dp2px(context, 15), 0);
        shareButton.setOnClickListener(this::onShareClick);
        titleBar.addView(shareButton, layoutParams);
    }

    private void onShareClick(View v) {
        share();
    }

    /**
     * For the isLeft report, device_id and tel are appended to share_url with "&", so they join a
     * query string that share_url already carries. The free report shares share_url unchanged.
     */
    private void share() {
        if (priceInfo == null)
            return;
        if (isLeft) {
            new EventTracker(context).put("新增来源", "定价报告").track("分享定价报告");

            ShareUtil.showShareWindow(this, priceInfo.getShare_url() + "&device_id="
                            + Util.collectDeviceInfo(2, getApplicationContext()) + "&tel="
                            + SharedUtil.getString(context, "username"),
                    priceInfo.getShare_title(), priceInfo.getShare_img(), priceInfo.getShare_text());
        } else {
            new EventTracker(context).put("来源", "估值报告页").track("分享免费估值报告");
            ShareUtil.showShareWindow(this, priceInfo.getShare_url(), priceInfo.getShare_title(),
                    priceInfo.getShare_img(), priceInfo.getShare_text());
        }
    }

    /**
     * Stops the countdown and drops any queued tick messages, so no pending message updates views
     * after destruction. It also removes the sticky report, so a later instance does not receive
     * this report, and unregisters from EventBus to match the registration in onStart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().removeStickyEvent(MakePriceInfo.class);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the loading view with the bad-network view. Tapping that view repeats the same
     * choice onStart makes (report_id first, otherwise requestPrice) and then removes the view.
     */
    public void showRetryButton() {
        hideLoading();
        inflateBadNetworkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reportId = getIntent().getStringExtra("report_id");
                if (!TextUtils.isEmpty(reportId)) {
                    loadReport(reportId);
                } else {
                    requestPrice();
                }
                MakePriceActivity.this.contentLayout.removeView(badNetworkView);
            }
        });
    }

    /**
     * Loads a saved report by id. The result goes to onReportLoaded and a network failure goes to
     * onReportError.
     */
    public void loadReport(String id) {
        showLoading();

        new HttpUtil.Builder("/demo/evaluate/generateBaseEvalPriceByReportId")
                .Params("reportId", id)
                .Success(this::onReportLoaded)
                .Error(this::onReportError)
                .post();
    }

    /**
     * A failed status or a null parse both fall back to the retry view. On success it stores the
     * report, posts it sticky, adds the share button and, for the free report, sets up the sync
     * panel.
     */
    private void onReportLoaded(String json) {
        hideLoading();
        BaseModel model = new BaseModel(json);
        if (model.status) {
            MakePriceInfo priceInfo = (MakePriceInfo) JsonUtils.fromJson5(model.data, MakePriceInfo.class);
            if (priceInfo != null) {
                this.priceInfo = priceInfo;
                // Posted as sticky, so subscribers that register after this point still receive
                // the report.
                EventBus.getDefault().postSticky(priceInfo);
                addShareButton();
                if (!isLeft) {
                    setupPublishSync(this.priceInfo.getPublish());
                }
            } else {
                showRetryButton();
            }
        } else {
            showRetryButton();
        }

    }

    private void onReportError(Object[] objects) {
        hideLoading();
        showRetryButton();
    }

    /**
     * Picks one of three panel states from publish. If is_show is 0 the panel is hidden. If
     * is_publish_circle is 1 the synced state is shown. Otherwise the pending state is shown with
     * a countdown that starts from expiry_time seconds, or from the current countdown when
     * expiry_time is empty.
     */
    private void setupPublishSync(MakePriceInfo.Publish publish) {
        if (priceInfo == null || publish == null) return;
        String reportId = priceInfo.getLog_id();
        logId = reportId;
        // 等于0不显示同步按钮
        if (publish.getIs_show() == 0) {
            rlSync.setVisibility(View.GONE);
            ivCloseSync.setVisibility(View.GONE);
            return;
        } else {
            rlSync.setVisibility(View.VISIBLE);
            ivCloseSync.setVisibility(View.VISIBLE);
        }

        ivCloseSync.setOnClickListener(this::onCloseSyncClick);

        // 等于1证明动态确认同步到小圈子，点击跳到动态详情页
        if (publish.getIs_publish_circle() == 1) {
            showSyncDone(reportId);
        } else {
            llSyncDone.setVisibility(View.GONE);
            tvDeleteMoment.setVisibility(View.GONE);
            tvSyncContent.setVisibility(View.VISIBLE);
            tvCancelSync.setVisibility(View.VISIBLE);
            tvCancelSync.setOnClickListener(view -> showCancelSyncDialog(reportId, view));
            // 动态的剩余时长s
            if (!TextUtils.isEmpty(publish.getExpiry_time())) {
                // expiry_time must be an integer string, because parseInt throws otherwise.
                countdown = Integer.parseInt(publish.getExpiry_time());
            }
            startCountdown();
        }
    }

    /**
     * Hides the panel and stops the countdown. The timer reference is kept, and startCountdown
     * cancels it again before replacing it.
     */
    private void onCloseSyncClick(View v) {
        rlSync.setVisibility(View.GONE);
        ivCloseSync.setVisibility(View.GONE);
        if (syncTimer != null) {
            syncTimer.cancel();
        }
    }

    /**
     * Stops the countdown while the dialog is open, so the label does not change. The cancel
     * button maps to type 2 and the confirm button maps to type 1.
     */
    private void showCancelSyncDialog(String reportId, View view) {
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        new DialogBuilder2(context).setTitle("估值动态不同步到小圈子").setMessageGravity(Gravity.CENTER)
                .setCancelText("以后都不同步").setCancelListener(view12 -> cancelSyncForever(reportId))
                .setSureText("仅这次不同步").setSureColor(R.color.blue_2a8cff)
                .setSureListener((View.OnClickListener) view1 -> cancelSyncOnce(reportId)).create().show();
    }

    // 以后不确认同步到小圈子
    private void cancelSyncForever(String logId) {
        // Type 2 is the permanent opt-out understood by cancelSync.
        cancelSync(logId, 2);
    }

    // 仅此次不确认同步到小圈子
    private void cancelSyncOnce(String logId) {
        // Type 1 affects only this report.
        cancelSync(logId, 1);
    }

    // 确认同步到小圈子
    private void showSyncDone(String logId) {
        // Switches the panel to its synced state: the done row and delete link appear, and the
        // countdown text and cancel link are hidden. The countdown handler also calls it when the
        // countdown reaches zero.
        llSyncDone.setVisibility(View.VISIBLE);
        llSyncDone.setOnClickListener(view -> onSyncDoneClick(logId, view));
        tvDeleteMoment.setVisibility(View.VISIBLE);
        tvDeleteMoment.setOnClickListener(view -> showDeleteMomentDialog(logId, view));
        tvSyncContent.setVisibility(View.GONE);
        tvCancelSync.setVisibility(View.GONE);
    }

    /**
     * Opens the moment detail, using the report's log id as the article id.
     */
    private void onSyncDoneClick(String reportId, View view) {
        new EventTracker(context).put("来源", "免费估值报告页同步圈子引导").track("同行圈动态详情页");
        // 同步成功
        Intent intent = new Intent(this, PeerCircleDetailActivity.class);
        intent.putExtra("art_id", reportId);
        intent.putExtra("from_report_page", true);
        startActivity(intent);
    }

    /**
     * Reached from the synced state. It shows the same dialog and sends the same cancel types as
     * showCancelSyncDialog.
     */
    private void showDeleteMomentDialog(String reportId, View view) {
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        new DialogBuilder2(context).setTitle("估值动态不同步到小圈子").setMessageGravity(Gravity.CENTER)
                .setCancelText("以后都不同步").setCancelListener(view12 -> confirmDeleteForever(reportId))
                .setSureText("仅这次不同步").setSureColor(R.color.blue_2a8cff)
                .setSureListener((View.OnClickListener) view1 -> confirmDeleteOnce(reportId)).create().show();
    }

    private void confirmDeleteForever(String logId) {
        cancelSync(logId, 2);
    }

    private void confirmDeleteOnce(String logId) {
        cancelSync(logId, 1);
    }

    /**
     * 取消同步到小圈子
     *
     * @param reportId      报告id
     * @param creditSetting 修改设置：1、仅本次不同步，2、以后都不同步
     */
    private void cancelSync(String reportId, int creditSetting) {
        // The panel is hidden before the request is sent, so it stays hidden whether or not the
        // request succeeds.
        rlSync.setVisibility(View.GONE);
        ivCloseSync.setVisibility(View.GONE);

        String action = creditSetting == 1 ? "仅本次不同步" : "以后都不同步";
        new EventTracker(context).put("方式", action).track("免费估值不同步小圈子");
        // Runs the request on the io scheduler and delivers the result on the main thread, so the
        // response handlers can show toasts and touch views.
        new HttpUtil.Builder("pro/v1/evaluate/cancel-circle")
                .Params("report_id", reportId)
                .Params("type", String.valueOf(creditSetting))
                .Obpost()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(BaseModel::new)
                .subscribe(this::onCancelSyncResponse, this::onCancelSyncError);
    }

    /**
     * On a failed status it only shows the server message. On success it also stops and clears the
     * countdown timer.
     */
    private void onCancelSyncResponse(BaseModel model) {
        if (!model.status) {
            showToast(model.msg);
            return;
        }
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
        showToast(model.msg);
    }

    /**
     * A network failure only stops the countdown, and the user sees no message.
     */
    private void onCancelSyncError(Throwable throwable) {
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
    }

    /**
     * Chooses the endpoint by isLeft. The free-price request also carries a "sign" parameter
     * computed from the same params string. Both requests send params and report back to
     * onPriceLoaded or onPriceError.
     */
    public void requestPrice() {
        params = getIntent().getStringExtra("params");
        showLoading();
        HttpUtil.Builder builder = isLeft ? new HttpUtil.Builder("demo/evaluate/generateBaseEvalPriceByJson") :
                new HttpUtil.Builder("demo/evaluate/freePrice")
                        .Params("sign", Crypt.a(context, params));
        builder.Params("params", params).Success(this::onPriceLoaded)
                .Error(this::onPriceError)
                .post();
    }

    /**
     * Code "2001" sends the user to log in. Whether or not the login completes, this instance
     * finishes, and a successful login starts a new instance with isleft false and the same
     * params. Any other failure shows the retry view.
     */
    private void onPriceLoaded(String json) {
        hideLoading();
        BaseModel model = new BaseModel(json);
        if (model.status) {
            priceInfo = (MakePriceInfo) JsonUtils.fromJson5(model.data, MakePriceInfo.class);
            if (priceInfo != null) {
                EventBus.getDefault().postSticky(priceInfo);
                addShareButton();
                if (!isLeft) {
                    setupPublishSync(priceInfo.getPublish());
                }
            }
        } else {
            UIUtil.toastShort(context, model.msg);
            // If the user is still marked as logged in, the session is logged out first, so
            // checkLogin goes through the login screen instead of passing straight away.
            if (model.code.equals("2001")) {
                new EventTracker(context).put("来源", "免费估值点击查询按钮").track("重要入口进入登录页");
                if(LoginUtils.isLoggedIn(context)) {
                    LoginHelper.INSTANCE.logout(this);
                }
                LoginUtils.checkLogin(this, new LoginUtils.Callback() {
                    @Override
                    public void callBack() {
                        Intent i = new Intent(MakePriceActivity.this, MakePriceActivity.class);
                        i.putExtra("isleft", false);
                        i.putExtra("params", params);
                        startActivity(i);
                    }
                });
                finish();
            } else {
                showRetryButton();
            }
        }
    }

    /**
     * Shows a short network-failure toast and then the retry view.
     */
    private void onPriceError(Object[] objects) {
        hideLoading();
        UIUtil.toastShort(context, "网络操作失败");
        showRetryButton();
    }

    /**
     * The isRegistered check prevents registering twice, because onStart runs each time the
     * activity becomes visible. pendingLoad limits loading to the first call.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (pendingLoad) {
            pendingLoad = false;

            String reportId = getIntent().getStringExtra("report_id");
            if (!TextUtils.isEmpty(reportId)) {
                loadReport(reportId);
            } else {
                requestPrice();
            }
        }
    }

    /**
     * Copies the report into a CarInfo for the post-car screen. priceInfo and its model info must
     * be set, and the province, city, brand, series and model ids must all be integer strings.
     */
    private void openPostCarActivity() {
        Intent intent = new Intent(context, PostCarActivity.class);
        CarInfo carInfo = new CarInfo();
        carInfo.setProv_id(Integer.parseInt(priceInfo.getProv()));
        carInfo.setCity_id(Integer.parseInt(priceInfo.getCity()));
        carInfo.setVin(priceInfo.getVin());
        carInfo.setBrand_id(Integer.parseInt(priceInfo.getModelInfo().getBid()));
        carInfo.setBrand_name(priceInfo.getModelInfo().getBrand_name());
        carInfo.setSeries_id(Integer.parseInt(priceInfo.getModelInfo().getSid()));
        carInfo.setSeries_name(priceInfo.getModelInfo().getSname());
        carInfo.setModel_id(Integer.parseInt(priceInfo.getModelInfo().getId()));
        carInfo.setModel_name(priceInfo.getModelInfo().getName());
        String month = priceInfo.getReg_month();
        String formatMonth;
        // Pads a one-digit month and fixes the day at 01: reg month "3" gives "-03-01" and "11"
        // gives "-11-01", which is then appended to reg_year.
        if (month.length() == 1) {
            formatMonth = "-0" + month + "-01";
        } else {
            formatMonth = "-" + month + "-01";
        }
        carInfo.setReg_date(priceInfo.getReg_year() + formatMonth);
        carInfo.setMile_age(priceInfo.getMile());
        if (Util.getCarColorList().contains(priceInfo.getColor())) {
            // The lookup appends "1" to the color name, and indexOf returns -1 if limitColorList
            // lacks that entry.
            carInfo.setColor(CarConfigureUtil.limitColorList.indexOf(priceInfo.getColor() + "1"));
        }
        if (Util.getCarOutList().contains(priceInfo.getModelInfo().getDischarge_standard())) {
            // The stored index is one-based, so the first standard in the list is stored as 1.
            carInfo.setDischarge_standard(Util.getCarOutList().indexOf(priceInfo.getModelInfo().getDischarge_standard()) + 1);
        }
        carInfo.setMin_reg_year(priceInfo.getModelInfo().getMin_reg_year());
        carInfo.setMax_reg_year(priceInfo.getModelInfo().getMax_reg_year());
        if (!Util.checkNULL(priceInfo.getWorkState())) {
            carInfo.setWork_state(CarStateUtil.getLevel(priceInfo.getWorkState()));
        }
        if (!Util.checkNULL(priceInfo.getInterior())) {
            carInfo.setInterior(CarStateUtil.getLevel(priceInfo.getInterior()));
        }

        if (!Util.checkNULL(priceInfo.getSurface())) {
            carInfo.setSurface(CarStateUtil.getLevel(priceInfo.getSurface()));
        }

        intent.putExtra("carInfo", carInfo);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Only one timer ticks at a time. The first tick fires at once, so the label updates without a
     * one-second gap, and later ticks follow every 1000 ms.
     */
    private void startCountdown() {
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        syncTimer = new Timer();
        syncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * Receives the timer's messages and handles them on the thread that created it, so the views
     * can be updated here. Each tick shows the remaining time and then decrements countdown. At
     * zero it shows the synced state and returns before decrementing, so countdown stays at 0.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countdown == 0) {
                    showSyncDone(logId);
                    return;
                } else {
                    String timeStr;
                    // Above 60 seconds the time is rounded to minutes: 120 shows 2, 90 shows 2
                    // (1.5 rounds up) and 61 shows 1. At 60 and below it shows whole seconds.
                    if (countdown > 60) {
                        timeStr = "本次估值将在" + Math.round(countdown / 60f) + "分钟后同步到小圈子";
                    } else {
                        timeStr = "本次估值将在" + countdown + "s后同步到小圈子";
                    }
                    tvSyncContent.setText(timeStr);
                }
                countdown--;
            }
        }
    };

    // 删除成功后隐藏同步小圈子按钮
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleMomentDeleteEvent(CircleMomentDeleteEvent event) {
        rlSync.setVisibility(View.GONE);
        ivCloseSync.setVisibility(View.GONE);
    }
}

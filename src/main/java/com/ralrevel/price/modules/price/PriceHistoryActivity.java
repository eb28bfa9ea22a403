/*
 * Hosts a three-tab pager of PriceHistoryFragment lists, one tab per report type, and runs a
 * batch-delete mode over the visible page. initViews builds the title bar and fills titles and
 * fragments in matching order before installing the adapter. getReportType maps a page index to
 * the report_type string that is given to each fragment and sent with the delete request.
 * Title-bar buttons toggle delete mode: enterDeletion turns selection on for the current fragment,
 * and closeDeletion turns it off for all of them. A successful delete closes the mode and has the
 * current fragment finishLoading. EventBus registration made in initViews is undone in onDestroy.
 */
package com.ralrevel.price.modules.price;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralrevel.kotlin.modules.pricetool.PriceHistorySearchActivity;
import com.ralrevel.kotlin.util.FragmentArgsKt;
import com.ralrevel.price.R;
import com.ralrevel.price.event.UpdateOrderListEvent;
import com.ralrevel.price.interfaces.DeleteCallBack;
import com.ralrevel.price.modules.MVPActivity;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.DensityUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.viewlibrary.UselessViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriceHistoryActivity extends MVPActivity implements DeleteCallBack {

    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    UselessViewPager viewpager;
    FragmentPagerAdapter pagerAdapter;
    FragmentManager fragmentManager;
    @BindView(R.id.delete)
    TextView delete;
    /**
     * Stays null when fromPost is true, which is why closeDeletion and enterDeletion check it
     * before changing its visibility.
     */
    ImageView searchIcon;
    /**
     * Position i in this list, position i in titles and getReportType(i) all describe the same
     * page, because the adapter reads both lists by position.
     */
    List<PriceHistoryFragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    /**
     * Only written and then passed to fragments through setSelectMode; nothing in this class
     * branches on it.
     */
    boolean deleteMode = false;
    /**
     * Read once from the "post" extra. When true, the search icon is never created, page changes
     * skip the delete-button update, and showDelete returns at once.
     */
    boolean fromPost = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_price_history;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        fromPost = getIntent().getBooleanExtra("post", false);
        titleBar.setTitle("估值历史");
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (fromPost) {
            titleBar.setTitle("选择要发布的车源");
        }
        titleBar.initEditIcons();

        if (!fromPost) {
            searchIcon = new ImageView(context);
            searchIcon.setImageResource(R.drawable.search_white);
            // A 19dp square icon, centred vertically and inset 60dp from the title bar's right
            // edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 19.0F), DensityUtil.dip2px(context, 19.0F));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, DensityUtil.dip2px(context, 60.0F), 0);
            titleBar.addView(searchIcon, params);
            searchIcon.setOnClickListener(v -> openSearch(v));
        }

        tablayout.setTabsFromPagerAdapter(pagerAdapter);
        tablayout.setBackgroundColor(getResources().getColor(R.color.white));
        fragmentManager = getSupportFragmentManager();
        // The adapter reads titles and fragments by position and sizes itself from fragments, so
        // both lists must be filled before setAdapter asks for pages.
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
        titles.add("免费估值");
        titles.add("精准定价");
        titles.add("车况定价");
        // Runs once per title, so the tab count and fragment count always match; for example, i =
        // 1 gives the argument type "precise_price".
        for (int i = 0; i < titles.size(); i++) {
            PriceHistoryFragment fragment = new PriceHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", getReportType(i));
            bundle.putBoolean("fromPost", fromPost);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        viewpager.setAdapter(pagerAdapter);
        tablayout.setupWithViewPager(viewpager);
        // The starting page comes from the "tab" extra and defaults to the first page.
        int tab = getIntent().getIntExtra("tab", 0);
        viewpager.setCurrentItem(tab);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Only pages 1 and 2 send a tracking event; selecting page 0 sends nothing.
                switch (position) {
                    case 1:
                        new EventTracker(context)
                                .put("来源", "估值历史页")
                                .track("估值历史记录_车史定价");
                        break;
                    case 2:
                        new EventTracker(context)
                                .put("来源", "估值历史页")
                                .track("估值历史记录_精准定价");
                        break;
                }
                if (fromPost) return;
                // Changing page always leaves delete mode, so a selection never carries over to
                // another page. The delete button is then shown only if the newly current fragment
                // has records.
                closeDeletion();
                if (!currentFragment().hasRecords()) {
                    hideDelete("");
                } else showDelete("");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        titleBar.setDeleteClickListener(v -> onDeleteClick(v));
        titleBar.setCancelClickListener(v -> onCancelClick(v));
        delete.setOnClickListener(v -> onBatchDeleteClick(v));
    }

    /**
     * Records which tab the search was opened from, then passes the current index on as
     * tabPosition. Any index other than 0 or 1 is tracked as the third tab.
     */
    private void openSearch(View v) {
        if (viewpager.getCurrentItem() == 0) {
            new EventTracker(context)
                    .put("来源", "免费估值进入模糊搜索")
                    .track("进入模糊搜索");
        } else if (viewpager.getCurrentItem() == 1) {
            new EventTracker(context)
                    .put("来源", "精准定价进入模糊搜索")
                    .track("进入模糊搜索");
        } else {
            new EventTracker(context)
                    .put("来源", "车况定价进入模糊搜索")
                    .track("进入模糊搜索");
        }
        startActivity(new Intent(context, PriceHistorySearchActivity.class).putExtra("tabPosition", viewpager.getCurrentItem()));
    }

    private void onDeleteClick(View v) {
        // Fragment.isVisible is false until the fragment is added and shown, so taps made before
        // that do nothing.
        if (!currentFragment().isVisible()) return;
        enterDeletion();
    }

    private void onCancelClick(View v) {
        if (!currentFragment().isVisible()) return;
        closeDeletion();
    }

    private void onBatchDeleteClick(View v) {
        // The selected ids come back as one string and are sent unchanged as report_ids. When
        // Util.checkNULL reports them empty, a toast is shown and no request is made.
        String ids = currentFragment().getSelectedIds();
        if (Util.checkNULL(ids)) {
            showToast("未选中记录");
            return;
        }
        deleteRecords(ids);
    }

    // Fragment shown on the pager's current page
    private PriceHistoryFragment currentFragment() {
        return (PriceHistoryFragment) FragmentArgsKt.findPagerFragment(viewpager, getSupportFragmentManager(), viewpager.getCurrentItem());
    }

    private void deleteRecords(String ids) {
        // Sends the report type of the page that is current when the request is made. The loading
        // dialog appears on subscribe and is hidden on completion or error, and the raw response
        // string is wrapped in a BaseModel before onDeleteResult.
        new HttpUtil.Builder("demo/userService/evalHistoryDelete")
                .Params("report_ids", ids)
                .Params("report_type", getReportType(viewpager.getCurrentItem()))
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulers())
                .doOnSubscribe(() -> showDeleting())
                .doOnCompleted(this::hideLoading)
                .doOnError(e -> onDeleteError(e))
                .map(result -> parseResponse(result))
                .subscribe(model -> onDeleteResult(model), e -> logError(e));
    }

    private void showDeleting() {
        showLoadingWithMessage("删除中");
    }

    private void onDeleteError(Throwable e) {
        hideLoading();
    }

    private static BaseModel parseResponse(String result) {
        return new BaseModel(result);
    }

    private void onDeleteResult(BaseModel model) {
        // The server message is shown whether or not the call succeeded. Only a true status leaves
        // delete mode and refreshes the current page.
        showToast(model.msg);
        if (model.status) {
            closeDeletion();
            currentFragment().finishLoading();
        }
    }

    private static void logError(Throwable e) {
        e.printStackTrace();
    }

    public String getReportType(int position) {
        // This mapping is shared by fragment arguments and delete requests. Any index outside 0..2
        // returns an empty string.
        switch (position) {
            case 0:
                return "eval_price";
            case 1:
                return "precise_price";
            case 2:
                return "vehicle_history";
            default:
                return "";
        }
    }

    /**
     * Leaves delete mode: hides the batch-delete button, restores the normal bar, turns off
     * selection on every page and shows the search icon again.
     */
    @Override
    public void closeDeletion() {
        delete.setVisibility(View.GONE);
        titleBar.setSelectAllClickListener(null);
        titleBar.showDefaultMode();
        deleteMode = false;
        // Resets every fragment, not only the current one, because onPageSelected calls this after
        // the page has already changed.
        for (PriceHistoryFragment fragment : fragments) fragment.setSelectMode(deleteMode);
        if (searchIcon != null) searchIcon.setVisibility(View.VISIBLE);
    }

    private void enterDeletion() {
        delete.setVisibility(View.VISIBLE);
        titleBar.showSelectMode();
        showCheckAll();
        deleteMode = true;
        // Only the current page enters select mode; closeDeletion later resets the other pages
        // along with it.
        currentFragment().setSelectMode(deleteMode);
        if (searchIcon != null) searchIcon.setVisibility(View.GONE);
    }

    @Override
    public void showCheckAll() {
        // Select-all switches the button to reset through showReset, and reset switches it back
        // through showCheckAll, so the two listeners take turns.
        titleBar.setSelectAllClickListener(v -> onCheckAllClick(v));
    }

    private void onCheckAllClick(View v) {
        currentFragment().selectAll();
        showReset();
    }

    @Override
    public void showReset() {
        titleBar.setResetClickListener(v -> onResetClick(v));
    }

    private void onResetClick(View v) {
        currentFragment().clearSelection();
        showCheckAll();
    }

    @Override
    public void hideDelete(String msg) {
        titleBar.hideDeleteButton();
    }

    @Override
    public void showDelete(String msg) {
        // Restores the normal bar, then hides the delete button again if the current page has no
        // records.
        if (fromPost) return;
        titleBar.showDefaultMode();
        if (!currentFragment().hasRecords()) hideDelete("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initViews, so events no longer reach this destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecord(UpdateOrderListEvent event) {
        // Runs on the main thread. Any UpdateOrderListEvent refreshes only the current page's
        // fragment, not the other tabs.
        currentFragment().finishLoading();
    }

    protected void initListeners() {

    }

    @Override
    public void initData() {

    }
}

/*
 * Shows the user's favourite cars and lets them sort, filter and bulk-delete them. loadFavorites
 * posts the sort parameters to the favourite-list endpoint, and the response is parsed into
 * CarInfo objects and handed to the main-thread handler. The handler stores the list in cars, then
 * queues MODE_SINGLE_UNUSED, which filters cars locally by brand, series, model and price from
 * filterParams and rebuilds the removable tag chips. The selector callbacks setModel and
 * setPriceRange write filterParams and queue the same message. The title-bar right button toggles
 * edit mode, which hides the header, sort bar and tags, shows row checkboxes and enables deleting
 * the selected cars, followed by a reload.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralrevel.kotlin.modules.platformcar.PlatformCarActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.adapter.FavoriteCarListAdapter;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.data.DataUtil;
import com.ralrevel.price.interfaces.CarModelSelectorListener;
import com.ralrevel.price.interfaces.CarPriceSelectorListener;
import com.ralrevel.price.interfaces.CarSortListenner;
import com.ralrevel.price.util.DensityUtils;
import com.ralrevel.price.util.Util;
import com.daimajia.swipe.util.Attributes;
import com.peldevia.amoycar.carselect.CarSelectCallback;
import com.peldevia.amoycar.carselect.IndexListener;
import com.peldevia.amoycar.data.CarInfo;
import com.peldevia.amoycar.data.ModelInfo;
import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.event.PayloadHolder;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.amoycar.util.ViewUtils;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.StringUtil;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.HorizontalListView;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CarSelectCallback for the brand/series/model and price selectors, and as the
 * IndexListener that the adapter uses to report the record count.
 */
public class FavoriteActivity extends BottomActivity implements CarSelectCallback, IndexListener {

    /**
     * MessageFormat fills {0} with the count passed to onIndexSelected, so a count of 7 puts 7
     * into the sentence.
     */
    private static final String RECORD_COUNT_FORMAT = "以上是您近期收藏的{0}条记录";
    /**
     * Handler message codes; sending one with obtainMessage(code, obj) routes the payload into the
     * matching handler case.
     */
    protected static final int TYPE_LOAD_ERROR = 0;
    protected static final int TYPE_LOAD_SUCCESS = 1;
    /**
     * Has the value 20; within this class it is used as the handler message code that reloads the
     * list after a failed delete, and the list request itself always asks for page 1.
     */
    protected static final int TYPE_PAGE_SIZE = 20;
    /**
     * Message code 2 re-runs the local filter over cars and redraws the list, count and tags
     * without another server request.
     */
    private static final int MODE_SINGLE_UNUSED = 0x2;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView carList;
    private FavoriteCarListAdapter adapter;
    /**
     * Mirrors the adapter's select-all state; it is reset to false whenever edit mode is entered
     * or left.
     */
    public boolean checkAll = false;
    protected boolean editMode = false;
    // 所有的车辆
    private List<CarInfo> cars = new ArrayList<>();
    // 选择的参数
    private Map<String, String> filterParams = new HashMap<>();
    protected LinearLayout countLayout;
    protected TextView countText;
    /**
     * Replaced by message 27 and completed by loadFavorites, which adds a default date sort when
     * the map is empty and appends the derived sort/order pair.
     */
    private Map<String, String> sortParams = new HashMap<>();
    private TextView sortText;
    private TextView performanceText;
    private View sortContainer;
    // 品牌/车系/车型选择器
    private CarModelSelectorListener modelSelector;
    // 报价选择器
    private CarPriceSelectorListener priceSelector;
    /**
     * Uses the form "low-high" or just "low"; an empty value or "0" disables the price filter in
     * filterCars.
     */
    private String priceRange;
    /**
     * tagNames and tagKeys are parallel lists, so index i of each describes the same chip;
     * tagNames backs tagAdapter directly.
     */
    private List<String> tagNames = new ArrayList<>();
    private List<String> tagKeys = new ArrayList<>();
    private ArrayAdapter tagAdapter;
    private HorizontalListView tagListView;
    private View tagListLayout;
    /**
     * Running sum of vertical scroll deltas; it is reset to 0 by the top button and by every
     * filter pass, and it decides when the sort and tag bars collapse.
     */
    private int scrollOffset = 0;
    /**
     * Makes the first non-empty load switch the screen from the empty layout to the list layout;
     * later loads skip that step.
     */
    private boolean firstLoad = true;
    private ImageView switchImage;
    private RelativeLayout historyLayout;
    private View emptyLayout;

    /**
     * Runs on the main thread, so view updates from the network callbacks are funnelled through
     * here; the progress dialog is dismissed before and after every message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores late messages once the activity is finishing, so views are not touched after
            // the user leaves.
            if (isFinishing()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // Sent with code 20 by onDeleteError; the list is reloaded so it reflects whatever
                // the server actually removed.
                case TYPE_PAGE_SIZE:
                    progressDialog.dismiss();
                    loadFavorites();
                    break;
                case TYPE_LOAD_ERROR:
                    String errorMsg = (String) msg.obj;
                    // A network-failure message shows the bad-network panel with its reload
                    // button; any other message is shown as a toast.
                    if ("网络操作失败".equals(errorMsg)) {
                        findViewById(com.peldevia.amoycar.R.id.bad_network).setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil2.showToast(context, errorMsg);
                    }
                    progressDialog.dismiss();
                    break;
                case TYPE_LOAD_SUCCESS:
                    findViewById(com.peldevia.amoycar.R.id.bad_network).setVisibility(View.GONE);
                    // 请求成功，加载数据
                    cars = (List<CarInfo>) msg.obj;
                    // An empty favourite list goes straight to the empty state and skips
                    // filtering.
                    int count = cars.size();
                    if (count == 0) {
                        showEmptyState();
                        break;
                    }
                    // Only the first load sets the count and shows the list layout; on later loads
                    // the count is updated by the filter message.
                    if (firstLoad) {
                        onIndexSelected(count);
                        showHistoryList();
                        firstLoad = false;
                    }
                    // Queued rather than called directly, so filtering runs as a separate message
                    // after this case finishes.
                    sendEmptyMessage(MODE_SINGLE_UNUSED);
                    break;
                case MODE_SINGLE_UNUSED:
                    // 根据选择的条件改变显示的车源
                    ViewUtils.clearCarList(carList);
                    // Filtering starts from the full list every time, so clearing a filter
                    // restores the cars it had hidden.
                    List<CarInfo> demo = filterCars();
                    int c = demo.size();
                    // With no matches, the right button's text is blanked and the count bar
                    // hidden, but the no-match view is shown instead of the favourites empty
                    // state, because favourites still exist.
                    if (c == 0) {
                        adapter.showEmptyView();
                        titleBar.getRightButton().setText("");
                        countLayout.setVisibility(View.GONE);
                        findViewById(R.id.no_condition_cars).setVisibility(View.VISIBLE);
                        // 显示无搜索结果
                        noConditionView.setVisibility(View.VISIBLE);
                        ((ImageView) noConditionView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.img_no_personal_car_history);
                        ((TextView) noConditionView.findViewById(R.id.tv_main)).setText("无符合条件的车源");
                    } else {
                        noConditionView.setVisibility(View.GONE);
                        adapter.hideEmptyView();
                        titleBar.getRightButton().setText("删除");
                        ViewUtils.setCarList(carList, demo);
                        countLayout.setVisibility(View.VISIBLE);
                        // The count shown and favoriteCount become the filtered count, and
                        // setAllChecked later uses favoriteCount as its range. For example, 12
                        // favourites filtered down to 3 gives 3.
                        onIndexSelected(c);
                    }
                    // Tags are rebuilt after every filter pass, so the chips always match
                    // filterParams.
                    refreshTags();
                    break;
                // Message 25 closes the brand/series/model selector.
                case 25:
                    closeModelSelector();
                    break;
                // Message 26 replaces the displayed rows with the list it carries, bypassing
                // filterCars.
                case 26:
                    List<CarInfo> carList1 = (List<CarInfo>) msg.obj;
                    ViewUtils.setCarList(carList, carList1);
                    break;
                // Message 27 carries a new sort map; CarSortListenner is the one component given
                // this handler in onCreate. The list is then reloaded from the server with that
                // map.
                case 27:
                    sortParams = (Map<String, String>) msg.obj;
                    loadFavorites();
                    break;
                default:
                    break;
            }
            progressDialog.dismiss();
        }
    };
    View noConditionView;

    /**
     * Toggles edit mode; when entering, it also hides the back button and shows the select-all and
     * delete buttons.
     */
    View.OnClickListener rightButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (editMode) {
                exitEditMode();
            } else {
                // The adapter is created in onCreate, so the button does nothing if it is tapped
                // before then.
                if (adapter == null) {
                    return;
                }
                enterEditMode();
                adapter.setCheckMode(true);
                editMode = true;
                titleBar.getLeftButton().setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
                showSelectAll();
                deleteButton.setVisibility(View.VISIBLE);
                titleBar.getRightButton().setText("取消");
            }
        }
    };

    /**
     * Switches from the empty layout to the list layout; the right button is only relabelled and
     * rebound outside edit mode, so a cancel label shown during editing is not overwritten.
     */
    protected void showHistoryList() {
        historyLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        titleBar.showRightButton();
        if (!editMode) {
            titleBar.getRightButton().setText("删除");
            titleBar.getRightButton().setOnClickListener(rightButtonListener);
        }
    }

    /**
     * The select-all button flips between two states, each rebinding the click to the other:
     * select-all checks every row, and reset unchecks them.
     */
    private void showSelectAll() {
        selectAllButton.setText("全选");
        selectAllButton.setOnClickListener((v) -> {
            onSelectAllClick(v);
        });
    }

    /**
     * setAllChecked(false) is the branch that adds every position to the selection, so this checks
     * all rows.
     */
    private void onSelectAllClick(View v) {
        showReset();
        setAllChecked(false);
    }


    private void showReset() {
        selectAllButton.setText("重置");
        selectAllButton.setOnClickListener((v) -> {
            onResetClick(v);
        });
    }

    /**
     * setAllChecked(true) is the branch that removes every position from the selection, so this
     * unchecks all rows.
     */
    private void onResetClick(View v) {
        showSelectAll();
        setAllChecked(true);
    }

    /**
     * These views must be found before showHistoryList, showEmptyState or onIndexSelected run,
     * because all three use them.
     */
    protected void initViews() {
        historyLayout = findViewById(R.id.ll_his);
        emptyLayout = findViewById(R.id.ll_nohis);
        countLayout = findViewById(R.id.ll_count);
        countText = findViewById(R.id.tv_count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        titleBar.setTitle("我的收藏");
        initViews();
        // sortLayout and sortContainer refer to the same view; the scroll and edit-mode code uses
        // sortLayout.
        sortLayout = findViewById(R.id.ll_sort);
        sortContainer = findViewById(R.id.ll_sort);
        sortText = findViewById(R.id.tv_sort);
        performanceText = findViewById(R.id.tv_performance);
        noConditionView = findViewById(R.id.no_condition_cars);
        switchImage = findViewById(R.id.iv_switch);
        switchImage.setOnClickListener(this);
        // The reload view belongs to the bad-network panel; tapping it goes through onClick to
        // loadFavorites.
        findViewById(com.peldevia.amoycar.R.id.reload).setOnClickListener(this);

        // 刷新排序的文字
        LinearLayout sortTabLayout = findViewById(R.id.lin_sort);
        ImageView sortArrow = findViewById(R.id.iv_sort);
        // The handler is given to the sort listener so a chosen sort can come back as message 27.
        CarSortListenner sortListener = new CarSortListenner(this, handler, sortText, sortArrow, performanceText);
        sortTabLayout.setOnClickListener(sortListener);
        performanceText.setOnClickListener(sortListener);

        // 显示筛选品牌车系
        LinearLayout brandLayout = findViewById(R.id.lin_brand);
        // The selector reports choices back through setModel, because this activity implements
        // CarSelectCallback.
        modelSelector = new CarModelSelectorListener(getSupportFragmentManager(), this);
        brandLayout.setOnClickListener(modelSelector);

        // 显示选择报价
        View priceLayout = findViewById(R.id.lin_price);
        // priceRange is still null here, so the price selector starts without a preset range.
        priceSelector = new CarPriceSelectorListener(this, priceRange, this);
        priceLayout.setOnClickListener(priceSelector);

        tagListView = findViewById(R.id.lv_show_more_query_items);
        tagListLayout = findViewById(R.id.ll_tag_list);
        refreshLayout = findViewById(R.id.swiperefresh);
        // Pull-to-refresh is disabled; the layout is kept so updateLayoutForTags can still set its
        // indicator position.
        refreshLayout.setEnabled(false);
        carList = findViewById(R.id.car_list);

        // Collapses or restores the sort and tag bars by scroll direction, and keeps the checkbox
        // of the row entering view in step with edit mode.
        carList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The bars hide only after more than 100 dp of accumulated scroll with a downward
                // step over 10 px, and return on an upward step over 10 px. For example, an offset
                // of 120 dp with dy 15 hides them, and dy -12 shows them again, with tags only if
                // any exist.
                if (!editMode) {
                    scrollOffset = scrollOffset + dy;
                    // A zero delta, such as the call after a layout pass, returns before the
                    // checkbox sync as well.
                    if (dx == 0 && dy == 0) {
                        return;
                    } else if (scrollOffset > ViewUtils.dpToPx(FavoriteActivity.this, 100f) && dy > 10) {
                        if ((sortLayout.getVisibility() == View.VISIBLE)) {
                            sortLayout.setVisibility(View.GONE);
                        }
                        if (tagListView.getVisibility() == View.VISIBLE) {
                            tagListView.setVisibility(View.GONE);
                        }
                        if ((tagListLayout.getVisibility() == View.VISIBLE)) {
                            tagListLayout.setVisibility(View.GONE);
                        }
                    } else if (dy < -10) {
                        if ((sortLayout.getVisibility() == View.GONE)) {
                            sortLayout.setVisibility(View.VISIBLE);
                        }
                        if (tagListView.getVisibility() == View.GONE && tagNames.size() > 0) {
                            tagListView.setVisibility(View.VISIBLE);
                        }
                        if (tagListLayout.getVisibility() == View.GONE && tagNames.size() > 0) {
                            tagListLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);

                // When scrolling down the last visible row is the one entering view, and when
                // scrolling up it is the first; only that row's holder is adjusted here.
                int position = 0;
                FavoriteCarListAdapter.ViewHolder holder = null;
                if (dy >= 0) {
                    // 向下滚动，需要显示最后一个view的checkbox
                    int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // The upper bound is cars.size() rather than size() - 1, which leaves room for
                    // the header row at position 0 when it is shown.
                    if (lastItemPosition < 0 || lastItemPosition > cars.size()) {
                        return;
                    }
                    position = lastItemPosition;
                    holder = (FavoriteCarListAdapter.ViewHolder) carList.findViewHolderForAdapterPosition(lastItemPosition);
                } else {
                    // 向上滚动，显示第一个view的checkbox
                    int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (firstItemPosition < 0 || firstItemPosition > cars.size()) {
                        return;
                    }
                    position = firstItemPosition;
                    holder = (FavoriteCarListAdapter.ViewHolder) carList.findViewHolderForAdapterPosition(firstItemPosition);
                }
                if (holder == null || holder.selectBox == null) {
                    return;
                }
                if (editMode) {
                    holder.selectBox.setVisibility(View.VISIBLE);
                    holder.swipeLayout.setSwipeEnabled(false);
                    List<Integer> checkedList = adapter.getSelectedPositions();
                    // The adapter's selected positions are adapter positions, so they can be
                    // compared with this position directly.
                    if (checkedList.contains(position)) {
                        holder.selectBox.setChecked(true);
                    } else {
                        holder.selectBox.setChecked(false);
                    }
                } else {
                    holder.selectBox.setVisibility(View.GONE);
                    holder.swipeLayout.setSwipeEnabled(true);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // recycler.view没有滚动
                        // 如果顶部的item已经不可见，则显示top按钮
                        int firstItemPos = ((LinearLayoutManager) carList.getLayoutManager()).findFirstVisibleItemPosition();
                        if (firstItemPos > 0) {
                            topButton.setVisibility(View.VISIBLE);
                        } else {
                            topButton.setVisibility(View.GONE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 手指拖动，使视图列表处于非静止状态
                        topButton.setVisibility(View.GONE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 惯性状态
                        break;
                    default:
                        break;
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        carList.setLayoutManager(layoutManager);
        adapter = new FavoriteCarListAdapter(this);
        // Starts the adapter in its no-record state and with the header row, which enterEditMode
        // removes and exitEditMode restores.
        adapter.setNoRecord(true);
        adapter.showHeader();
        // The value 41 matches the 41 dp scroll correction in exitEditMode and the no-tag height
        // in updateLayoutForTags.
        adapter.setHeaderHeight(41);
        // The adapter reports whether every row is now checked, and the title-bar button switches
        // to reset or select-all to match.
        adapter.setSelectAllListener((state) -> {
            if (state) {
                checkAll = true;
                showReset();
            } else {
                checkAll = false;
                showSelectAll();
            }
        });
        // The adapter reports counts through onIndexSelected, the same path the handler uses.
        adapter.setCountListener((IndexListener) this);
        adapter.setSwipeEnabled(true);
        // Single mode keeps at most one row swiped open at a time.
        adapter.setMode(Attributes.Mode.Single);
        carList.setAdapter(adapter);
        // Without an item animator, header insertion and removal and the checkbox changes apply
        // immediately.
        carList.setItemAnimator(null);
        initTopButtons();

        topButton = findViewById(R.id.iv_top);
        topButton.setOnClickListener(this);
        // Handler messages are processed only after onCreate returns, so tagAdapter and
        // selectAllButton below exist before any load result reaches refreshTags.
        loadFavorites();
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initTagList();

        // The select-all button is built in code and placed at the left of the title bar, 48 dp
        // square with a 10 dp left margin, where the back button sits; it stays hidden until edit
        // mode.
        selectAllButton = new TextView(context);
        selectAllButton.setGravity(Gravity.CENTER);
        selectAllButton.setTextSize(16f);
        selectAllButton.setTextColor(0xFFFFFFFF);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(context, 48f), DensityUtils.dp2px(context, 48f));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(DensityUtils.dp2px(context, 10f), 0, 0, 0);
        titleBar.addView(selectAllButton, params);
        selectAllButton.setVisibility(View.GONE);
    }

    protected void initTopButtons() {
        topButton = findViewById(R.id.iv_top);
        topButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.delete_cb);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_top) {
            // Jumping to the top resets the scroll offset and brings back the sort bar, and the
            // tags if any exist, unless edit mode keeps them hidden.
            scrollOffset = 0;
            if (!editMode) {
                if (tagNames != null && tagNames.size() > 0) {
                    tagListView.setVisibility(View.VISIBLE);
                    tagListLayout.setVisibility(View.VISIBLE);
                }
                sortLayout.setVisibility(View.VISIBLE);
            }
            carList.scrollToPosition(0);
            topButton.setVisibility(View.GONE);
        } else if (id == com.peldevia.amoycar.R.id.reload) {
            loadFavorites();
        } else if (id == R.id.delete_cb) {
            List<Integer> selectedCars = adapter.getSelectedPositions();
            if (selectedCars == null || selectedCars.size() == 0) {
                ToastUtil2.showToast(context, "请选择至少一项删除");
            } else {
                deleteSelected(selectedCars);
            }
        }
    }

    /**
     * 移除或者全部选择列表
     */
    protected void setAllChecked(boolean isChecked) {
        List<Integer> selectedPosition = adapter.getSelectedPositions();
        int i = 0;
        if (isChecked) {
            while (i < favoriteCount) {
                // Integer.valueOf makes this remove by value; an int argument would remove by
                // index instead.
                selectedPosition.remove(Integer.valueOf(i));
                i++;
            }
        } else {
            while (i < favoriteCount) {
                if (!selectedPosition.contains(i)) {
                    selectedPosition.add(i);
                }
                i++;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Restores the normal list: bars back, header reinserted at position 0, selection mode off,
     * and the back button and delete label restored.
     */
    protected void exitEditMode() {
        sortLayout.setVisibility(View.VISIBLE);
        if (tagNames.size() > 0) {
            tagListLayout.setVisibility(View.VISIBLE);
            tagListView.setVisibility(View.VISIBLE);
        }
        adapter.showHeader();
        // The scrollBy of -41 dp offsets the reinserted header so the visible rows do not jump
        // down.
        adapter.notifyItemInserted(0);
        carList.scrollBy(0, -ViewUtils.dpToPx(this, 41));
        checkAll = false;
        adapter.setCheckMode(false);
        editMode = false;
        deleteButton.setVisibility(View.GONE);
        titleBar.getRightButton().setText("删除");
        selectAllButton.setVisibility(View.GONE);
        titleBar.getLeftButton().setVisibility(View.VISIBLE);
        // 还原完成后，checkbox应该自动隐藏
        for (int i = 1; i < cars.size() + 1; i++) {
            FavoriteCarListAdapter.ViewHolder holder = (FavoriteCarListAdapter.ViewHolder) carList.findViewHolderForAdapterPosition(i);
            if (holder == null || holder.selectBox == null) {
                continue;
            }
            holder.selectBox.setChecked(false);
            holder.selectBox.setVisibility(View.GONE);
            holder.swipeLayout.setSwipeEnabled(true);
        }
    }

    /**
     * Hides the sort and tag bars and removes the header, so car rows start at adapter position 0,
     * then shows an unchecked, non-swipeable checkbox on each visible row.
     */
    private void enterEditMode() {
        sortLayout.setVisibility(View.GONE);
        tagListLayout.setVisibility(View.GONE);
        tagListView.setVisibility(View.GONE);
        // 移除head view
        adapter.hideHeader();
        adapter.notifyItemRemoved(0);
        checkAll = false;
        adapter.enablePaging();
        adapter.setCheckMode(true);
        editMode = true;
        deleteButton.setVisibility(View.VISIBLE);
        titleBar.getRightButton().setText("取消");
        // 显示checkbox
        for (int i = 0; i < cars.size(); i++) {
            FavoriteCarListAdapter.ViewHolder holder = (FavoriteCarListAdapter.ViewHolder) carList.findViewHolderForAdapterPosition(i);
            if (holder == null || holder.selectBox == null) {
                continue;
            }
            holder.selectBox.setChecked(false);
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.swipeLayout.setSwipeEnabled(false);
        }
    }

    /**
     * The first sort key present is chosen in a fixed priority (vprSort, priceSort, regDateSort,
     * mileSort, postDateSort, reduceRate) and mapped to a server field. For example, {priceSort:
     * asc, postDateSort: desc} sends sort=price and order=asc.
     */
    public void loadFavorites() {
        progressDialog.show();
        // An empty map defaults to newest-first by post date, so the first load is always sorted.
        if (sortParams.size() == 0) {
            sortParams.put("postDateSort", "desc");
        }
        String order = "";
        String sort = "";
        order = sortParams.get("vprSort");
        if (Util.isValid(order)) {
            sort = "vpr";
        } else {
            order = sortParams.get("priceSort");
            if (Util.isValid(order)) {
                sort = "price";
            } else {
                order = sortParams.get("regDateSort");
                if (Util.isValid(order)) {
                    sort = "register_date";
                } else {
                    order = sortParams.get("mileSort");
                    if (Util.isValid(order)) {
                        sort = "mile_age";
                    } else {
                        order = sortParams.get("postDateSort");
                        if (Util.isValid(order)) {
                            sort = "update_time";
                        } else {
                            order = sortParams.get("reduceRate");
                            if (Util.isValid(order)) {
                                sort = "price_reduce_rate";
                            }
                        }
                    }
                }
            }
        }
        // sort and order are added to the same map and sent together with the original keys; the
        // request always asks for page 1.
        if (Util.isValid(sort)) {
            sortParams.put("sort", sort);
            sortParams.put("order", order);
        }
        new HttpUtil.Builder("demo/favorite/lister")
                .Params("page", "1")
                .Params(sortParams)
                .Success((response) -> {
                    handleListResponse(response);
                })
                .Error((errors) -> {
                    onListError(errors);
                })
                .post();
    }

    /**
     * Parses the JSON in model.data, takes its data array and converts each element with DataUtil.
     * The result goes to the handler as TYPE_LOAD_SUCCESS, and failures go as TYPE_LOAD_ERROR with
     * the server message.
     */
    private void handleListResponse(String response) {
        progressDialog.dismiss();
        BaseModel model = new BaseModel(response);
        if (!model.status) {
            bindReloadButton();
            handler.obtainMessage(FavoriteActivity.TYPE_LOAD_ERROR, model.msg).sendToTarget();
        } else {
            try {
                JSONObject demo = new JSONObject(model.data);
                JSONArray jsonArray = demo.getJSONArray("data");
                // 获取所有的车辆
                List<CarInfo> carHistory = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject carObj = jsonArray.getJSONObject(i);
                    CarInfo info = DataUtil.getConllectCarInfoFromJson(carObj);
                    carHistory.add(info);
                }
                handler.obtainMessage(FavoriteActivity.TYPE_LOAD_SUCCESS, carHistory).sendToTarget();
            } catch (JSONException e) {
                bindReloadButton();
                e.printStackTrace();
            }
        }
    }

    private void onListError(Object[] errors) {
        progressDialog.dismiss();
        bindReloadButton();
        // The message text is taken from errors[1].
        handler.obtainMessage(FavoriteActivity.TYPE_LOAD_ERROR, errors[1]).sendToTarget();
    }

    /**
     * 删除用户选择的车源
     */
    protected void deleteSelected(List<Integer> selectedCars) {
        StringBuilder carIdStr = new StringBuilder();
        int total = selectedCars.size();
        int count = 0;
        for (int pos : selectedCars) {
            carIdStr.append(adapter.getCarInfo(pos).getCarID());
            if (count < total - 1) {
                carIdStr.append(",");
            }
            count++;
        }
        // An empty ID string means nothing was selected, so no request is sent.
        if (carIdStr.length() == 0) {
            return;
        }
        progressDialog.setMessage("删除中");
        progressDialog.show();
        new HttpUtil.Builder("demo/favorite/del")
                .Params("carId", carIdStr.toString())
                .Success((response) -> {
                    handleDeleteResponse(response);
                })
                .Error((errors) -> {
                    onDeleteError(errors);
                })
                .post();
    }

    /**
     * On success the list reloads and edit mode ends; any non-empty data text is then shown
     * through the error path as a toast, whether the delete succeeded or not.
     */
    private void handleDeleteResponse(String response) {
        progressDialog.dismiss();
        try {
            JSONObject obj = new JSONObject(response);
            String msg = obj.getString("data");
            if (obj.getBoolean("status")) {
                loadFavorites();
                adapter.setBusy(false);
                exitEditMode();
            }
            if (StringUtil.isEmpty(msg)) {
                return;
            }
            handler.obtainMessage(TYPE_LOAD_ERROR, msg).sendToTarget();
        } catch (JSONException e) {
        }
    }

    /**
     * The error details are not shown; message 20 makes the handler reload the list.
     */
    private void onDeleteError(Object[] errors) {
        progressDialog.dismiss();
        handler.obtainMessage(FavoriteActivity.TYPE_PAGE_SIZE).sendToTarget();
    }

    /**
     * Shows the bad-network panel; its reload reissues the list request and removes the panel from
     * the root layout.
     */
    void bindReloadButton() {
        View reload = showBadNetworkForReload();
        reload.setOnClickListener(view -> {
            loadFavorites();
            rootLayout.removeView(badNetworkView);
        });
    }

    @Override
    public void onBackPressed() {
        // An open selector consumes the back press; otherwise the activity finishes.
        if (modelSelector.handleBack()) {
        } else {
            finish();
        }
    }

    /**
     * Clears the previous brand/series/model keys, then writes only those present, with carName
     * taking the most specific name. For example, brandId 3 named "A" with no series or model
     * gives brandId=3, brandName=A, carName=A.
     */
    @Override
    public void setModel(Map<String, Serializable> carRange) {
        filterParams.remove("model");
        filterParams.remove("seriesId");
        filterParams.remove("brandId");
        filterParams.remove("brandName");
        filterParams.remove("series_name");
        int brandId = CommonUtil.toInt(carRange.get("brandId"));
        String carName = "";
        if (brandId > 0) {
            filterParams.put("brandId", String.valueOf(brandId));
            String brandName = (String) carRange.get("brandName");
            filterParams.put("brandName", brandName);
            carName = brandName;
        }
        int seriesId = CommonUtil.toInt(carRange.get("seriesId"));
        if (seriesId > 0) {
            filterParams.put("seriesId", String.valueOf(seriesId));
            String seriesName = (String) carRange.get("series_name");
            carName = seriesName;
            filterParams.put("series_name", seriesName);
        }
        ModelInfo model = (ModelInfo) carRange.get("modelInfo");
        if (model != null) {
            filterParams.put("model", String.valueOf(model.getId()));
            filterParams.put("modelName", model.getName());
            carName = model.getName();
        }
        filterParams.put("carName", carName);
        handler.sendEmptyMessage(MODE_SINGLE_UNUSED);
    }

    /**
     * The trimmed range is kept both in priceRange, which filterCars reads, and under the price
     * key, which refreshTags reads.
     */
    @Override
    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange.trim();
        filterParams.remove("price");
        filterParams.put("price", this.priceRange);
        handler.sendEmptyMessage(MODE_SINGLE_UNUSED);
    }

    /**
     * The right button is hidden while a selector is open and shown again afterwards.
     */
    @Override
    public void prepareCarSelect() {
        titleBar.getRightButton().setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterCarSelect() {
        titleBar.getRightButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void closeModelSelector() {
        modelSelector.closeModelSelector();
    }

    /**
     * Filters cars hierarchically: series is checked only when a brand is set, and model only when
     * a series is set, each compared as parsed integers. Car brand, series and model IDs must be
     * numeric strings, or Integer.parseInt throws.
     */
    private List<CarInfo> filterCars() {
        SharedCache.saveStringMap(context, "FavoritecarSortKey", filterParams);
        scrollOffset = 0;
        int modelId = Util.getIntValue(filterParams.get("model"));
        int seriesId = Util.getIntValue(filterParams.get("seriesId"));
        int brandId = Util.getIntValue(filterParams.get("brandId"));
        List<CarInfo> brandFilteredList = new ArrayList<>();
        for (CarInfo car : cars) {
            if (brandId > 0) {
                int carBrand = Integer.parseInt(car.getCarBrandID());
                if (carBrand != brandId) {
                    continue;
                }
                if (seriesId > 0) {
                    int carSeries = Integer.parseInt(car.getCarSeriesID());
                    if (carSeries != seriesId) {
                        continue;
                    }
                    if (modelId > 0) {
                        int carModel = Integer.parseInt(car.getCarModelID());
                        if (carModel == modelId) {
                            brandFilteredList.add(car);
                        }
                    } else {
                        // 车系已选，车型未选
                        brandFilteredList.add(car);
                    }
                } else {
                    // 品牌已选，车系未选
                    brandFilteredList.add(car);
                }
            } else {
                // 品牌未筛选
                brandFilteredList.add(car);
            }
        }
        // 进行价格筛选
        if (Util.isValid(priceRange) && !priceRange.equals("0")) {
            // "10-20" gives the inclusive range 10 to 20, while "30" gives 30 to Double.MAX_VALUE;
            // every car price must parse as a double.
            String[] range = priceRange.split("-");
            double priceLow = Double.valueOf(range[0]);
            double priceHigh;
            if (range.length > 1) {
                priceHigh = Double.valueOf(range[1]);
            } else {
                priceHigh = Double.MAX_VALUE;
            }
            List<CarInfo> priceFilteredList = new ArrayList<>();
            for (CarInfo car : brandFilteredList) {
                double carPrice = Double.valueOf(car.getCarPrice());
                if (carPrice >= priceLow && carPrice <= priceHigh) {
                    priceFilteredList.add(car);
                }
            }
            return priceFilteredList;
        }
        return brandFilteredList;
    }

    /**
     * A count of 0 switches to the empty state and leaves favoriteCount unchanged; any other count
     * updates the text and favoriteCount.
     */
    @Override
    public void onIndexSelected(int index) {
        if (index == 0) {
            showEmptyState();
        } else {
            countText.setText(MessageFormat.format(RECORD_COUNT_FORMAT, String.valueOf(index)));
            favoriteCount = index;
        }
    }

    /**
     * Shows the no-favourites layout with a blank right button, and a button leading to
     * PlatformCarActivity.
     */
    protected void showEmptyState() {
        historyLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        titleBar.showRightButton();
        titleBar.getRightButton().setText("");
        ((ImageView) emptyLayout.findViewById(R.id.iv_icon)).setImageResource(R.drawable.img_no_collect);
        ((TextView) emptyLayout.findViewById(R.id.tv_main)).setText("暂无收藏的车辆");
        emptyLayout.findViewById(R.id.tv_sub).setVisibility(View.VISIBLE);
        emptyButton = (TextView) emptyLayout.findViewById(R.id.tv_btn);
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setOnClickListener((v) -> onEmptyButtonClick(v));
    }

    private void onEmptyButtonClick(View v) {
        Intent intent = new Intent(context, PlatformCarActivity.class);
        startActivity(intent);
    }

    private TextView emptyButton;
    private View sortLayout;

    protected int favoriteCount = 0;

    /**
     * Only a RESULT_OK return reloads the list; other results return before super is called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // 拿到更新的车源
        loadFavorites();
    }

    @Override
    public void finish() {
        // Always returns RESULT_OK, including on back, so the caller can treat every exit as a
        // possible change.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * A remark update copies the new comments onto the matching car and refreshes its row, shifted
     * by one when the header row is present; the loop stops at the first null entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PayloadHolder.EventType event) {
        if (event == PayloadHolder.EventType.FAVORITE_REMARK_REFRESH) {
            CarInfo carUpdate = (CarInfo) event.getPayload();
            if (carUpdate == null) {
                return;
            }
            for (int i = 0; i < adapter.getCarList().size(); i++) {
                CarInfo info = (CarInfo) adapter.getCarList().get(i);
                if (info == null) {
                    return;
                }
                if (info.getCarID().equalsIgnoreCase(carUpdate.getCarID())) {
                    int j = i;
                    if (adapter.getHasHeader()) {
                        j++;
                    }
                    ((CarInfo) adapter.getCarList().get(i)).setComments(carUpdate.getComments());
                    adapter.notifyItemChanged(j);
                }
            }
        } else if (event == PayloadHolder.EventType.HOUSE_CAR_UPDATE) {
            showHistoryList();
            exitEditMode();
            loadFavorites();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tapping a chip removes its name, drops the matching filter keys and re-runs the filter.
     * Removing the brand also drops the series, and removing the price sets priceRange to "0" so
     * filterCars skips the price filter.
     */
    private void initTagList() {
        tagAdapter = new ArrayAdapter(this,
                R.layout.select_item, R.id.tv_select, tagNames);
        tagListView.setAdapter(tagAdapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tagNames.remove(position);
                if (tagNames.size() == 0) {
                    tagListView.setVisibility(View.GONE);
                    tagListLayout.setVisibility(View.GONE);
                }
                tagAdapter.notifyDataSetChanged();
                // The key is read at the same index before tagKeys is shortened below, so the two
                // lists stay aligned.
                String name = tagKeys.get(position);
                switch (name) {
                    case "brandName":
                        filterParams.remove("brandName");
                        filterParams.remove("brandId");
                        filterParams.remove("seriesId");
                        filterParams.remove("series_name");
                        break;
                    case "series_name":
                        filterParams.remove("seriesId");
                        filterParams.remove("series_name");
                        // 如果品牌未选择，则要把品牌的记录也删除掉
                        if (!tagKeys.contains("brandName")) {
                            filterParams.remove("brand");
                        }
                        break;
                    case "price":
                        filterParams.remove("price");
                        priceSelector.setPriceRange("");
                        priceRange = "0";
                        break;
                }
                tagKeys.remove(position);
                handler.sendEmptyMessage(MODE_SINGLE_UNUSED);
            }
        });
    }

    /**
     * Rebuilds both chip lists from filterParams in brand, series, price order, skipping names
     * containing 不限. A price "10-20" becomes "10-20万" and "30" becomes "30万及以上".
     */
    private void refreshTags() {
        tagNames.clear();
        tagKeys.clear();
        String brandName = filterParams.get("brandName");
        if (Util.isValid(brandName) && !brandName.contains("不限")) {
            tagNames.add(brandName);
            tagKeys.add("brandName");
        }
        String seriesName = filterParams.get("series_name");
        if (Util.isValid(seriesName) && !seriesName.contains("不限")) {
            tagNames.add(seriesName);
            tagKeys.add("series_name");
        }
        String price = filterParams.get("price");
        if (Util.isValid(price) && !price.equals("0")) {
            if (price.contains("-")) {
                tagNames.add(price + "万");
            } else {
                tagNames.add(price + "万及以上");
            }
            tagKeys.add("price");
        }
        if (tagNames.size() > 0) {
            tagListView.setVisibility(View.VISIBLE);
            tagListLayout.setVisibility(View.VISIBLE);
        } else {
            tagListView.setVisibility(View.GONE);
            tagListLayout.setVisibility(View.GONE);
        }
        updateLayoutForTags();
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * With tags, the header becomes 86 and the refresh indicator target 131 dp; without tags, they
     * stay at 41 and 86. This keeps the header height in step with the bars above the list.
     */
    private void updateLayoutForTags() {
        int demo = 41;
        int tmp = 86;
        if (tagNames.size() > 0) {
            tagListView.setVisibility(View.VISIBLE);
            tagListLayout.setVisibility(View.VISIBLE);
            demo = tmp;
            tmp = 131;
        } else {
            tagListView.setVisibility(View.GONE);
            tagListLayout.setVisibility(View.GONE);
        }
        adapter.setHeaderHeight(demo);
        refreshLayout.setProgressViewEndTarget(true, ViewUtils.dpToPx(this, tmp));
    }

    protected View deleteButton;
    TextView selectAllButton;
    protected View topButton;

    public void onSelectStart() {

    }

    public void onSelectEnd() {

    }
}

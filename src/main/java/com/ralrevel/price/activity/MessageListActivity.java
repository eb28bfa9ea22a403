/*
 * Shows a paged list of push messages of one business type for the signed-in user, with
 * pull-to-refresh, scroll preloading and a multi-select edit mode for deleting. loadMessages posts
 * to the message-record endpoint and feeds each page to MessageAdapter. A full reload resets page
 * to 1 and clears the list, while scroll loading appends the next page until a short page marks
 * everything loaded. The loading and allLoaded flags are shared by the scroll listener, the
 * refresh path and the network callbacks to keep one request in flight. Deleting posts the
 * selected ids to a status endpoint and then reloads from page 1.
 */
package com.ralrevel.price.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.price.adapter.MessageAdapter;
import com.ralrevel.price.base.BaseActivity;
import com.ralrevel.price.component.BooleanCallback;
import com.ralrevel.price.component.LoadingDialog2;
import com.ralrevel.price.data.Constant;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.MessageInfo;
import com.ralrevel.price.data.MessageListResultBean;
import com.ralrevel.price.util.SharedUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldevia.amoycar.R;
import com.peldevia.amoycar.event.PayloadHolder;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.ScreenUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageListActivity extends BaseActivity implements View.OnClickListener, BooleanCallback {
    /**
     * True while a list request is in flight; it is cleared in both callbacks and on the
     * missing-user early return.
     */
    private boolean loading;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView deleteButton;
    private Activity hostActivity;
    private MessageAdapter adapter;
    private boolean editMode = false;
    /**
     * Set when a page comes back shorter than pageSize, which stops scroll preloading until a full
     * reload resets it.
     */
    private boolean allLoaded;
    private static final int NO_TYPE = 0;
    private static final String messageCountFormat = "以上是您的{0}条消息";
    /**
     * A page with fewer items than this is taken as the last one.
     */
    private final int pageSize = 20;
    /**
     * Scroll loading starts once the last visible item is within this many rows of the end of the
     * list.
     */
    private static final int PRELOAD_OFFSET = 6;
    /**
     * Next page to request; reset to 1 on a full reload and incremented after each handled page.
     */
    private int page = 1;
    private TextView selectAllText;
    private TextView bottomDeleteText;
    /**
     * Tracks the select-all toggle so the header label alternates between 全选 and 重置.
     */
    private boolean allSelected = false;
    LoadingDialog2 loadingDialog3;
    private TextView countText;

    @BindView(R.id.bad_network)
    RelativeLayout badNetwork;
    private RelativeLayout noRecordLayout;
    private String msgType;

    /**
     * Holds only the most recently received page; the adapter keeps the accumulated list.
     */
    private List<MessageInfo> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralrevel.price.R.layout.activity_sys_msg);
        ButterKnife.bind(this);
        ImageButton leftButton = (ImageButton) findViewById(com.ralrevel.price.R.id.icon1);
        // 状态栏高度的占位
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.getStatusHeight(getApplicationContext()));
        // Lollipop and later draw content under a transparent status bar, and KitKat uses a
        // translucent one; in both cases the title_header placeholder gets the status-bar height
        // so the title is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            findViewById(R.id.title_header).setVisibility(View.VISIBLE);
            findViewById(R.id.title_header).setLayoutParams(layoutParams);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.title_header).setVisibility(View.VISIBLE);
            findViewById(R.id.title_header).setLayoutParams(layoutParams);
        }
        hostActivity = this;
        leftButton.setOnClickListener(this);
        loadingDialog3 = new LoadingDialog2(this);
        loadingDialog3.setMessage("加载中...");

        msgType = this.getIntent().getStringExtra("msg_type");
        TextView titleText = (TextView) findViewById(com.ralrevel.price.R.id.title);
        titleText.setText(this.getIntent().getStringExtra("title"));
        countText = (TextView) findViewById(R.id.count);
        swipeRefresh = (SwipeRefreshLayout) findViewById(com.ralrevel.price.R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(com.ralrevel.price.R.color.orange);
        // A pull-down always triggers a full reload from page 1.
        swipeRefresh.setOnRefreshListener(this::refreshList);
        recyclerView = (RecyclerView) findViewById(com.ralrevel.price.R.id.message_list);
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                synchronized (this) {
                    // The adapter is put in its loading state while edit mode is on, so scrolling
                    // in edit mode never fetches more.
                    if (adapter.isLoading()) {
                        // 加载中不触发
                        return;
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) MessageListActivity.this.recyclerView.getLayoutManager();
                    int itemCount = manager.getItemCount();
                    int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                    if (!allLoaded && !loading) {
                        // Example: with 40 items and item 34 last visible, 34 + 6 >= 40, so the
                        // next page is requested; with item 33 last visible it is not.
                        if (lastVisibleItemPosition + PRELOAD_OFFSET >= itemCount) {
                            loadMessages(true);
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);
        // msg_type must be present in the intent because it is dereferenced here; system and prize
        // message types use adapter type -1, and all others use NO_TYPE.
        if (msgType.contains(Constant.MSG.SYSTEM_MSG_PRO) || msgType.contains(Constant.MSG.PRIZE_IMPV)) {
            adapter = new MessageAdapter(this, -1);
        } else {
            adapter = new MessageAdapter(this, NO_TYPE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The activity receives selection changes through onChanged and item clicks through
        // onClick.
        adapter.setSelectionListener(this);
        adapter.setSelectable(true);
        adapter.hideHeader();
        adapter.hideEmptyView();
        adapter.setHasMore();
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        initViews();
        // The first load is a full reload (refresh false), which resets paging and shows the
        // spinner.
        this.loadMessages(false);
    }

    //刷新数据
    private void refreshList() {
        loadMessages(false);
    }

    /**
     * Header icon2 toggles edit mode and icon3 is select-all, and both start hidden; the bottom
     * delete bar starts grey (text4) to show that nothing is selected.
     */
    protected void initViews() {
        deleteButton = (TextView) findViewById(com.ralrevel.price.R.id.icon2);
        selectAllText = (TextView) findViewById(com.ralrevel.price.R.id.icon3);
        selectAllText.setText("全选");
        deleteButton.setText("删除");
        deleteButton.setTextColor(getResources().getColor(com.ralrevel.price.R.color.white));


        deleteButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);

        selectAllText.setTextColor(getResources().getColor(com.ralrevel.price.R.color.white));
        selectAllText.setVisibility(View.GONE);
        bottomDeleteText = (TextView) findViewById(R.id.delete);
        bottomDeleteText.setText("删除");
        bottomDeleteText.setBackgroundResource(com.ralrevel.price.R.color.text4);
        bottomDeleteText.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        noRecordLayout = (RelativeLayout) findViewById(com.ralrevel.price.R.id.rl_no_record);
        noRecordLayout.setVisibility(View.GONE);
        findViewById(R.id.reload).setOnClickListener(this);
    }

    /**
     * 更新消息数目
     */
    public void updateCount(int currentCount) {
        // Zero switches to the empty panel and leaves the old count text unchanged.
        if (currentCount == 0) {
            showNoRecord();
        } else {
            // The count is passed as a string so MessageFormat inserts it without locale grouping:
            // 1500 gives 以上是您的1500条消息 rather than 1,500.
            String text = MessageFormat.format(messageCountFormat, String.valueOf(currentCount));
            countText.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.reload) {
            showContent();
            loadMessages(false);
        } else if (id == R.id.delete) {
            // Selected positions index into the adapter's current list, and ids are joined with
            // commas: positions [0, 2] holding ids 11 and 15 give "11,15".
            List<Integer> positions = adapter.getSelectedPositions();
            ArrayList<MessageInfo> list = (ArrayList<MessageInfo>) adapter.getMessages();
            String messageIds = "";
            boolean firstItem = true;
            for (int i = 0; i < positions.size(); i++) {
                if (!firstItem) {
                    messageIds += ",";
                } else {
                    firstItem = false;
                }
                messageIds += list.get(positions.get(i)).getId();
            }
            // An empty selection only shows a toast; no request is sent and edit mode stays on.
            if (positions.size() == 0) {
                UIUtil.toastShort(hostActivity, "请选择至少一项删除");
                return;
            }
            // Position -1 marks a batch delete, so on success the callback exits edit mode instead
            // of removing a single row.
            this.deleteMessages(Constant.MSG.DELETE_MESSAGE, messageIds, -1);
            exitEditMode();
        } else {
            switch (id) {
                case com.ralrevel.price.R.id.icon1: {
                    onBackPressed();
                    break;
                }
                case com.ralrevel.price.R.id.icon2: {
                    // icon2 reads 删除 outside edit mode and 取消 inside it; entering edit mode also
                    // sets the adapter's loading flag, which blocks scroll loading.
                    if (editMode) {
                        adapter.setLoading(false);
                        exitEditMode();
                    } else {
                        if (adapter == null) {
                            return;
                        }
                        enterEditMode();
                        adapter.setLoading(true);
                    }
                    break;
                }
                case com.ralrevel.price.R.id.icon3: {
                    // Toggles between selecting every row and clearing the selection, swapping the
                    // label to match.
                    if (!allSelected) {
                        selectAll(true);
                        selectAllText.setText("重置");
                        allSelected = true;
                    } else {
                        selectAllText.setText("全选");
                        selectAll(false);
                        allSelected = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Edits the adapter's selected-position list directly, adding each missing index from 0 to
     * count - 1 so that no index is duplicated, then redraws all rows.
     */
    private void selectAll(boolean select) {
        List<Integer> selectedItems = adapter.getSelectedPositions();
        int count = adapter.getMessages().size();
        if (select) {
            for (int i = 0; i < count; i++) {
                if (!selectedItems.contains(i)) {
                    selectedItems.add(i);
                }
            }
        } else {
            selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Hides the back button and disables pull-to-refresh so the list cannot reload under a
     * selection; any earlier selection is cleared on entry.
     */
    private void enterEditMode() {
        findViewById(com.ralrevel.price.R.id.icon1).setVisibility(View.GONE);
        swipeRefresh.setEnabled(false);
        allSelected = false;
        selectAllText.setText("全选");
        selectAllText.setVisibility(View.VISIBLE);
        selectAllText.setOnClickListener(this);
        adapter.clearSelection();
        adapter.setEditMode(true);
        editMode = true;
        bottomDeleteText.setVisibility(View.VISIBLE);
        deleteButton.setText("取消");
    }


    /**
     * Restores normal mode; the delete header button is shown only when the adapter still holds
     * messages.
     */
    protected void exitEditMode() {
        swipeRefresh.setEnabled(true);
        adapter.setLoading(false);
        findViewById(com.ralrevel.price.R.id.icon1).setVisibility(View.VISIBLE);
        allSelected = false;
        selectAllText.setVisibility(View.GONE);
        adapter.setEditMode(false);
        editMode = false;
        bottomDeleteText.setVisibility(View.GONE);
        deleteButton.setText("删除");
        if (adapter.getMessages().size() == 0) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChanged(boolean changed) {
        if (changed) {
            selectAllText.setText("重置");
            allSelected = true;
        } else {
            allSelected = false;
            selectAllText.setText("全选");
        }
        if (adapter.getSelectedPositions().size() == 0) {
            bottomDeleteText.setBackgroundResource(com.ralrevel.price.R.color.text4);
        } else {
            bottomDeleteText.setBackgroundResource(com.ralrevel.price.R.color.blue_2a8cff);
        }
    }

    /**
     * Hides both the error and empty panels and shows the delete header button again.
     */
    protected void showContent() {
        deleteButton.setVisibility(View.VISIBLE);
        badNetwork.setVisibility(View.GONE);
        noRecordLayout.setVisibility(View.GONE);
    }

    /**
     * 显示空记录界面
     */
    protected void showNoRecord() {
        deleteButton.setVisibility(View.GONE);
        badNetwork.setVisibility(View.GONE);
        noRecordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示网络中断界面
     */
    protected void showNetworkError() {
        deleteButton.setVisibility(View.GONE);
        noRecordLayout.setVisibility(View.GONE);
        badNetwork.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops edit mode, so the list is in normal mode when the activity
        // resumes.
        if (this.editMode) {
            exitEditMode();
        }
    }

    /**
     * @param refresh 是下拉刷新还是滚动加载
     */
    private void loadMessages(final boolean refresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        String typesStr = this.msgType;
        if (!refresh) {
            // A full reload while a request is running is dropped, and the spinner is stopped so a
            // pull gesture does not keep spinning.
            if (loading) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            // Pull-to-refresh stays disabled until the response is handled and is re-enabled 100
            // ms after it.
            swipeRefresh.setEnabled(false);
            page = 1;
            loading = true;
            allLoaded = false;
            if (!swipeRefresh.isRefreshing()) {
                // Posted so the spinner is set from the view's message queue, after the current UI
                // pass.
                swipeRefresh.post(this::showRefreshing);
            }
        } else {
            if (loading) {
                return;
            }
            loading = true;
            // Clears the adapter's no-more state before asking for another page.
            adapter.setNoMore(false);
        }

        final String userId = SharedUtil.getString(this, "userid");
        // With no stored user id no request is made, and the flag and spinner are reset so that
        // later loads can still run.
        if (Util.isEmpty(userId)) {
            loading = false;
            swipeRefresh.setEnabled(true);
            swipeRefresh.post(() -> swipeRefresh.setRefreshing(false));
            return;
        }
        //按渠道区分 name_key
        String channel_id = Util.getChannelId(this);
        // The name_key sent depends on the build's channel id.
        if (channel_id.equals("taoche") || "taoche_fortest".equals(channel_id)) {
            params.put("name_key", "che300_pro_ee");
        } else {
            params.put("name_key", "che300_pro");

        }
        params.put("user_id", userId);
        // business_key carries the msg_type extra unchanged, and page is the 1-based page counter.
        params.put("business_key", typesStr);
        params.put("is_read", "yes");
        params.put("page", "" + page);
        HttpUtil.post(DataLoader.OPEN_SERVER + "/api/push/get_msg_record", params, new ResultCallBack() {
            @Override
            public void onSuccess(String code, String result) {
                loading = false;
                // A full reload replaces the list only when the response arrives, so the old rows
                // stay visible while the request runs.
                if (!refresh) {
                    messages.clear();
                    adapter.clearMessages();
                    swipeRefresh.setRefreshing(false);
                    new Handler().postDelayed(this::enableSwipe, 100L);
                }

                Gson gson = new Gson();
                MessageListResultBean resultBean = gson.fromJson(result, new TypeToken<MessageListResultBean>() {
                }.getType());
                // A body that parses to null leaves the list cleared on a full reload and skips
                // the update event.
                if (resultBean == null) {
                    return;
                }
                messages = resultBean.convertToMessageIngoList();
                // The empty panel shows only when both this page and the adapter are empty; an
                // empty page after earlier pages falls to the else branch, where its size 0 <
                // pageSize marks the list as fully loaded.
                if (messages.size() == 0 && adapter.getMessages().size() == 0) {
                    //消息为空
                    showNoRecord();
                    if (refresh) {
                        adapter.setNoMore(true);
                        allLoaded = true;
                    }
                    deleteButton.setVisibility(View.GONE);
                } else {

                    deleteButton.setVisibility(View.VISIBLE);

                    showContent();
                    adapter.appendMessages(messages);
                    // Example: the first page returns 20 items, so page becomes 2 and allLoaded
                    // stays false; if page 2 then returns 7 items, 7 < 20 sets noMore and stops
                    // scroll loading.
                    page++;
                    adapter.hideEmptyView();
                    if (messages.size() < pageSize) {
                        adapter.setNoMore(true);
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                    }
                    // The count shown is the adapter's running total, e.g. 20 + 7 = 27.
                    updateCount(adapter.getMessages().size());
                }
                //通知消息变化
                EventBus.getDefault().post(PayloadHolder.EventType.MESSAGE_UPDATE);
            }

            @Override
            public void onFailure(int code, String msg, Throwable t, ProxyInfo proxyInfo) {
                // Any failure, including a failed page append, switches to the network-error
                // panel, whose reload button starts a full reload.
                loading = false;
                allLoaded = false;
                swipeRefresh.setRefreshing(false);
                showNetworkError();
                new Handler().postDelayed(this::enableSwipeAfterError, 100L);
                UIUtil.toastShort(hostActivity, msg);
            }

            private void enableSwipeAfterError() {
                swipeRefresh.setEnabled(true);
            }

            private void enableSwipe() {
                swipeRefresh.setEnabled(true);
            }
        });
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * deleteOne is the status value sent to the server; position -1 means a batch delete from edit
     * mode, and any other value is the adapter row to remove locally on success.
     */
    public void deleteMessages(String deleteOne, String messageIds, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        String userId = SharedUtil.getString(this, "userid");
        // Returns without a request when no user id is stored, before the progress dialog is
        // shown.
        if (Util.isEmpty(userId)) {
            return;
        }

        params.put("user_id", userId);
        params.put("record_id", messageIds);
        params.put("status", deleteOne);
        loadingDialog3.setMessage("删除中");
        loadingDialog3.show();
        HttpUtil.post(DataLoader.OPEN_SERVER + "/api/push/update_msg_status", params, new ResultCallBack() {
            @Override
            public void onSuccess(String code, String result) {
                loadingDialog3.dismiss();
                String flag = JsonUtils.getString3(result, "code");

                // Only a response code of "2000" counts as success; any other code shows a failure
                // toast and leaves the list as it is.
                if (flag.equals("2000")) {
                    UIUtil.toastShort(hostActivity, "删除成功");
                    if (position == -1) {
                        exitEditMode();
                    } else {
                        adapter.removeItem(position);
                    }
                    // After a successful delete the list is fully reloaded from page 1, and other
                    // screens are told through the MESSAGE_UPDATE event.
                    MessageListActivity.this.loadMessages(false);
                    EventBus.getDefault().post(PayloadHolder.EventType.MESSAGE_UPDATE);
                } else {
                    UIUtil.toastShort(hostActivity, "删除失败");
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable t, ProxyInfo proxyInfo) {
                loadingDialog3.dismiss();
                // The server's message is shown only when the status sent was the delete status.
                if (deleteOne.equalsIgnoreCase(Constant.MSG.DELETE_MESSAGE)) {
                    UIUtil.toastShort(hostActivity, msg);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK, whether or not anything was deleted.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}

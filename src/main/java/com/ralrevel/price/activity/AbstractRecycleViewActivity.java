/*
 * Base screen for a list with pull-to-refresh, a multi-select delete mode and swipeable rows.
 * onCreate sizes the status-bar spacer and binds views. It then runs initViews, setupRecyclerView
 * and finally the subclass's initData. Subclasses supply the adapter and the data calls. Their row
 * binding calls bindItemSelection and their row clicks go to onItemClick. Both share the
 * selectMode flag and the selectedPositions list with the header buttons handled in onclick.
 * Confirming a deletion passes the selection to deleteSelected before exitEditMode clears it.
 */
package com.ralrevel.price.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.kotlin.modules.enquiry.EnquiryListActivity;
import com.ralrevel.price.adapter.AbstactRecycleAdapter;
import com.ralrevel.price.base.BaseActivity;
import com.ralrevel.price.component.MyLinearLayoutManager;
import com.daimajia.swipe.SwipeLayout;
import com.peldevia.amoycar.R;
import com.peldevia.retrofit.image.ImageConfigeBuilder;
import com.peldevia.utillibrary.ScreenUtils;
import com.peldevia.viewlibrary.LoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the row item type handed back to onItemClick and onItemContentClick.
 */
public abstract class AbstractRecycleViewActivity<T> extends BaseActivity {
    /**
     * Becomes true once every row is selected, either through the toggle or by checking rows one
     * by one; it decides which way the next toggle click goes.
     */
    public boolean allSelected = false;
    @BindView(R.id.title_header)
    View titleHeader;
    @BindView(com.ralrevel.price.R.id.icon1)
    ImageButton icon1;
    @BindView(com.ralrevel.price.R.id.icon3)
    TextView icon3;
    @BindView(com.ralrevel.price.R.id.icon4)
    TextView icon4;
    @BindView(com.ralrevel.price.R.id.icon2)
    TextView icon2;
    @BindView(com.ralrevel.price.R.id.share)
    ImageButton share;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(com.ralrevel.price.R.id.message_list)
    RecyclerView messageList;
    @BindView(com.ralrevel.price.R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;
    Activity activity;
    @BindView(com.ralrevel.price.R.id.iv_icon)
    ImageView ivIcon;
    @BindView(com.ralrevel.price.R.id.tv_main)
    TextView tvMain;
    @BindView(com.ralrevel.price.R.id.no_car)
    RelativeLayout noCar;
    @BindView(com.ralrevel.price.R.id.rl_no_record)
    RelativeLayout rlNoRecord;
    @BindView(com.ralrevel.price.R.id.no_back)
    LinearLayout noBack;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.bad_network)
    RelativeLayout badNetwork;
    @BindView(com.ralrevel.price.R.id.ll_count)
    LinearLayout llCount;
    @BindView(com.ralrevel.price.R.id.title)
    TextView title;
    @BindView(com.ralrevel.price.R.id.tv_main_btn)
    TextView tvMainBtn;
    /**
     * While true, bindItemSelection shows each row's checkbox and onItemClick toggles that
     * checkbox instead of opening the item.
     */
    public boolean selectMode;
    /**
     * Image options with one placeholder drawable used for both loading and error; set up in
     * onCreate for subclasses to use.
     */
    ImageConfigeBuilder imageConfig;
    private boolean hasPendingLoad = false;
    /**
     * Adapter positions of checked rows. Every add path checks contains first, so a position
     * appears at most once. Cleared by exitEditMode and selectAll(false).
     */
    public List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Applied to every row's SwipeLayout on each bind, so a change only takes effect after the
     * adapter rebinds.
     */
    public boolean swipeEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralrevel.price.R.layout.activity_myrepenquiry_layout);
        // The spacer's height equals the status bar height, so header content starts below the
        // status bar when the layout draws underneath it.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusHeight(getApplicationContext()));
        // From API 21 the layout extends behind a transparent status bar. On API 19 and 20 a
        // translucent status flag is used instead. Below 19 the header keeps its layout values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Looked up directly because ButterKnife has not yet bound titleHeader at this point.
            findViewById(R.id.title_header).setVisibility(View.VISIBLE);
            findViewById(R.id.title_header).setLayoutParams(ll);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.title_header).setVisibility(View.VISIBLE);
            findViewById(R.id.title_header).setLayoutParams(ll);
        }

        imageConfig = new ImageConfigeBuilder();
        imageConfig.loading(com.ralrevel.price.R.drawable.image_replace);
        imageConfig.error(com.ralrevel.price.R.drawable.image_replace);

        // loadingDialog is inherited; it is created here so subclasses can show it from initData
        // onward.
        activity = this;
        loadingDialog = new LoadDialog(activity);
        loadingDialog.setMessage("加载中。。。");

        // Binding must come before initViews, which reads the bound fields. initData is reached
        // through initViews, so every view is ready when a subclass starts loading.
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * Puts the header and footer in the non-edit state before any data arrives. The select-all and
     * empty views are hidden, and the confirm button gets its disabled colour.
     */
    protected void initViews() {
        icon3.setText("全选");
        icon2.setText("删除");
        icon3.setTextColor(getResources().getColor(com.ralrevel.price.R.color.white));
        icon3.setVisibility(View.GONE);
        tvConfirm.setText("删除");
        tvConfirm.setBackgroundResource(com.ralrevel.price.R.color.text4);
        icon3.setVisibility(View.GONE);
        rlNoRecord.setVisibility(View.GONE);
        llCount.setVisibility(View.GONE);
        setupRecyclerView();
    }

    /**
     * Pull-to-refresh goes to the subclass's refreshData. initData runs last so the list already
     * has its layout manager.
     */
    public void setupRecyclerView() {
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        swiperefresh.setColorSchemeResources(com.ralrevel.price.R.color.orange);

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);

        initData();
    }

    public abstract void onItemContentClick(View view, int position, T t);

    /**
     * Called from a subclass adapter for each row bind. The checkbox is tagged with the current
     * position before its checked state is set. Because of that order, the listener left from an
     * earlier binding sees a mismatched tag and returns.
     */
    public void bindItemSelection(AbstactRecycleAdapter.RViewHolder holder, final int position) {
        holder.findView(com.ralrevel.price.R.id.cb_select).setTag(position);
        if (selectMode) {
            holder.findView(com.ralrevel.price.R.id.cb_select).setVisibility(View.VISIBLE);
        } else {
            holder.findView(com.ralrevel.price.R.id.cb_select).setVisibility(View.GONE);
        }
        // Example: a holder last bound to position 3 is rebound to 7. The tag is now 7, so
        // setChecked here fires the old listener with position 3, which returns without changing
        // the selection.
        if (selectedPositions.contains(position)) {
            ((CheckBox) holder.findView(com.ralrevel.price.R.id.cb_select)).setChecked(true);
        } else {
            ((CheckBox) holder.findView(com.ralrevel.price.R.id.cb_select)).setChecked(false);
        }
        ((CheckBox) holder.findView(com.ralrevel.price.R.id.cb_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ignore callbacks when the recycled holder is now bound to another position
                if ((Integer) holder.findView(com.ralrevel.price.R.id.cb_select).getTag() != position) {
                    return;
                }
                // The add checks for duplicates first. The removal casts to Integer so it removes
                // the value rather than the element at that index.
                if (isChecked) {
                    if (!selectedPositions.contains(position)) {
                        selectedPositions.add(position);
                    }
                } else {
                    selectedPositions.remove((Integer) position);
                }
                // When the number of checked rows reaches the adapter's data size, for example 5
                // of 5, the toggle switches to its reset state. Any uncheck switches it back.
                if (selectedPositions.size() == ((AbstactRecycleAdapter) messageList.getAdapter()).getDataSize()) {
                    updateSelectAllState(true);
                } else {
                    updateSelectAllState(false);
                }
            }
        });

        // A recycled row may still be swiped open from its previous item, so it is closed before
        // reuse.
        if (((SwipeLayout) holder.findView(com.ralrevel.price.R.id.sl_favorite)).getOpenStatus() == SwipeLayout.Status.Open) {
            ((SwipeLayout) holder.findView(com.ralrevel.price.R.id.sl_favorite)).close(true);
        }
        ((SwipeLayout) holder.findView(com.ralrevel.price.R.id.sl_favorite)).setSwipeEnabled(swipeEnabled);
        ((SwipeLayout) holder.findView(com.ralrevel.price.R.id.sl_favorite)).setShowMode(SwipeLayout.ShowMode.PullOut);
    }

    public abstract void refreshData();

    public abstract void initData();

    /**
     * In edit mode the checkbox is visible, and flipping it fires the listener from
     * bindItemSelection, which updates selectedPositions. Otherwise, a tap on a row whose swipe
     * menu is open only closes the menu. The item opens only from a closed row.
     */
    public void onItemClick(View v, int position, T t) {
        CheckBox checkBox = (CheckBox) v.findViewById(com.ralrevel.price.R.id.cb_select);
        if (checkBox.getVisibility() == View.VISIBLE) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        } else {
            SwipeLayout layout = (SwipeLayout) v.findViewById(com.ralrevel.price.R.id.sl_favorite);
            if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
                layout.close(true);
            } else {
                onItemContentClick(v, position, t);
            }
        }
    }

    public abstract void loadData();

    public abstract void deleteSelected();

    /**
     * Sets the toggle label and allSelected together. The confirm button's colour follows whether
     * selectedPositions is empty, not the state argument.
     */
    public void updateSelectAllState(boolean state){
        if (state) {
            icon3.setText("重置");
            allSelected = true;
        } else {
            icon3.setText("全选");
            allSelected = false;
        }
        if (selectedPositions.size() == 0) {
            tvConfirm.setBackgroundResource(com.ralrevel.price.R.color.text4);
        } else {
            tvConfirm.setBackgroundResource(com.ralrevel.price.R.color.blue_2a8cff);
        }
    }

    /**
     * Each of the three show methods leaves exactly one of the list, the empty view and the
     * bad-network view visible, and hides the header delete button.
     */
    public void showList() {
        icon2.setVisibility(View.GONE);
        messageList.setVisibility(View.VISIBLE);
        badNetwork.setVisibility(View.GONE);
        rlNoRecord.setVisibility(View.GONE);
    }

    protected void showEmpty() {
        icon2.setVisibility(View.GONE);
        messageList.setVisibility(View.GONE);
        badNetwork.setVisibility(View.GONE);
        rlNoRecord.setVisibility(View.VISIBLE);
    }

    protected void showBadNetwork(){
        icon2.setVisibility(View.GONE);
        messageList.setVisibility(View.GONE);
        rlNoRecord.setVisibility(View.GONE);
        badNetwork.setVisibility(View.VISIBLE);
    }

    /**
     * The single ButterKnife click handler for the header, confirm, reload and main buttons.
     */
    @OnClick({com.ralrevel.price.R.id.icon1, com.ralrevel.price.R.id.icon2, com.ralrevel.price.R.id.icon3, R.id.tv_confirm, R.id.reload, com.ralrevel.price.R.id.tv_main_btn})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.reload:
                showList();
                loadData();
                break;
            // deleteSelected must run before exitEditMode, because exitEditMode clears
            // selectedPositions.
            case R.id.tv_confirm:
                deleteSelected();
                exitEditMode();
                break;
            case com.ralrevel.price.R.id.icon3:
                // selectAll rebinds the rows so every checkbox shows the new selection.
                if (!allSelected) {
                    selectAll(true);
                    icon3.setText("重置");
                    allSelected = true;
                } else {
                    icon3.setText("全选");
                    selectAll(false);
                    allSelected = false;
                }
                break;
            case com.ralrevel.price.R.id.icon1:
                finish();
                break;
            case com.ralrevel.price.R.id.icon2:
                // notifyDataSetChanged rebinds every row so checkbox visibility follows the new
                // selectMode.
                if (selectMode) {
                    selectMode = false;
                    messageList.getAdapter().notifyDataSetChanged();
                    exitEditMode();
                } else {
                    enterEditMode();
                    selectMode = true;
                    messageList.getAdapter().notifyDataSetChanged();
                }
                break;
            case com.ralrevel.price.R.id.tv_main_btn:
                startActivity(new Intent(this, EnquiryListActivity.class));
                break;
        }
    }

    /**
     * With true, adds every missing index from 0 to data size minus one; for example, size 3 with
     * [1] becomes [1, 0, 2]. With false, empties the list. The full rebind then redraws all
     * checkboxes.
     */
    private void selectAll(boolean bool) {
        if (bool) {
            for (int i = 0; i < ((AbstactRecycleAdapter) messageList.getAdapter()).getDataSize(); i++) {
                if (!selectedPositions.contains(i)) {
                    selectedPositions.add(i);
                }
            }
        } else {
            selectedPositions.clear();
        }
        messageList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Hides the back button and disables pull-to-refresh, so the list cannot reload while rows are
     * selected.
     */
    private void enterEditMode(){
        selectMode = true;
        icon1.setVisibility(View.GONE);
        swiperefresh.setEnabled(false);
        allSelected = false;
        icon3.setVisibility(View.VISIBLE);
        tvConfirm.setVisibility(View.VISIBLE);
        icon2.setText("取消");
    }

    /**
     * Restores the normal header and drops the selection. The header delete button stays hidden
     * when the adapter's data size is 0 and reappears otherwise.
     */
    protected void exitEditMode(){
        selectMode = false;
        swiperefresh.setEnabled(true);
        icon1.setVisibility(View.VISIBLE);
        icon3.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.GONE);
        int size = ((AbstactRecycleAdapter) messageList.getAdapter()).getDataSize();
        selectedPositions.clear();
        icon2.setText("删除");
        if (size == 0) {
            icon2.setVisibility(View.GONE);
        } else {
            icon2.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Provides a base screen for a deletable history list. When setContentView runs, it adds loading
 * and network-error overlays to the layout, and showNetworkError, showHistoryState and
 * showEmptyState then switch between error, list and empty views. The title bar's right button
 * toggles an edit mode: the adapter goes into selection mode, a delete bar appears, and a
 * left-side toggle selects or clears every row. Tapping the delete bar hands the adapter's
 * selected positions to the subclass's deleteItems. Subclasses must assign adapter and listView,
 * report the row count through setCount, and implement reload and deleteItems.
 */
package com.ralrevel.price.activity;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.component.BooleanCallback;
import com.ralrevel.price.component.SelectableSwipeAdapter;
import com.ralrevel.price.util.DensityUtils;
import com.peldevia.viewlibrary.refresh.RefreshEmptyView;

import java.text.MessageFormat;
import java.util.List;

public abstract class BaseNoSelectAllActivity extends BottomActivity implements BooleanCallback {
    /**
     * MessageFormat pattern for the count label. {0} receives the count already turned into a
     * String, so 1500 prints as 1500 rather than with the grouping separator a number argument
     * would get.
     */
    private static final String countFormat = "一共{0}条维修查询记录";
    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_ONE = 1;
    protected static final int MAX_SIZE = 20;
    private RelativeLayout historyLayout;
    private RelativeLayout historyContainer;
    private View noHistoryView;
    protected SelectableSwipeAdapter adapter;
    public ListView listView;
    protected LinearLayout countLayout;
    protected TextView countText;
    protected View topButton;
    protected View deleteBar;
    protected TextView selectAllButton;
    protected boolean selectAllChecked = false;
    /**
     * True while rows are selectable; showHistoryState reads it so that a refresh during editing
     * leaves the right button alone.
     */
    protected boolean editMode = false;
    /**
     * Toggles edit mode. The public listener is told on every tap, before the toggle, even when no
     * adapter exists yet. Entering edit mode is skipped while adapter is null. Entering also
     * resets the left toggle to its select-all label.
     */
    View.OnClickListener rightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction();
            }
            if (editMode) {
                exitEditMode();
            } else {
                if (adapter == null) {
                    return;
                }
                adapter.setSelectionMode(true);
                editMode = true;
                deleteBar.setVisibility(View.VISIBLE);
                titleBar.getRightButton().setText("取消");
                titleBar.getLeftButton().setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);

                setSelectAllMode();
            }
        }

    };

    /**
     * Bound while the toggle shows its select-all label (see setSelectAllMode). It switches the
     * label to reset, then marks every position 0..count-1 as selected through
     * selectAllItems(false).
     */
    private void onResetClick(View v) {
        setResetMode();
        selectAllItems(false);
    }

    /**
     * Bound while the toggle shows its reset label. It switches back to select-all and removes
     * positions 0..count-1 through selectAllItems(true).
     */
    private void onSelectAllClick(View v) {
        setSelectAllMode();
        selectAllItems(true);
    }

    RefreshEmptyView loadingView;
    View errorView;
    /**
     * Last non-zero value given to setCount; selectAllItems treats positions 0 to count-1 as the
     * whole list.
     */
    protected int count = 0;

    /**
     * Hooks view setup onto inflation, so subclasses get the overlays and title-bar controls just
     * by setting their layout. rl_his, iv_top and bar_delete are used right away; ll_nohis may be
     * absent.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initHistoryViews();
        initTitleBar();
    }

    /**
     * Added full size and hidden. When the layout has no ll_nohis, the state methods use this view
     * as the empty placeholder.
     */
    protected void initLoadingView(ViewGroup parent) {
        loadingView = new RefreshEmptyView(context);

        parent.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView.setVisibility(View.GONE);
    }

    private void initErrorView(ViewGroup parent) {
        // Inflated without a parent, so the layout params given to addView below decide its size.
        errorView = LayoutInflater.from(context).inflate(R.layout.layout_bad_network1, null);

        // Reload hides the error view before asking the subclass to reload, so a later failure has
        // to call showNetworkError again to bring it back.
        errorView.findViewById(com.peldevia.amoycar.R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                reload();
            }
        });

        parent.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        errorView.setVisibility(View.GONE);
    }


    /**
     * Only sets text and status; visibility is left to the state methods. loadingView exists only
     * after setContentView has run.
     */
    protected void showLoadingMessage(String msg, int status) {
        loadingView.setMessage(msg);
        loadingView.setStatus(status);
    }

    protected abstract void reload();


    protected void initTitleBar() {
        topButton = findViewById(R.id.iv_top);
        topButton.setOnClickListener(this);

        deleteBar = findViewById(R.id.bar_delete);

        deleteBar.setOnClickListener(this);

        // The toggle is built in code as a 48dp square white label at the title bar's left edge
        // with a 10dp margin. It stays hidden until edit mode, where it sits in place of the
        // hidden left button.
        selectAllButton = new TextView(context);
        selectAllButton.setGravity(Gravity.CENTER);
        selectAllButton.setTextSize(16);
        selectAllButton.setTextColor(android.graphics.Color.WHITE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 48), DensityUtils.dp2px(context, 48));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        params.setMargins(DensityUtils.dp2px(context, 10), 0, 0, 0);
        titleBar.addView(selectAllButton, params);

        selectAllButton.setVisibility(View.GONE);

    }

    /**
     * Label and handler are always swapped together, so each tap flips the toggle; after this call
     * a tap runs onResetClick.
     */
    public void setSelectAllMode() {
        selectAllButton.setText("全选");
        selectAllButton.setOnClickListener(this::onResetClick);
    }


    /**
     * After this call a tap runs onSelectAllClick.
     */
    public void setResetMode() {
        selectAllButton.setText("重置");
        selectAllButton.setOnClickListener(this::onSelectAllClick);
    }


    protected abstract void deleteItems(List<Integer> position);


    @Override
    public void onClick(View view) {
        // The top arrow scrolls to the first row and hides itself. The delete bar passes the
        // current selection to the subclass; this class does not leave edit mode after deleting.
        switch (view.getId()) {
            case R.id.iv_top:
                listView.smoothScrollToPosition(0);
                topButton.setVisibility(View.GONE);
                break;
            case R.id.bar_delete:
                deleteItems(adapter.getSelectedPositions());
                break;
        }
    }

    protected void initHistoryViews() {
        historyLayout = (RelativeLayout) findViewById(R.id.ll_his);
        noHistoryView = findViewById(R.id.ll_nohis);
        countLayout = (LinearLayout) findViewById(R.id.ll_count);
        countText = (TextView) findViewById(R.id.count);
        historyContainer = (RelativeLayout) findViewById(R.id.rl_his);

        initLoadingView(historyContainer);
        initErrorView(historyContainer);
    }

    /**
     * Zero switches to the empty state and leaves both count and the label as they were.
     * Otherwise, for example, 12 fills the label from countFormat and is stored for
     * selectAllItems. It does not call showHistoryState itself.
     */
    public void setCount(int count) {
        if (count == 0) {
            showEmptyState();
        } else {
            countText.setText(MessageFormat.format(countFormat, String.valueOf(count)));
            this.count = count;
        }
    }

    /**
     * Hides the list and its placeholder, and disables the right button by blanking its text and
     * removing its listener.
     */
    protected void showNetworkError() {
        errorView.setVisibility(View.VISIBLE);

        historyLayout.setVisibility(View.GONE);
        if (noHistoryView != null) {
            noHistoryView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        titleBar.getRightButton().setText("");
        titleBar.getRightButton().setOnClickListener(null);
    }

    /**
     * While editing, the right button keeps its cancel label and state; otherwise it is re-armed
     * as the delete entry point.
     */
    protected void showHistoryState() {
        errorView.setVisibility(View.GONE);

        historyLayout.setVisibility(View.VISIBLE);
        if (noHistoryView != null) {
            noHistoryView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        if (!editMode) {
            titleBar.getRightButton().setText("删除");
            titleBar.getRightButton().setOnClickListener(rightClickListener);
        }
    }

    /**
     * Shows ll_nohis if the layout has one, or else loadingView. The right button is disabled
     * because there is nothing to delete.
     */
    protected void showEmptyState() {
        errorView.setVisibility(View.GONE);

        historyLayout.setVisibility(View.GONE);
        if (noHistoryView != null) {
            noHistoryView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        titleBar.getRightButton().setText("");
        titleBar.getRightButton().setOnClickListener(null);
    }

    /**
     * Reverses entering edit mode. adapter is non-null here, since entering required it. The
     * selected positions are not cleared.
     */
    protected void exitEditMode() {
        adapter.setSelectionMode(false);
        editMode = false;
        deleteBar.setVisibility(View.GONE);
        titleBar.getRightButton().setText("删除");
        titleBar.getLeftButton().setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.GONE);
    }


    /**
     * Optional hook run by rightClickListener on every right-button tap, before edit mode toggles.
     */
    public OnActionListener listener;

    public interface OnActionListener {
        void onAction();
    }

    @Override
    public void onChanged(boolean flag) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * mode true removes 0..count-1 from the list returned by getSelectedPositions; false appends
     * each missing index. For example, with count 3 and {1} selected, false yields {1,0,2}. The
     * list is changed in place, then the adapter is redrawn.
     */
    protected void selectAllItems(boolean mode) {
        List<Integer> selected = adapter.getSelectedPositions();
        int size = this.count;
        if (mode) {
            for (int i = 0; i < size; i++) {
                // Integer.valueOf forces remove(Object); remove(int) would delete by index
                // instead.
                selected.remove(Integer.valueOf(i));
            }
        } else {
            for (int i = 0; i < size; i++) {
                // The contains check stops duplicates when some rows are already selected.
                if (!selected.contains(i)) {
                    selected.add(i);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }
}

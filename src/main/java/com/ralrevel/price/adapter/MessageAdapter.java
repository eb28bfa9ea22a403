/*
 * Feeds a RecyclerView of swipeable message rows owned by MessageListActivity, with optional
 * header, empty-view and footer rows around the messages. Each header or empty view that is
 * present shifts adapter positions by one, and getMessageAt and removeMessageAt undo that shift to
 * reach the message list. getItemViewType picks the row kind from the position, and
 * inflateViewHolder and ViewHolder choose the matching layout and views. In edit mode checkboxes
 * record selected adapter positions. Otherwise a tap hands the message to MessageRouter, and a
 * swipe or long press offers deletion through the activity. The footer shows either a spinner or a
 * no-more text, depending on noMore.
 */
package com.ralrevel.price.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.kotlin.help.MessageRouter;
import com.ralrevel.kotlin.modules.auth.AuthRepository;
import com.ralrevel.price.R;
import com.ralrevel.price.activity.MessageListActivity;
import com.ralrevel.price.component.BooleanCallback;
import com.ralrevel.price.data.Constant;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.MessageInfo;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerSwipeAdapter {

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;
    private final static int TYPE_HEADER = 2;
    private final static int TYPE_EMPTY = 3;

    private List<MessageInfo> messages = new ArrayList<>();

    private boolean hasHeader = false;
    private boolean hasEmptyView = false;
    /**
     * Read only by appendMessages, to decide whether to add the footer row on the next append.
     */
    private boolean hasMore = false;
    private boolean hasFooter = false;
    /**
     * Starts true, so a footer bound before setNoMore(false) shows the no-more text.
     */
    private boolean noMore = true;
    /**
     * Holds adapter positions taken from getAdapterPosition, not message indexes. Its size is
     * compared with the message count to detect select-all.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private boolean editMode;
    /**
     * Applied to each row's SwipeLayout at bind time. It also gates the long-press delete dialog.
     */
    private boolean swipeEnabled = false;
    private MessageListActivity activity;
    //消息类型
    private int listType;
    private BooleanCallback selectionListener;
    protected DataLoader dataLoader = null;
    private boolean loading = false;
    private View.OnClickListener clickListener;
    private LoadDialog loadingDialog;

    public MessageAdapter(MessageListActivity _this, int listType) {
        activity = _this;
        this.listType = listType;
        loadingDialog = new LoadDialog(activity);
        loadingDialog.setMessage("加载中");
        dataLoader = DataLoader.getInstance(activity);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.sl_message;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        bindItem((ViewHolder) viewHolder, position);
    }

    /**
     * Returns null for an unknown type code. The empty view gets a 100dp top margin and a white
     * background, and the footer a fixed 35dp centred height. Both are inflated without a parent,
     * so their layout params are set here.
     */
    public ViewHolder inflateViewHolder(ViewGroup _view, int i) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View holder = null;
        switch (i) {
            case TYPE_EMPTY:
                holder = inflater.inflate(R.layout.no_record, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, UIUtil.dp2pxInt(activity, 100), 0, 0);
                holder.setLayoutParams(params);
                holder.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case TYPE_HEADER:
                holder = inflater.inflate(R.layout.car_list_header, null);
                break;
            case TYPE_ITEM:
                if (listType == -1) {
                    holder = inflater.inflate(R.layout.sys_msg_item, _view, false);
                    break;
                } else {
                    holder = inflater.inflate(R.layout.adjust_price_msg_item, _view, false);
                }
                break;
            case TYPE_FOOTER:
                holder = LayoutInflater.from(activity).inflate(R.layout.list_footer_item, null);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dp2pxInt(activity, 35));
                params2.gravity = Gravity.CENTER;
                holder.setLayoutParams(params2);
                break;
        }
        return holder != null ? new ViewHolder(holder, i) : null;
    }

    /**
     * Header rows need no binding. Message rows are rebound in full on every call because holders
     * are recycled between positions.
     */
    public void bindItem(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_HEADER:
                break;
            case TYPE_ITEM:
                if (editMode)
                    holder.checkBox.setVisibility(View.VISIBLE);
                else
                    holder.checkBox.setVisibility(View.GONE);
                // Lets the swipe library's item manager track this row's open or closed state by
                // position.
                mItemManger.bindView(holder.itemView, position);
                if (selectedPositions.contains(position))
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
                // The position is read when the box changes, not at bind time, so it stays right
                // after insertions or removals. With 3 messages and 3 boxes checked, the listener
                // is told true; unchecking one sends false.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int pos = holder.getAdapterPosition();
                        if (isChecked) {
                            if (!selectedPositions.contains(pos))
                                selectedPositions.add(pos);
                        } else
                            selectedPositions.remove((Integer) pos);
                        if (selectedPositions.size() == messages.size()) {
                            if (selectionListener != null)
                                selectionListener.onChanged(true);
                        } else {
                            if (selectionListener != null)
                                selectionListener.onChanged(false);
                        }
                    }
                });
                // In edit mode a tap toggles the checkbox, which in turn fires the selection
                // listener. Otherwise a tap first closes an open swipe, and only a tap on a closed
                // row opens the message.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v.findViewById(R.id.cb_select);
                        if (cb.getVisibility() == View.VISIBLE) {
                            if (cb.isChecked())
                                cb.setChecked(false);
                            else
                                cb.setChecked(true);
                        } else {
                            SwipeLayout swipeLayout = holder.swipeLayout;
                            if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                                swipeLayout.close(true);
                            } else {
                                MessageInfo info = getMessageAt(holder.getAdapterPosition());
                                MessageRouter.INSTANCE.handleMessage(info, activity);
                            }
                        }
                    }
                });
                // One listener serves both the swipe's delete button and the long-press dialog, so
                // both paths delete the same message.
                final DeleteClickListener deleteListener = new DeleteClickListener(holder);
                holder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unhandled when swiping is off or
                        // the row is in edit mode.
                        if (!swipeEnabled)
                            return false;
                        CheckBox cb = (CheckBox) holder.rootView.findViewById(R.id.cb_select);
                        if (cb.getVisibility() == View.VISIBLE)
                            return false;
                        UIUtil.showListItemOpDialog(activity, false, deleteListener);
                        return true;
                    }
                });
                // Set on every bind because a recycled holder may carry the previous row's swipe
                // setting.
                holder.swipeLayout.setSwipeEnabled(swipeEnabled);
                holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                MessageInfo info = getMessageAt(position);
                holder.deleteButton.setOnClickListener(deleteListener);
                holder.dateText.setText(Util.formatMessageItemString(info.getDateString()));
                if (listType == -1) {
                    holder.titleText.setText(Html.fromHtml(info.getContent()));
                    new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().
                            showImageOnLoading(R.drawable.msg_place_holder).
                            showImageForEmptyUri(R.drawable.msg_place_holder).
                            showImageOnFail(R.drawable.msg_place_holder).
                            cacheInMemory(true).
                            cacheOnDisk(true).build();
                    // A null picture URL shows the placeholder directly instead of starting a
                    // load.
                    if (info.getPicUrl() != null)
                        ImageLoaderProvider.INSTANCE.getLoader().loadImage(activity, info.getPicUrl(), R.drawable.msg_place_holder, R.drawable.msg_place_holder, holder.imageView);
                    else
                        holder.imageView.setImageResource(R.drawable.msg_place_holder);
                    // The image and divider are hidden only for a non-null process key that
                    // matches neither of the two listed keys. A null key keeps them visible.
                    if (info.getProcessKey() != null && !info.getProcessKey().equals(Constant.MSG.SYSTEM_MSG_PRO) && !info.getProcessKey().equals(Constant.MSG.PRIZE_IMPV)) {
                        holder.imageView.setVisibility(View.GONE);
                        holder.divider.setVisibility(View.GONE);
                    } else {
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The title is cleared when the content is empty.
                    if (Util.isNotEmpty(info.getContent()))
                        holder.titleText.setText(Html.fromHtml(info.getContent()));
                    else
                        holder.titleText.setText("");
                }
                break;
            case TYPE_FOOTER:
                // The animation is cleared before the spinner is hidden so it does not keep
                // running on a recycled footer.
                if (noMore) {
                    holder.loadingView.clearAnimation();
                    holder.loadingView.setVisibility(View.GONE);
                    holder.footerText.setText("没有更多信息了");
                } else {
                    holder.loadingView.setVisibility(View.VISIBLE);
                    Animation loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.footer_loading);
                    holder.loadingView.startAnimation(loadingAnimation);
                    holder.footerText.setText("拼命获取更多信息中...");
                }
                break;
        }
    }

    /**
     * For example, 5 messages with a header and a footer give 7 rows.
     */
    @Override
    public int getItemCount() {
        int start = messages.size();
        if (hasHeader)
            start++;
        if (hasEmptyView)
            start++;
        if (hasFooter)
            start++;
        return start;
    }

    /**
     * With a header, a footer and 5 messages, row 0 is the header, row 6 the footer and rows 1 to
     * 5 are messages. The empty view can only sit at row 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0)
            return TYPE_HEADER;
        else if (hasEmptyView && position == 1)
            return TYPE_EMPTY;
        else if (hasFooter && position == getItemCount() - 1)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    /**
     * The insert starts after the existing messages plus the header and empty-view offsets. With 4
     * messages already shown, a header present and 3 appended, rows 5 to 7 are inserted. If more
     * pages are expected and no footer exists yet, the footer becomes visible here and is counted
     * in the same insert.
     */
    public void appendMessages(List<MessageInfo> datas) {
        messages.addAll(datas);
        int start = datas.size();
        int curPos = messages.size() - start;
        if (hasHeader)
            curPos++;
        if (hasEmptyView)
            curPos++;
        if (hasMore) {
            if (!hasFooter) {
                hasFooter = true;
                notifyItemRangeInserted(curPos, start + 1);
            } else {
                notifyItemRangeInserted(curPos, start);
            }
        } else
            notifyItemRangeInserted(curPos, start);
    }

    /**
     * Drops the footer along with the messages but leaves the header and empty-view flags as they
     * are.
     */
    public void clearMessages() {
        hasFooter = false;
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Row 1 is where getItemViewType places the empty view, so the insert notice matches the new
     * layout.
     */
    public void showEmptyView() {
        if (!hasEmptyView) {
            hasEmptyView = true;
            notifyItemInserted(1);
        }
    }

    public void hideEmptyView() {
        if (hasEmptyView) {
            hasEmptyView = false;
            notifyItemRemoved(1);
        }
    }

    /**
     * Sends no change notice, and no method here sets it back to false. It only affects the next
     * appendMessages call.
     */
    public void setHasMore() {
        hasMore = true;
    }

    /**
     * Replaces the contents of the adapter's own list without notifying, so the caller must
     * trigger a refresh.
     */
    public void setMessages(List<MessageInfo> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
    }

    /**
     * Takes effect only when rows are next bound.
     */
    public void setSelectable(boolean value) {
        this.swipeEnabled = value;
    }

    /**
     * Swiping is switched off while editing and back on afterwards. The selection is cleared, and
     * a full refresh shows or hides every checkbox.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setSelectable(!editMode);
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, so changes made by callers affect the adapter's selection.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Subtracts one for each row placed before the messages. With both a header and an empty view,
     * adapter position 2 maps to message index 0.
     */
    private MessageInfo getMessageAt(int position) {
        int pos = 0;
        if (hasHeader)
            pos++;
        if (hasEmptyView)
            pos++;
        return messages.get(position - pos);
    }

    /**
     * Sends no change notice. The checkboxes on screen keep their state until rows are rebound.
     */
    public void clearSelection() {
        selectedPositions.clear();
    }

    /** Takes the message at the adapter position out of the list. */
    public void removeItem(int position) {
        // The message is removed before the notice so that getItemCount already reflects the
        // smaller list.
        removeMessageAt(position);
        notifyItemRemoved(position);
    }

    /**
     * Uses the same offset rule as getMessageAt, so it expects an adapter position, not a message
     * index.
     */
    private void removeMessageAt(int position) {
        int pos = 0;
        if (hasHeader)
            pos++;
        if (hasEmptyView)
            pos++;
        messages.remove(position - pos);
    }

    public void setSelectionListener(BooleanCallback listener) {
        this.selectionListener = listener;
    }

    /**
     * Only a real change refreshes the last row, which is the footer when one is shown.
     */
    public void setNoMore(boolean noMore) {
        if (this.noMore != noMore) {
            this.noMore = noMore;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    /**
     * Neither showHeader nor hideHeader sends a change notice. Callers must refresh the list after
     * toggling the header.
     */
    public void showHeader() {
        hasHeader = true;
    }

    public void hideHeader() {
        hasHeader = false;
    }

    /**
     * Only stored and returned here. It does not affect what the adapter shows.
     */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only message and footer holders get their fields filled. Header and empty-view holders carry
     * just rootView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, titleText, footerText, deleteButton;
        View rootView, divider;
        ImageView imageView, loadingView;
        public SwipeLayout swipeLayout;
        public CheckBox checkBox;

        public ViewHolder(View v, int i) {
            super(v);
            rootView = v;
            switch (i) {
                case TYPE_ITEM:
                    dateText = (TextView) rootView.findViewById(R.id.tv_msg_date);
                    titleText = (TextView) rootView.findViewById(R.id.tv_msg_title);
                    imageView = (ImageView) rootView.findViewById(R.id.iv_msg_image);
                    deleteButton = (TextView) rootView.findViewById(R.id.message_delete);
                    checkBox = (CheckBox) rootView.findViewById(R.id.cb_select);
                    swipeLayout = (SwipeLayout) rootView.findViewById(R.id.sl_message);
                    divider = rootView.findViewById(com.ralrevel.commonepc.R.id.v_divider);
                    break;
                case TYPE_FOOTER:
                    loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
                    footerText = (TextView) rootView.findViewById(R.id.tv_footer);
                    break;
            }
        }

    }

    private void checkAuth(String msgId) {
        final LoadDialog loadDialog = new LoadDialog(activity);
        loadDialog.show();
        AuthRepository.INSTANCE.fetchCertInfo(activity)
                .subscribe(intent -> onAuthSuccess(loadDialog, intent),
                        throwable -> onAuthError(loadDialog, throwable));
    }

    private void onAuthSuccess(LoadDialog loadDialog, Intent intent) {
        loadDialog.dismiss();
        activity.startActivity(intent);
    }

    private void onAuthError(LoadDialog loadDialog, Throwable throwable) {
        loadDialog.dismiss();
        ToastUtil2.show(activity, "网络异常");
    }

    /**
     * Deletes the message shown by its holder when one of the accepted delete views is clicked.
     */
    public class DeleteClickListener implements View.OnClickListener {

        ViewHolder holder;

        public DeleteClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_message_delete || id == R.id.message_delete || id == 2131298591) {
                // The position is read at click time, so it stays right after earlier deletions.
                // The activity receives the current message count before it is asked to delete by
                // message id and position.
                int pos = holder.getAdapterPosition();
                MessageInfo info = getMessageAt(pos);
                activity.updateCount(messages.size());
                activity.deleteMessages(Constant.MSG.DELETE_MESSAGE, info.getId(), pos);
            }
        }
    }

}

/*
 * Shows favorited cars in a RecyclerView with swipe rows, in this row order: an optional header,
 * an optional empty-state row, one row per entry of carList, and an optional paging footer last.
 * Every position lookup (getItemCount, getItemViewType, getCarInfo, removeCarInfo, setCarList)
 * applies the same header and empty-row offsets, so these must change together. In check mode rows
 * show a checkbox and clicks toggle selectedPositions. Otherwise a click opens the car detail, and
 * the swipe-revealed delete button removes the car either in memory or through a server request.
 * Both delete paths post their result to a main-thread Handler, which removes the row, reports the
 * new count and dismisses the progress dialog.
 */
package com.ralrevel.price.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.price.R;
import com.chenenyu.router.Router;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.peldevia.amoycar.carselect.CarListView;
import com.peldevia.amoycar.carselect.FlagListener;
import com.peldevia.amoycar.carselect.IndexListener;
import com.peldevia.amoycar.data.CarInfo;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.amoycar.util.ViewUtils;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.image.ImageConfigeBuilder;
import com.peldevia.retrofit.image.ImageUtil;
import com.peldevia.retrofit.interfaces.Success;
import com.peldevia.utillibrary.StringUtil;
import com.peldevia.utillibrary.ThreadUtil2;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.LoadDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏车源列表适配器
 */
public class FavoriteCarListAdapter extends RecyclerSwipeAdapter<FavoriteCarListAdapter.ViewHolder> implements CarListView {

    /**
     * MessageFormat pattern for the info line: {0} is the register date, {1} the mileage in units
     * of ten thousand kilometres and {2} the city name.
     */
    private final static String titleFormat = "{0}上牌—{1}万公里—{2}";

    /**
     * Row view types returned by getItemViewType and switched on in createHolder, bindHolder and
     * the ViewHolder constructor.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_EMPTY = 3;

    private static final int MODE_NORMAL = 0;
    private static final int MODE_SELECT = 1;

    private Context context;

    private FlagListener selectAllListener;

    private IndexListener countListener;

    /**
     * Selected rows, filled by the item click handler in check mode and cleared by setCheckMode.
     * It is compared with carList.size() to decide the select-all flag.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    /*是否可以侧滑删除*/
    private boolean swipeEnabled = false;

    /*是否本地删除*/
    private boolean localDeleteMode = false;

    private View.OnClickListener footerClickListener;

    /*是否显示header*/
    private boolean hasHeader = false;

    /*是否显示emptyView*/
    private boolean hasEmptyView = false;

    /* 可否分页加载*/
    private boolean pagingEnabled = false;

    /* 是否显示footer*/
    private boolean footerVisible = false;

    /* footer加载是否完成 */
    private boolean footerLoadComplete = true;

    /**
     * Backing data. Adapter position p maps to carList index p minus the header and empty-row
     * counts.
     */
    private ArrayList<CarInfo> carList = new ArrayList<>();

    private boolean checkMode;

    /**
     * Read only when an empty-state holder is created: true inflates the no_record layout with a
     * top margin, false inflates search_no with a subscribe button.
     */
    public boolean noRecord = false;

    /**
     * Checked by the remark click listeners, which return early while it is true.
     */
    private boolean busy = false;

    /**
     * Header height in dp, converted to pixels when the header row is bound.
     */
    private int headerHeight;

    private ImageConfigeBuilder imageOptions;

    /**
     * Shown before a delete and dismissed by the handler once the result arrives, so one dialog
     * spans the background work.
     */
    private LoadDialog progressDialog;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 处理异常信息
                case 0:
                    final String tip = (String) msg.obj;
                    ToastUtil2.show(context, tip);
                    break;

                // 删除成功
                case 1:
                    // The position is an adapter position, so removeCarInfo strips the header and
                    // empty-row offsets before touching carList. countListener is dereferenced
                    // without a check and must be set before any delete finishes.
                    final int position = (Integer) msg.obj;
                    removeCarInfo(position);
                    notifyItemRemoved(position);
                    countListener.onIndexSelected(carList.size());
                    break;
            }
            // 取消加载状态
            progressDialog.dismiss();
        }
    };

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FavoriteCarListAdapter(Context context) {
        this.context = context;
        // The dialog and the image options (placeholder for both loading and error) are built once
        // and shared by every row.
        progressDialog = new LoadDialog(context);
        progressDialog.setMessage("删除中");
        imageOptions = new ImageConfigeBuilder();
        imageOptions.loading(R.drawable.image_replace);
        imageOptions.error(R.drawable.image_replace);
    }

    public void setSelectAllListener(FlagListener selectAllListener) {
        this.selectAllListener = selectAllListener;
    }

    public void setCountListener(IndexListener countListener) {
        this.countListener = countListener;
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    /**
     * 启用本地删除
     */
    public void enableLocalDelete() {
        this.localDeleteMode = true;
    }

    /**
     * 设置footer加载状态
     *
     * @param isComplete 是否加载完成
     */
    public void setFooterLoadComplete(boolean isComplete) {
        // Notifies only on an actual change, and targets the last row because the footer is always
        // the final position when it is visible.
        if (footerLoadComplete != isComplete) {
            footerLoadComplete = isComplete;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Items are inflated with a null root, so each branch that needs a size sets its own
     * LayoutParams. An unknown view type leaves view null, and the method then returns null.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_ITEM:
                view = inflater.inflate(R.layout.favorite_item, null);
                break;

            case TYPE_FOOTER:
                view = inflater.inflate(R.layout.list_footer_item, null);
                // Footer is full width and 35dp tall, converted to pixels for the current density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 35.0F));
                params.gravity = Gravity.CENTER;
                view.setLayoutParams(params);
                break;

            case TYPE_HEADER:
                view = inflater.inflate(R.layout.car_list_header, null);
                break;

            case TYPE_EMPTY:
                // noRecord is read here, at creation time, so changing it later does not affect an
                // empty-state holder that already exists.
                if (noRecord) {
                    view = inflater.inflate(R.layout.no_record, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, ViewUtils.dpToPx(context, 100.0F), 0, 0);
                    view.setLayoutParams(layoutParams);
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                    TextView textView = (TextView) view.findViewById(R.id.tv_main);
                    textView.setText(context.getString(R.string.cannot_find_car_based_on_conditiones));
                } else {
                    view = inflater.inflate(R.layout.search_no, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(layoutParams);
                    // In the search_no layout the subscribe button reuses footerClickListener, so
                    // that listener must be set before the empty row is created.
                    view.findViewById(R.id.tv_subscription_car).setOnClickListener(footerClickListener);
                }
                break;
        }
        if (view != null) {
            return new ViewHolder(view, viewType);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty view is reported right after the header row, matching getCarInfo, which
        // subtracts one row for each flag.
        if (hasHeader && position == 0) {
            return TYPE_HEADER;
        }
        // Example with a header, an empty row, three cars and the footer: getItemCount is 6.
        // Position 0 is the header, 1 is the empty row, 5 is the footer, and 2 to 4 are items,
        // where position 2 maps to carList index 0.
        if (hasEmptyView && position == (hasHeader ? 1 : 0)) {
            return TYPE_EMPTY;
        }
        if (footerVisible && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * 获取头部控件个数
     */
    public int getHeaderCount() {
        // Counts the rows ahead of the first car, header and empty row only. bindHolder subtracts
        // it before looking a row up in selectedPositions.
        int count = 0;
        if (hasHeader) {
            count += 1;
        }
        if (hasEmptyView) {
            count += 1;
        }
        return count;
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                // 是否显示选择框
                if (checkMode) {
                    holder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBox.setVisibility(View.GONE);
                }
                holder.selectBox.setClickable(false);

                // 绑定Mode
                mItemManger.bindView(holder.itemView, position);

                if (selectedPositions.contains(position - getHeaderCount())) {
                    holder.selectBox.setChecked(true);
                } else {
                    holder.selectBox.setChecked(false);
                }

                final CarInfo carInfo = getCarInfo(position);

                // 设置标签
                int labelImg;
                // A return of -1 means the car type has no label icon, so the label view is
                // hidden.
                labelImg = ViewUtils.getLabelIconRes(carInfo.getType());
                if (labelImg != -1) {
                    holder.labelImage.setVisibility(View.VISIBLE);
                    ImageUtil.load(labelImg, holder.labelImage);
                } else {
                    holder.labelImage.setVisibility(View.GONE);
                }

                ImageUtil.load(carInfo.getPicURL(), holder.favoriteImage, imageOptions);
                holder.carTitle.setText(carInfo.getTitle());
                String time = carInfo.getRegisterDate();
                String carCityId = carInfo.getCarCity();
                // 没有城市名时按城市id查询
                String cityName = carInfo.getCity_name();
                if (StringUtil.isEmpty(cityName)) {
                    // Used only when the record carries no city name. Integer.parseInt throws if
                    // the city id is null or not numeric.
                    cityName = CityHelp.INSTANCE.getCityNameById(Integer.parseInt(carCityId));
                }
                holder.carInfoText.setText(MessageFormat.format(titleFormat, time, carInfo.getMiles(), cityName));

                // getCarPrice must parse as a float. A price that formats to "0.00" is shown as 面议
                // instead of a number.
                String car_price = StringUtil.formatFloat(Float
                        .parseFloat(carInfo.getCarPrice()));
                holder.priceText.setText("0.00".equals(car_price) ? "面议"
                        : MessageFormat.format("{0}万", car_price));

                holder.assessPrice.setText(carInfo.getEvalPrice() + "万元");
                String source = CommonUtil.isNullOrEmpty(carInfo.getSource_name()) ? "" : carInfo.getSource_name() + " ";

                holder.dealerAndDate.setText(source + carInfo.getUpdateTime());
                String vpr = carInfo.getVpr();

                // Only assessLayout follows the model id. vprLayout is set again just below from
                // the vpr value, and that later setting is the one that stays.
                if (Long.valueOf(carInfo.getCarModelID()) <= 0) {
                    holder.assessLayout.setVisibility(View.GONE);
                    holder.vprLayout.setVisibility(View.GONE);
                } else {
                    holder.assessLayout.setVisibility(View.VISIBLE);
                    holder.vprLayout.setVisibility(View.VISIBLE);
                }
                // 车源分析
                if (Float.valueOf(vpr) > 0) {
                    holder.vprLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.vprLayout.setVisibility(View.GONE);
                }
                holder.vprText.setText(MessageFormat.format("{0}%", vpr));

                // 是否售出
                if (!"1".equals(carInfo.getCarStatus())) {
                    holder.soldLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.soldLabel.setVisibility(View.GONE);
                }

                holder.swipeLayout.setSwipeEnabled(swipeEnabled);
                holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                holder.remarkLayout4Favorite.setVisibility(View.GONE);
                holder.splitLine.setVisibility(View.VISIBLE);
                holder.remarkSplitLine.setVisibility(View.GONE);

                //item点击
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox's visibility tells which mode the row is in: visible means
                        // check mode (toggle selection), hidden means normal mode (close an open
                        // swipe or open the detail page).
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_select);
                        if (checkBox.getVisibility() == View.VISIBLE) {
                            // Reads the holder's current adapter position at click time rather
                            // than the captured bind position, so the value stays correct after
                            // rows above have been inserted or removed.
                            int pos = holder.getAdapterPosition();
                            if (holder.selectBox.isChecked()) {
                                holder.selectBox.setChecked(false);
                                selectedPositions.remove(Integer.valueOf(pos));
                            } else {
                                if (!selectedPositions.contains(pos)) {
                                    selectedPositions.add(pos);
                                }
                                holder.selectBox.setChecked(true);
                            }
                            // Sends true to selectAllListener only when the number of selected
                            // rows equals the number of cars. Any other count sends false.
                            if (selectedPositions.size() == carList.size()) {
                                if (selectAllListener != null) {
                                    selectAllListener.onFlagChanged(true);
                                }
                            } else {
                                if (selectAllListener != null) {
                                    selectAllListener.onFlagChanged(false);
                                }
                            }
                        } else {

                            SwipeLayout layout = holder.swipeLayout;
                            // A tap on an open row only closes it. The detail page opens only from
                            // a closed row.
                            if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
                                layout.close(true);
                            } else {
                                //判断车源是否下架
                                if (!"1".equals(carInfo.getCarStatus())) {
                                    return;
                                }
                                Router.build("che300://open/native/car_detail?id=" + carInfo.getCarID()).go(context);
                            }
                        }
                    }
                });

                // 是删除本地还是远程
                View.OnClickListener deleteListener = localDeleteMode ? new LocalDeleteListener(holder) : new ServerDeleteListener(holder);

                // 可侧滑且不在多选状态时消费长按事件
                holder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Consumes the long press (returns true) only when swiping is on and the
                        // row is not in check mode. Otherwise the event passes on.
                        if (!swipeEnabled) {
                            return false;
                        } else {
                            View view = holder.rootView;
                            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
                            if (checkBox.getVisibility() == View.VISIBLE) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }
                });

                holder.favoriteDelete.setOnClickListener(deleteListener);
                //添加备注
                holder.addRemarkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getBusy()) {
                            return;
                        }
                    }
                });

                //修改备注
                holder.showRemarkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getBusy()) {
                            return;
                        }
                    }
                });
                break;

            case TYPE_FOOTER:
                // When loading is complete the animation is cleared and the spinner hidden. When
                // it is not, the loading animation is restarted on every bind.
                if (footerLoadComplete) {
                    holder.loadingImage.clearAnimation();
                    holder.loadingImage.setVisibility(View.GONE);
                    holder.footerText.setText("没有了，更多车源敬请期待");
                } else {
                    holder.loadingImage.setVisibility(View.VISIBLE);
                    Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.footer_loading);
                    holder.loadingImage.startAnimation(operatingAnim);
                    holder.footerText.setText("拼命获取更多车源中...");
                }
                break;

            case TYPE_HEADER:
                // Replaces the header's LayoutParams on every bind, so a new height from
                // setHeaderHeight takes effect after its notifyItemChanged(0).
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, headerHeight));
                holder.itemView.setLayoutParams(params);
                // The cast requires the root view of car_list_header to be a TextView.
                TextView textView = (TextView) holder.itemView;
                textView.setGravity(Gravity.CENTER);
                break;
        }
    }

    /**
     * Subtracts one row for the header and one for the empty row. Example: with both shown,
     * position 3 maps to carList index 1.
     */
    public CarInfo getCarInfo(int position) {
        int realPosition = position;
        if (hasHeader) {
            realPosition -= 1;
        }
        if (hasEmptyView) {
            realPosition -= 1;
        }
        return carList.get(realPosition);
    }

    /**
     * Applies the same offsets as getCarInfo, so the handler can pass an adapter position
     * directly.
     */
    private void removeCarInfo(int position) {
        if (hasHeader) {
            position -= 1;
        }
        if (hasEmptyView) {
            position -= 1;
        }
        carList.remove(position);
    }

    @Override
    public int getItemCount() {
        // Total rows: cars plus one for each of header, empty row and footer that is shown.
        int count = carList.size();
        if (hasHeader) {
            count += 1;
        }
        if (hasEmptyView) {
            count += 1;
        }
        if (footerVisible) {
            count += 1;
        }
        return count;
    }

    /**
     * Changes only the flag and sends no notification, so the caller must refresh the list for the
     * header row to appear or disappear.
     */
    public void showHeader() {
        hasHeader = true;
    }

    public void hideHeader() {
        hasHeader = false;
    }

    /**
     * 设置Header高度
     */
    public void setHeaderHeight(int height) {
        headerHeight = height;
        notifyItemChanged(0);
    }

    public void showEmptyView() {
        if (!hasEmptyView) {
            hasEmptyView = true;
            // Notifies insertion at index 1, which is where the empty row sits when a header
            // occupies index 0.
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
     * 启用分页加载
     */
    public void enablePaging() {
        pagingEnabled = true;
    }

    @Override
    public void setCarList(List<CarInfo> list) {
        // Appends rather than replaces. Example: with 5 cars and a header, adding 3 gives carList
        // size 8 and a start position of 8-3+1=6. If paging is on and the footer is not yet shown,
        // 4 rows are inserted at 6: three cars plus the new footer.
        carList.addAll(list);
        int count = list.size();
        int position = carList.size() - count;
        if (hasHeader) {
            position += 1;
        }
        if (hasEmptyView) {
            position += 1;
        }
        if (pagingEnabled) {
            if (!footerVisible) {
                footerVisible = true;
                notifyItemRangeInserted(position, count + 1);
            } else {
                notifyItemRangeInserted(position, count);
            }
        } else {
            notifyItemRangeInserted(position, count);
        }
    }

    @Override
    public void refreshList() {
        // Hides the footer and drops all cars, then rebinds everything, so the next setCarList
        // starts from an empty list and brings the footer back if paging is on.
        footerVisible = false;
        carList.clear();
        notifyDataSetChanged();
    }

    @Override
    public List<CarInfo> getCarList() {
        // Returns the live list, so changes made by a caller bypass the adapter's notifications.
        return carList;
    }

    /**
     * 设置是否可以侧滑
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * 设置多选和单选模式
     */
    public void setCheckMode(boolean isCheckMode) {
        // Check mode and swiping exclude each other: entering check mode disables swipe, and
        // leaving it enables swipe. The old selection is dropped in both directions.
        this.checkMode = isCheckMode;
        setSwipeEnabled(!isCheckMode);
        selectedPositions.clear();
        // 刷新所有数据
        notifyDataSetChanged();
    }

    /**
     * 获取选择的车源
     */
    public List<Integer> getSelectedPositions() {
        // Returns the live list, so it changes as the user taps rows.
        return selectedPositions;
    }

    /**
     * 删除远程车源
     */
    private void deleteCar(final int position) {
        // Posts the car id to the favorite delete endpoint. A success status toasts and asks the
        // handler to remove the row, while a failed status or a network error sends the message
        // text to be toasted. The car is looked up before the request, so the position must still
        // be valid when this runs.
        new HttpUtil.Builder("demo/favorite/del")
                .Params("carId", getCarInfo(position).getCarID())
                .Success(new Success() {
                    @Override
                    public void Success(String response) {
                        progressDialog.dismiss();
                        BaseModel model = new BaseModel(response);
                        if (model.status) {
                            ToastUtil2.show(context, "取消收藏");
                            handler.obtainMessage(1, position).sendToTarget();
                        } else {
                            handler.obtainMessage(0, model.msg).sendToTarget();
                        }
                    }
                }).
                Error(new com.peldevia.retrofit.interfaces.Error() {
                    @Override
                    public void Error(Object... obj) {
                        // Assumes the error callback's second argument is the message String, so
                        // the cast fails for any other type.
                        handler.obtainMessage(0, (String) obj[1]).sendToTarget();
                    }
                }).
                post();
    }

    /**
     * 删除本地车源
     */
    class LocalDeleteListener implements View.OnClickListener {

        ViewHolder holder;

        public LocalDeleteListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The dialog is not cancelable, so it stays up until the handler dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Read on the click thread before the background task starts, so the task removes the
            // row that was tapped.
            final int position = holder.getAdapterPosition();
            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    // Throws if the position is out of range, in which case no removal message is
                    // posted. Otherwise the row is removed only in memory, and the removal is done
                    // on the main thread by the handler.
                    getCarInfo(position);
                    handler.obtainMessage(1, position).sendToTarget();
                }
            });
        }
    }

    class ServerDeleteListener implements View.OnClickListener {

        ViewHolder holder;

        public ServerDeleteListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            final int position = holder.getAdapterPosition();
            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    // Starts the server request from a worker thread, and the result comes back
                    // through the handler.
                    deleteCar(position);
                }
            });
        }
    }

    /**
     * Holds view references for item and footer rows. Header and empty rows look up nothing, so
     * every field stays null for those types.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // 售出标签
        private TextView soldLabel;

        // 是否选择框
        public CheckBox selectBox;

        // 左滑删除
        public SwipeLayout swipeLayout;

        private ImageView favoriteImage;

        private TextView carTitle;

        private TextView carInfoText;

        private TextView priceText;

        private TextView assessPrice;

        private TextView dealerAndDate;

        private View vprLayout;

        private View assessLayout;

        private TextView vprText;

        // 卖家
        private TextView sellerText;

        // 认证车源
        private TextView authText;

        private TextView qaText;

        // 是否已检车标签
        private TextView inspectText;


        private TextView favoriteDelete;

        private RelativeLayout remarkLayout4Favorite;

        private RelativeLayout addRemarkLayout;

        private RelativeLayout showRemarkLayout;

        private TextView remarkText;

        private ImageView splitLine;

        private ImageView remarkSplitLine;

        private View rootView;

        private ImageView labelImage;

        //加载完成标签
        private TextView footerText;

        //加载的图片
        private ImageView loadingImage;

        public ViewHolder(View itemView, int type) {
            super(itemView);
            rootView = itemView;

            switch (type) {
                case TYPE_ITEM:
                    soldLabel = (TextView) rootView.findViewById(R.id.is_sold);
                    // 是否选择框
                    selectBox = (CheckBox) rootView.findViewById(R.id.cb_select);
                    // 左滑删除布局
                    swipeLayout = (SwipeLayout) rootView.findViewById(R.id.sl_favorite);
                    // 图片
                    favoriteImage = (ImageView) rootView.findViewById(R.id.iv_favorite);
                    // 车辆名称，型号
                    carTitle = (TextView) rootView.findViewById(R.id.tv_car);

                    // 年份，城市，公里
                    carInfoText = (TextView) rootView.findViewById(R.id.tv_info);

                    // The price text and the assessment layout are looked up with the ids of the
                    // library module's R class rather than this app's R.
                    priceText = (TextView) rootView.findViewById(com.peldevia.amoycar.R.id.tv_price);

                    assessPrice = (TextView) rootView.findViewById(R.id.assess_price);

                    dealerAndDate = (TextView) rootView.findViewById(R.id.dealer_and_date);

                    // vpr
                    vprLayout = rootView.findViewById(R.id.ll_vpr);

                    assessLayout = rootView.findViewById(com.peldevia.amoycar.R.id.ll_assess);

                    vprText = (TextView) rootView.findViewById(R.id.tv_vpr);

                    sellerText = (TextView) rootView.findViewById(R.id.tv_seller);

                    // 已认证车源
                    authText = (TextView) rootView.findViewById(R.id.tv_authe);

                    qaText = (TextView) rootView.findViewById(R.id.tv_qa);

                    // 已检车车源
                    inspectText = (TextView) rootView.findViewById(R.id.tv_inspect);

                    favoriteDelete = (TextView) rootView.findViewById(R.id.favorite_delete);

                    remarkLayout4Favorite = (RelativeLayout) rootView.findViewById(R.id.remark_rl_4favorite_activity);

                    addRemarkLayout = (RelativeLayout) rootView.findViewById(R.id.add_remark_rl);

                    showRemarkLayout = (RelativeLayout) rootView.findViewById(R.id.show_remark_rl);

                    remarkText = (TextView) rootView.findViewById(R.id.remark);

                    splitLine = (ImageView) rootView.findViewById(R.id.split_line);

                    remarkSplitLine = (ImageView) rootView.findViewById(R.id.remark_split_line);

                    labelImage = (ImageView) rootView.findViewById(R.id.iv_label);
                    break;

                // footer view
                case TYPE_FOOTER:
                    loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
                    footerText = (TextView) rootView.findViewById(R.id.tv_footer);
                    break;
            }
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every item row uses the same SwipeLayout id, the one found in the ViewHolder as
        // swipeLayout.
        return R.id.sl_favorite;
    }

    public boolean getNoRecord() {
        return noRecord;
    }

    public void setNoRecord(boolean noRecord) {
        this.noRecord = noRecord;
    }

    public boolean getHasHeader() {
        return hasHeader;
    }


    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public boolean getBusy() {
        return busy;
    }


    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}

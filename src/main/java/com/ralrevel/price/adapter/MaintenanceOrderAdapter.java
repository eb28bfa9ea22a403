/*
 * Binds maintenance-record query orders to swipeable rows showing VIN, order number, series, time
 * and a coloured status badge. getView rebuilds all per-row state on each bind. It first hides the
 * optional views, then the order status, and for refund statuses the requery status, decide which
 * badge text, icon and insurance button appear. Row clicks are throttled and routed through
 * handleSwipeTap, which closes an open swipe layout or forwards the position to the
 * ItemActionListener. The delete view carries its position as a tag for a shared delete listener.
 * Both listeners are supplied by the owner through setters after construction.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.kotlin.modules.insurance.InsuranceQueryActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.data.MaintenanceOrderInfo;
import com.ralrevel.price.util.DensityUtils;
import com.ralrevel.price.util.UIUtil;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MaintenanceOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared by every row's delete view; it can find which order was tapped from the Integer
     * position tag set in getView.
     */
    private View.OnClickListener deleteClickListener;
    private ArrayList<MaintenanceOrderInfo> orders;

    /**
     * Receives the position of a tapped row whose swipe layout is not open; it must be set before
     * rows are tapped, since handleSwipeTap calls it directly.
     */
    private ItemActionListener itemActionListener;

    public MaintenanceOrderAdapter(Context context, ArrayList<MaintenanceOrderInfo> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // New row: create the holder, inflate without attaching to the parent and cache every
        // child view once in the tag; recycled rows reuse this holder.
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.maintenance_query_history_item, parent, false);
            holder.vinText = (TextView) convertView.findViewById(R.id.car_id);
            holder.orderNumText = (TextView) convertView.findViewById(R.id.order_num);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.seriesText = (TextView) convertView.findViewById(R.id.car_series);
            holder.statusText = (TextView) convertView.findViewById(R.id.status);
            holder.deleteText = (TextView) convertView.findViewById(R.id.delete);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.sl_message);
            holder.insuranceButton = (TextView) convertView.findViewById(R.id.tv_query_insurance);
            holder.requeryIcon = convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        final MaintenanceOrderInfo info = orders.get(position);

        // A new listener replaces the old one on each bind, so a recycled row opens the insurance
        // query for the order it now shows rather than one bound earlier.
        holder.insuranceButton.setOnClickListener(v ->
                openInsuranceQuery(info, v));

        // The lambda below needs effectively final locals, and holder and convertView are both
        // reassigned above, so copies are taken.
        OrderViewHolder finalHolder = holder;
        View finalConvertView = convertView;
        // Throttled item clicks: close an open swipe layout, otherwise notify the listener
        com.jakewharton.rxbinding.view.RxView.clicks(finalConvertView).throttleFirst(1000L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(v ->
                handleSwipeTap(finalHolder, position, v));

        holder.vinText.setText(info.getVin());
        holder.orderNumText.setText(info.getOrder_id());
        holder.seriesText.setText(info.getSeriesName());
        holder.timeText.setText(info.getFormat_time());
        int status = info.getStatus();

        // The badge is built fresh on every bind with 2dp rounded corners, and it has a 1dp stroke
        // and text in the order's stroke colour, filled with its solid colour. Color.parseColor
        // throws if either colour string cannot be parsed.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dp2px(context, 2.0F));
        drawable.setStroke(UIUtil.dp2pxInt(context, 1.0F), Color.parseColor(info.getStrokeColor()));
        drawable.setColor(Color.parseColor(info.getSolidColor()));
        holder.statusText.setTextColor(Color.parseColor(info.getStrokeColor()));
        holder.statusText.setBackgroundDrawable(drawable);

        // Both optional views are hidden before the status switch, because a recycled row may
        // still show them for a previous order; only statuses 5 and 6 make them visible again.
        holder.insuranceButton.setVisibility(View.GONE);
        holder.requeryIcon.setVisibility(View.GONE);

        // The position is stored as the tag so the single shared delete listener can tell which
        // order's delete view was tapped.
        holder.deleteText.setTag(position);
        holder.deleteText.setOnClickListener(deleteClickListener);

        // Status codes -4, 1, 2, 4, 5 and 6 each set a badge label, and any other code sets no
        // text here. Only 5 and 6 touch the requery icon and the insurance button.
        switch (status) {
            case -4:
                holder.statusText.setText("关闭交易");
                break;
            case 1:
                holder.statusText.setText("待支付");
                break;
            case 2:
                holder.statusText.setText("查询中");
                break;
            case 4:
                holder.statusText.setText("报告已出");
                break;
            case 5:
                holder.statusText.setText("退款中");
                holder.requeryIcon.setVisibility(View.VISIBLE);
                // For a refunding order the requery status picks the icon: "0" hides it again,
                // "1", "2" and "3" choose a drawable, and "2" or "3" also reveal the insurance
                // button. Other values leave the icon visible without setting its background here,
                // and a null value throws NullPointerException in the string switch.
                switch (info.getRequery_status()) {
                    case "0":
                        holder.requeryIcon.setVisibility(View.GONE);
                        break;
                    case "1":
                        holder.requeryIcon.setBackgroundResource(R.drawable.img_requery);
                        break;
                    case "3":
                        //转品牌保养
                        holder.requeryIcon.setBackgroundResource(R.drawable.img_brand_maintain);
                        holder.insuranceButton.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        holder.requeryIcon.setBackgroundResource(R.drawable.img_no_maintenance_record);
                        //未查到保养记录
                        holder.insuranceButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                holder.statusText.setText("退款成功");
                holder.requeryIcon.setVisibility(View.VISIBLE);
                // Uses the same mapping as status 5, except that "0" leaves the icon visible
                // instead of hiding it.
                switch (info.getRequery_status()) {
                    case "0":
                        break;
                    case "1":
                        holder.requeryIcon.setBackgroundResource(R.drawable.img_requery);
                        break;
                    case "3":
                        //转品牌保养
                        holder.requeryIcon.setBackgroundResource(R.drawable.img_brand_maintain);
                        holder.insuranceButton.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        holder.requeryIcon.setBackgroundResource(R.drawable.img_no_maintenance_record);
                        //未查到保养记录
                        holder.insuranceButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Starts the insurance query screen, passing this order's VIN and engine number under the
     * extras "vin" and "engine".
     */
    private void openInsuranceQuery(MaintenanceOrderInfo info, View v) {
        context.startActivity(new Intent(context, InsuranceQueryActivity.class)
                .putExtra("vin",info.getVin())
                .putExtra("engine",info.getEngine_no()));
    }

    /**
     * Throttled click handler. A tap on a row whose swipe layout is open only closes it with
     * animation, so dismissing a swiped row does not also trigger the item action. Otherwise the
     * row position goes to itemActionListener.
     */
    private void handleSwipeTap(OrderViewHolder holder, int position, Void aVoid) {
        if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
            holder.swipeLayout.close(true);
        } else {
            itemActionListener.onAction(position);
        }
    }

    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Callback for row taps; it receives the adapter position of the tapped order.
     */
    public interface ItemActionListener {
        void onAction(int pos);
    }

    /**
     * Caches a row's child views; swipeLayout is public, so code outside the adapter can reach it
     * through the view's tag.
     */
    public static class OrderViewHolder {
        TextView vinText;
        TextView seriesText;
        TextView orderNumText;
        TextView timeText;
        TextView statusText;
        TextView deleteText;
        TextView extraText;
        TextView insuranceButton;
        View requeryIcon;
        public SwipeLayout swipeLayout;
    }


}

/*
 * Handles the sort header, a popup listing sort options and a separate performance item. Clicking
 * the header opens a full-screen popup, and choosing an item sends the owner's Handler message 27
 * with a map holding the chosen sort key and its direction. sortByVpr_ records whether the
 * performance sort is active. Its starting value comes from the cached sort map, and it decides
 * which popup item is highlighted and how close() restyles the header. Message 25 is sent when the
 * popup opens and when performance is picked. Every dismissal ends in close().
 */
package com.ralrevel.price.interfaces;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.utillibrary.PopupUtils;

import java.util.HashMap;
import java.util.Map;

public class CarSortListenner implements View.OnClickListener {
    private TextView sortTV_, vprTV_;
    private ImageView arrowIV_;
    private Activity activity_;
    private Handler handler_;
    private PopupWindow popupWindow_;
    boolean costPerformance = false;
    /**
     * True while the performance sort is active. In that state no popup item is highlighted and
     * the header shows the default label.
     */
    private boolean sortByVpr_ = false;

    public CarSortListenner(Activity activity, Handler handler, TextView sortTV, ImageView arrowIV, TextView vprTv) {
        this.activity_ = activity;
        this.handler_ = handler;
        // Sets the starting mode from the cached sort map: any valid vprSort value makes the
        // listener start in performance mode.
        Map<String, String> sortMap = SharedCache.loadStringMap(activity, "FavoritecarSortKey");
        String vprSort = sortMap.get("vprSort");
        if (CommonUtil.isValidString(vprSort)) {
            sortByVpr_ = true;
        }
        this.sortTV_ = sortTV;
        this.arrowIV_ = arrowIV;
        this.vprTV_ = vprTv;
    }

    /**
     * Registers this listener on a popup item. The item is highlighted, with the selected-item
     * icon, only when performance sort is off and its text matches the header text ignoring case;
     * every other item gets the idle color. An item missing from the layout comes in as null and
     * is skipped.
     */
    private void dealWithSortItem(TextView textView, final String sortStr) {
        if (textView == null) {
            return;
        }
        textView.setOnClickListener(CarSortListenner.this);
        String text = textView.getText().toString();
        if (!sortByVpr_ && text.equalsIgnoreCase(sortStr)) {
            textView.setTextColor(0xff2a8cff);
            if (activity_ != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity_.getResources().getDrawable(R.drawable.vehicle_level_selected), null);
            }
        } else {
            textView.setTextColor(0xff666666);
        }
    }

    @Override
    public void onClick(View v) {
        // Opening path: the header is highlighted, the arrow points up and the performance label
        // is dimmed. A new popup view is then inflated each time, and its items are styled against
        // the current header text.
        if (v.getId() == R.id.lin_sort) {
            handler_.sendEmptyMessage(25);
            sortTV_.setTextColor(0xff2a8cff);
            arrowIV_.setImageResource(R.drawable.up_arrow);
            vprTV_.setTextColor(0xff666666);
            View popView = LayoutInflater.from(activity_).inflate(R.layout.pop_sort, null);
            LinearLayout linearLayout = (LinearLayout) popView.findViewById(com.peldevia.amoycar.R.id.ll_parent);
            linearLayout.setOnClickListener(this);
            String sortStr = sortTV_.getText().toString();
            dealWithSortItem((TextView) popView.findViewById(R.id.tv_sort1), sortStr);
            dealWithSortItem((TextView) popView.findViewById(R.id.tv_sort2), sortStr);
            dealWithSortItem((TextView) popView.findViewById(R.id.tv_sort3), sortStr);
            dealWithSortItem((TextView) popView.findViewById(R.id.tv_sort4), sortStr);
            dealWithSortItem((TextView) popView.findViewById(R.id.tv_sort5), sortStr);
            dealWithSortItem((TextView) popView.findViewById(R.id.tv_sort_price_reduction), sortStr);
            popupWindow_ = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow_.setOutsideTouchable(true);
            popupWindow_.setBackgroundDrawable(new ColorDrawable(0x90000000));
            popupWindow_.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    close();
                }
            });
            PopupUtils.showPopupAsDropDown(popupWindow_, v);
        } else if (v.getId() == com.peldevia.amoycar.R.id.ll_parent) {
            popupWindow_.dismiss();
        } else {
            // Any other clicked view is treated as a TextView item. Each branch below adds one
            // sort key with its direction to the map.
            TextView textView = (TextView) v;
            textView.setTextColor(0xff2a8cff);
            arrowIV_.setImageResource(R.drawable.down_arrow);
            Map<String, String> bundle = new HashMap<>();
            // The performance item switches to performance mode and resets the header to the
            // default label. Unlike the popup items, it does not dismiss the popup.
            if (v.getId() == R.id.tv_performance) {
                handler_.sendEmptyMessage(25);
                sortByVpr_ = true;
                sortTV_.setTextColor(0xff666666);
                sortTV_.setText("默认排序");
                textView.setTextColor(0xff2a8cff);
                arrowIV_.setImageResource(R.drawable.down_arrow_d);
                bundle.put("vprSort", "desc");
            } else {
                // Popup items leave performance mode, copy their text into the header, dismiss the
                // popup and add their key; for example tv_sort3 yields priceSort=asc.
                if (v.getId() == R.id.tv_sort1) {
                    sortByVpr_ = false;
                    sortTV_.setText(textView.getText());
                    popupWindow_.dismiss();
                    bundle.put("postDateSort", "desc");
                } else if (v.getId() == R.id.tv_sort2) {
                    sortByVpr_ = false;
                    sortTV_.setText(textView.getText());
                    popupWindow_.dismiss();
                    bundle.put("priceSort", "desc");
                } else if (v.getId() == R.id.tv_sort3) {
                    sortByVpr_ = false;
                    sortTV_.setText(textView.getText());
                    popupWindow_.dismiss();
                    bundle.put("priceSort", "asc");
                } else if (v.getId() == R.id.tv_sort4) {
                    sortByVpr_ = false;
                    sortTV_.setText(textView.getText());
                    popupWindow_.dismiss();
                    bundle.put("mileSort", "asc");
                } else if (v.getId() == R.id.tv_sort5) {
                    sortByVpr_ = false;
                    sortTV_.setText(textView.getText());
                    popupWindow_.dismiss();
                    bundle.put("regDateSort", "desc");
                } else if (v.getId() == R.id.tv_sort_price_reduction) {
                    sortByVpr_ = false;
                    sortTV_.setText(textView.getText());
                    popupWindow_.dismiss();
                    bundle.put("reduceRate", "desc");
                }
            }
            // Sent after every item click, with the map as the message object; an id that matches
            // no branch sends an empty map.
            handler_.obtainMessage(27, bundle).sendToTarget();

        }
    }

    /**
     * In performance mode the header stays dimmed with the default label, and the performance
     * item, looked up in the activity, stays highlighted. Otherwise only the arrow is reset.
     */
    private void close() {
        if (sortByVpr_) {
            sortTV_.setTextColor(0xff666666);
            sortTV_.setText("默认排序");
            TextView performanceTV = (TextView) activity_.findViewById(R.id.tv_performance);
            performanceTV.setTextColor(0xff2a8cff);
            arrowIV_.setImageResource(R.drawable.down_arrow_d);
        } else {
            arrowIV_.setImageResource(R.drawable.down_arrow);
        }
    }
}

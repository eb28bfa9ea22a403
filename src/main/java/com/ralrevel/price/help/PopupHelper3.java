/*
 * Builds full-screen PopupWindow pickers for filter values: single-choice grids and lists,
 * multi-select tag and type grids, and typed ranges for price, mileage and car age. Each
 * show…Popup builder inflates a layout and wires its close controls. It binds items through an
 * adapter whose converter colours the current choice, then hands the result to one of the callback
 * interfaces at the bottom, usually dismissing the window afterwards. The builders return the
 * window without showing it; showPopupWithAlpha can show it over a dimmed activity and restores
 * the alpha on dismiss. Within each popup, a ValueHolder captured by binding and click code
 * carries the current selection between them.
 */
package com.ralrevel.price.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.adapter.CommonAdapter;
import com.ralrevel.price.data.ManageType;
import com.ralrevel.price.data.PeerTag;
import com.ralrevel.price.util.CarConfigureUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.google.gson.Gson;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.StringUtil;
import com.peldevia.utillibrary.ToastUtil2;
import com.ralrevel.price.component.RegexEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static factories. Each popup keeps its state in locals captured by its own listeners,
 * so windows built by separate calls share only the lists callers pass in and CarConfigureUtil's
 * static lists.
 */
public class PopupHelper3 {

    /**
     * Multi-select grid of PeerTag chips with a synthetic "all" chip whose id is "-1". The
     * caller's list and selectList are edited in place: the chip is inserted at index 0, and taps
     * add or remove ids in selectList. As a result, the caller's selectList reflects the taps even
     * when the popup is closed with back. The right-hand title action is the only path that
     * reports.
     */
    public static PopupWindow showPeerTagPopup(final Context context, final String title,
                                               String value, List<PeerTag> list, List<String> selectList, TagSelectCallback callback) {
        ValueHolder valueHolder = new ValueHolder();
        valueHolder.value = value;

        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_peer_tag_layout_top, null);
        // Full-size and focusable, so while shown the popup takes touch and key input away from
        // the window below it.
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        ((TextView)view.findViewById(com.peldevia.amoycar.R.id.tv_title)).setText(title);
        ((TextView)view.findViewById(R.id.tv_right)).setOnClickListener(v -> {
            // Drops the "all" sentinel before reporting, so choosing only "all" yields an empty
            // list. Because selectList belongs to the caller, these removals persist after the
            // popup closes.
            selectList.remove("-1");
            selectList.remove("");
            // Walking list instead of selectList returns ids in display order and leaves out any
            // id that no chip carries. Example: chips [-1, a, b, c] with selectList [c, a, x] give
            // [a, c].
            List<String> selectedList = new ArrayList<>();
            for (PeerTag tag : list) {
                if (selectList.contains(tag.getId())) {
                    selectedList.add(tag.getId());
                }
            }
            callback.onTagsSelected(new ArrayList<>(selectedList));
            pop.dismiss();
        });
        view.findViewById(R.id.back).setOnClickListener(v -> {
            pop.dismiss();
        });
        pop.setOutsideTouchable(true);
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);

        // Synthetic "all" chip. The contains check relies on PeerTag equality to stop a list that
        // is passed in again from getting a second copy at its head.
        PeerTag allTag =new PeerTag();
        allTag.setId("-1");
        allTag.setName("");
        if (!list.contains(allTag)){
            list.add(0,allTag);
        }
        // An empty selection is normalised to "-1" so the "all" chip starts highlighted.
        selectList.remove("");
        if (selectList.size()==0){
            selectList.add("-1");
        }
        ListViewAdapter peerTagAdapter =new ListViewAdapter(context,list,R.layout.pop_peer_tag_item).setConverter(new ItemConverter<PeerTag>() {
            @Override
            public void convert(ViewHelper viewHelper, PeerTag tag) {
                bindTag(viewHelper,tag);
            }
            public void bindTag(ViewHelper viewHelper,PeerTag tag){
                TextView tv=(TextView) viewHelper.findView(R.id.txt);
                tv.setText(tag.getName());
                // Highlighting depends only on whether the chip's id is in selectList; refresh()
                // re-runs this binding for every chip after a change.
                if (selectList.contains(tag.getId())) {
                    tv.setTextColor(context.getResources().getColor(R.color.blue_2a8cff));
                    tv.setBackgroundResource(R.drawable.radiob);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.text2));
                    tv.setBackgroundResource(R.drawable.radio_default);
                }
                // Tap rules: "all" toggles between being the only selection and an empty one. Any
                // other chip toggles its own id and removes "all"; if that leaves nothing
                // selected, "all" is selected again. Example: selection [a], tap a gives [], then
                // [-1].
                tv.setOnClickListener(v -> {
                    // The "all" branch returns early, so turning "all" off leaves the selection
                    // empty with no chip highlighted rather than falling back to "-1". Confirming
                    // in that state reports an empty list.
                    if (tag.getId().equals("-1")) {
                        if (!selectList.contains(tag.getId())) {
                            selectList.clear();
                            selectList.add("-1");
                        } else {
                            selectList.clear();
                        }
                        ((ListViewAdapter) gv.getAdapter()).refresh();
                        return;
                    }
                    // Adding a tag needs a full refresh because the "all" chip, a different cell,
                    // may lose its highlight.
                    if (!selectList.contains(tag.getId())) {
                        selectList.add(tag.getId());
                        if (selectList.contains("-1")) {
                            selectList.remove("-1");
                        }
                        ((ListViewAdapter) gv.getAdapter()).refresh();
                    } else {
                        // Removal repaints only this cell; the other cells are repainted only if
                        // the selection became empty, which the check below handles with a
                        // refresh.
                        selectList.remove(tag.getId());
                        tv.setTextColor(context.getResources().getColor(R.color.text2));
                        tv.setBackgroundResource(R.drawable.radio_default);
                    }
                    if (selectList.size() == 0) {
                        selectList.add("-1");
                        ((ListViewAdapter) gv.getAdapter()).refresh();
                    }
                });
            }
        });
        gv.setAdapter(peerTagAdapter);
        return pop;
    }

    /**
     * Single-choice grid of strings. The cell whose text equals value is highlighted, and a tap
     * reports that text and dismisses. value must be non-null because each binding calls equals on
     * it.
     */
    public static PopupWindow showPriceListPopup(final Context context, final String title,
                                                 String value, List<String> list, final OnChoseListener listener) {
        ValueHolder valueHolder = new ValueHolder();
        valueHolder.value = value;

        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_price_layout_top, null);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.back).setOnClickListener(v -> {
            pop.dismiss();
        });
        pop.setOutsideTouchable(true);
        // Transparent background; on older Android versions PopupWindow needs a background
        // drawable for outside touches to dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        ListViewAdapter colorAdapter = new ListViewAdapter(context, list, R.layout.pop_car_color_item).setConverter(new ItemConverter<String>() {
            @Override
            public void convert(ViewHelper viewHelper, String item) {
                bindItem(viewHelper, item);
            }
            public void bindItem(ViewHelper viewHelper, String it) {
                TextView tv = (TextView) viewHelper.findView(R.id.txt);
                tv.setText(it);
                if (valueHolder.value.equals(it)) {
                    tv.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    tv.setBackgroundResource(R.drawable.radiob);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.text2));
                    tv.setBackgroundResource(R.drawable.radio_default);
                }
                // The listener is set on every bind, so a recycled cell always reports the item it
                // currently shows.
                tv.setOnClickListener(v -> chooseItem(listener, it, pop, v));
            }

            // Reports before dismissing, so the listener runs while the window is still showing.
            private void chooseItem(OnChoseListener listener, String it, PopupWindow pop, View v) {
                listener.chose(it);
                pop.dismiss();
            }
        });
        gv.setAdapter(colorAdapter);
        return pop;
    }

    /**
     * Single-choice grid with a title; back and cancel both close without reporting. Unlike the
     * ListViewAdapter variants, the choice arrives through the GridView's item click and is
     * reported as the text looked up by position in list.
     */
    public static PopupWindow showPopupWithBack(final Context context, final String title,
                                                String value, ArrayList<String> list, final OnChoseListener listener) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_color_layout, null);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // One listener instance serves both close controls.
        View.OnClickListener dismissListener = v -> pop.dismiss();
        view.findViewById(R.id.back).setOnClickListener(dismissListener);
        view.findViewById(R.id.cancel).setOnClickListener(dismissListener);
        ValueHolder valueHolder = new ValueHolder();
        valueHolder.value = value;
        ((TextView) view.findViewById(R.id.title)).setText(title);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        CommonAdapter colorAdapter = new CommonAdapter(context, list, R.layout.pop_car_color_item) {
            @Override
            public void bindViewAndData(CommonViewHolder holder, int position, Object item) {
                bindItem(holder, position, (String) item);
            }

            public void bindItem(CommonViewHolder holder, int position, String str) {
                TextView txt = (TextView) holder.findView(R.id.txt);
                txt.setText(str);
                // A blank value highlights nothing; otherwise the cell whose text equals value is
                // marked.
                if (Util.isNotEmpty(valueHolder.value) && str.equals(valueHolder.value)) {
                    txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    txt.setBackgroundResource(R.drawable.radiob);
                } else {
                    txt.setTextColor(context.getResources().getColor(R.color.text2));
                    txt.setBackgroundResource(R.drawable.radio_default);
                }
            }
        };
        gv.setAdapter(colorAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Uses list.get(position), so list must still match the adapter's data when the
                // tap arrives.
                listener.chose(list.get(position));
                pop.dismiss();
            }
        });
        return pop;
    }

    /**
     * Single-choice grid keyed by index. value is an index string (blank counts as "0") that
     * CarConfigureUtil.getGearText turns into the text to highlight, while a tap reports the
     * tapped position rather than its text. Example: tapping the third cell calls chose("2").
     */
    public static PopupWindow showColorPopup(final Context context, final String title,
                                             String value, ArrayList<String> list, final OnChoseListener listener) {
        // The blank fallback means the lookup below always receives an index string.
        value = StringUtil.isEmpty(value) ? "0" : value;
        ValueHolder valueHolder = new ValueHolder();
        valueHolder.value = CarConfigureUtil.getGearText(value);

        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_color_layout, null);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        CommonAdapter colorAdapter = new CommonAdapter(context, list, R.layout.pop_car_color_item) {
            @Override
            public void bindViewAndData(CommonViewHolder holder, int position, Object item) {
                bindColor(holder, position, (String) item);
            }

            public void bindColor(CommonViewHolder holder, int position, String color) {
                TextView txt = (TextView) holder.findView(R.id.txt);
                txt.setText(color);
                if (Util.isNotEmpty(valueHolder.value) && color.equals(valueHolder.value)) {
                    txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    txt.setBackgroundResource(R.drawable.radiob);
                } else {
                    txt.setTextColor(context.getResources().getColor(R.color.text2));
                    txt.setBackgroundResource(R.drawable.radio_default);
                }
            }
        };
        gv.setAdapter(colorAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                listener.chose("" + position);
                pop.dismiss();
            }
        });
        return pop;
    }

    /**
     * Same index-in, index-out grid as showColorPopup, but the highlighted text comes from
     * CarConfigureUtil.stateList. value must parse as an int within that list: "abc" throws
     * NumberFormatException, and an index past the end throws IndexOutOfBoundsException.
     */
    public static PopupWindow showStatePopup(final Context context, final String title,
                                             String value, ArrayList<String> list, final OnChoseListener listener) {
        value = StringUtil.isEmpty(value) ? "0" : value;
        ValueHolder valueHolder = new ValueHolder();
        // Example: value "2" highlights the cell whose text equals stateList.get(2).
        valueHolder.value = CarConfigureUtil.stateList.get(Integer.parseInt(value));

        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_color_layout, null);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        CommonAdapter colorAdapter = new CommonAdapter(context, list, R.layout.pop_car_color_item) {
            @Override
            public void bindViewAndData(CommonViewHolder holder, int position, Object item) {
                bindColor(holder, position, (String) item);
            }

            public void bindColor(CommonViewHolder holder, int position, String color) {
                TextView txt = (TextView) holder.findView(R.id.txt);
                txt.setText(color);
                if (Util.isNotEmpty(valueHolder.value) && color.equals(valueHolder.value)) {
                    txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    txt.setBackgroundResource(R.drawable.radiob);
                } else {
                    txt.setTextColor(context.getResources().getColor(R.color.text2));
                    txt.setBackgroundResource(R.drawable.radio_default);
                }
            }
        };
        gv.setAdapter(colorAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The reported index is relative to list, which need not be stateList.
                listener.chose("" + position);
                pop.dismiss();
            }
        });
        return pop;
    }

    /**
     * Multi-select grid built by createColorAdapter. The stored key is turned into display text
     * with CarConfigureUtil.getColorValueByKey, and cell taps edit that text in the holder. Only
     * the sure button reports, converting the text back with getColorKeyByValue. Cancel or an
     * outside touch discards the edits.
     */
    public static PopupWindow showColorValuePopup(final Context context, final String title,
                                                  String value, ArrayList<String> list, final OnChoseListener listener) {
        value = StringUtil.isEmpty(value) ? "0" : value;
        ValueHolder valueHolder = new ValueHolder();
        ListViewAdapter<String> adapter;
        valueHolder.value = CarConfigureUtil.getColorValueByKey(value);

        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_color_layout, null);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        // Shown explicitly because in this multi-select mode cell taps never call listener; sure
        // is the only path that reports.
        view.findViewById(R.id.sure).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads valueHolder.value at click time, so it sees every edit made by cell taps,
                // including those made through rebuilt adapters, which share the same holder.
                listener.chose(CarConfigureUtil.getColorKeyByValue(valueHolder.value));
                pop.dismiss();
            }
        });
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        adapter = createColorAdapter(pop, gv, context, valueHolder, list, listener);
        gv.setAdapter(adapter);
        return pop;
    }

    /**
     * Single-choice grid in the shared colour layout with sure hidden; tapping a cell reports its
     * text and closes. The cell equal to value is highlighted, so value must be non-null.
     */
    public static PopupWindow showListPopup(Context context_, String title,
                                               String value, List<String> list, final OnChoseListener listener) {

        final Context context = context_;
        ValueHolder valueHolder = new ValueHolder();
        valueHolder.value = value;

        View view = LayoutInflater.from(context_).inflate(
                R.layout.pop_color_layout, null);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(v -> pop.dismiss());
        ((TextView) view.findViewById(R.id.title)).setText(title);
        // Hidden because a tap already commits the choice.
        view.findViewById(R.id.sure).setVisibility(View.GONE);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        ListViewAdapter<String> colorAdapter=new ListViewAdapter(context_, list, R.layout.pop_car_color_item).setConverter(new ItemConverter<String>() {
            @Override
            public void convert(ViewHelper helper, String s) {
                bindItem(helper, s);
            }

            public void bindItem(ViewHelper holder, String str) {
                TextView txt = (TextView) holder.findView(R.id.txt);
                txt.setText(str);
                if (valueHolder.value.equals(str)) {
                    txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    txt.setBackgroundResource(R.drawable.radiob);
                } else {
                    txt.setTextColor(context.getResources().getColor(R.color.text2));
                    txt.setBackgroundResource(R.drawable.radio_default);
                }
                txt.setOnClickListener(v -> chooseItem(listener, str, pop, v));
            }

            private void chooseItem(OnChoseListener listener, String str, PopupWindow pop, View v) {
                listener.chose(str);
                pop.dismiss();
            }
        });
        gv.setAdapter(colorAdapter);
        return pop;
    }

    /**
     * Multi-select variant of showColorValuePopup for a comma-joined value. Commas are stripped
     * before the value reaches createColorAdapter's substring matching, and sure converts the
     * holder text back before reporting. value must be non-null.
     */
    public static PopupWindow showCommaValuePopup(final Context context, final String title,
                                                  String value, ArrayList<String> list, final OnChoseListener listener) {
        ValueHolder valueHolder = new ValueHolder();
        ListViewAdapter<String> adapter;
        valueHolder.value = value.replaceAll(",", "");

        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_color_layout, null);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        view.findViewById(R.id.sure).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.chose(valueHolder.value.replaceAll("", ","));
                pop.dismiss();
            }
        });
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        adapter = createColorAdapter(pop, gv, context, valueHolder, list, listener);
        gv.setAdapter(adapter);
        return pop;
    }

    /**
     * Price filter with preset cells and a typed min/max pair. A preset tap reports the cell text.
     * sure joins the typed min and max with "-" and leaves out the dash and max when max is blank;
     * for example, 5 and 20 give "5-20", and 5 alone gives "5". sure starts disabled unless value
     * is a custom range, and the watchers enable it only while isOutOfRange accepts the pair.
     */
    public static PopupWindow showPriceRangePopup(final Context context, String value, ArrayList<String> list, final OnChoseListener listener) {
        ValueHolder valueHolder = new ValueHolder();
        valueHolder.value = value;

        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_edit_price_layout, null);

        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));

        TextView tv_sure=(TextView) view.findViewById(com.peldevia.amoycar.R.id.tv_sure);
        RegexEditText ev_price1 = (RegexEditText) view.findViewById(R.id.ev_price1);
        RegexEditText ev_price2 = (RegexEditText) view.findViewById(R.id.ev_price2);

        // Tapping the dimmed shadow area closes the popup without reporting.
        view.findViewById(R.id.v_shadow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = "";

                String price1 = ev_price1.getText().toString();
                String price2 = ev_price2.getText().toString();

                if (Util.checkNULL(price1)) {
                    price1 = "";
                }

                result = price1;

                // The dash and max are appended only when max has text, so a min-only entry
                // reports just the number.
                if (!Util.checkNULL(price2)) {
                    price2 = ev_price2.getText().toString();
                    result = result + "-" + price2 + "";
                }

                if ("".equals(result)) {
                    result = "";
                }

                if ("".equals(result)) {
                    result = "";
                }

                listener.chose(result);
                pop.dismiss();
            }
        });


        // Prefills only a custom value. A value equal to one of the preset items is shown by cell
        // highlighting instead, and the fields stay empty. The text is split on "-" into min and
        // max, so a value without a dash fills only min.
        if (!Util.checkNULL(valueHolder.value) && !list.contains(valueHolder.value) && !"".equals(valueHolder.value)) {
            String[] prices = valueHolder.value.replaceAll("", "").split("-");
            ev_price1.setText(prices[0]);
            if (prices.length > 1) {
                ev_price2.setText(prices[1]);
            }
        } else {
            // setOnClickListener above made tv_sure clickable, so disabling must come after it;
            // this branch leaves sure grey until a watcher enables it again.
            tv_sure.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_gray_back));
            tv_sure.setClickable(false);
        }

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Blank fields are read as 0 and 9999 so that a single bound can still be validated.
            // Example: min 20 with max blank checks 20 against 9999 and enables sure; min 30 with
            // max 20 disables it.
            @Override
            public void afterTextChanged(Editable s) {
                String price1 = ev_price1.getText().toString();
                String price2 = ev_price2.getText().toString();

                if (Util.checkNULL(price1)){
                    price1 = "0";
                }

                if (Util.checkNULL(price2)){
                    price2 = "9999";
                }

                if (isOutOfRange(price1, price2)) {
                    tv_sure.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_gray_back));
                    tv_sure.setClickable(false);
                } else {
                    tv_sure.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_blue_back));
                    tv_sure.setClickable(true);
                }
            }
        };

        // Attached after the prefill, so the prefilled text does not run the watcher. A prefilled
        // range therefore keeps sure in the clickable state its click listener left.
        ev_price1.addTextChangedListener(textWatcher);
        ev_price2.addTextChangedListener(textWatcher);

        GridView gv = (GridView) view.findViewById(R.id.gv_pop);

        gv.setAdapter(new ListViewAdapter(context).setLayoutId(R.layout.pop_car_color_item).withData(list).setConverter(new ItemConverter<String>() {
            @Override
            public void convert(ViewHelper viewHelper, String s) {
                bindItem(viewHelper, s);
            }

            public void bindItem(ViewHelper holder, String str) {

                TextView txt = (TextView) holder.findView(R.id.txt);
                txt.setText(str);

                // Highlighting uses contains, so a preset is marked whenever its text occurs
                // anywhere inside value, and more than one cell can light up. value must be
                // non-null here.
                if (valueHolder.value.contains(str)) {
                    txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    txt.setBackgroundResource(R.drawable.radiob);
                } else {
                    txt.setTextColor(context.getResources().getColor(R.color.text2));
                    txt.setBackgroundResource(R.drawable.radio_default);
                }

                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // A preset tap bypasses the typed fields and the range check.
                    listener.chose(str);
                        pop.dismiss();
                    }
                });
            }
        }));
        return pop;
    }

    /**
     * True when the pair must not be submitted: either side ends with ".", both are exactly "0",
     * or min exceeds max. Equal bounds pass, for example "5" and "5". "0.0" with "0" also passes,
     * because only the literal pair "0", "0" is caught. Text that Double.valueOf cannot parse,
     * such as "-" or "1.2.3", throws NumberFormatException.
     */
    private static boolean isOutOfRange(String price1, String price2) {
        // A trailing dot is rejected even though Double.valueOf would accept "5.", so the button
        // stays off while a decimal is still being typed.
        if (price1.endsWith(".") || price2.endsWith(".")) return true;
        if (price1.equals("0") && price2.equals("0")) return true;
        double p1,p2;
        p1 = Double.valueOf(price1);
        p2 = Double.valueOf(price2);
        if (p1 > p2) {
            return true;
        }
        return false;
    }

    /**
     * Single-choice ListView of CheckedTextView rows. The row equal to selectOne is checked and
     * coloured, and a tap reports the row text and dismisses. A null selectOne simply checks
     * nothing.
     */
    public static PopupWindow showCheckListPopup(Context context, String selectOne, ArrayList<String> list, OnChoseListener listener){
        View view=LayoutInflater.from(context).inflate(R.layout.pop_check_list,null);
        PopupWindow pop=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        ListView list_view=(ListView) view.findViewById(R.id.list_view);
        list_view.setAdapter(new ListViewAdapter(context).setLayoutId(R.layout.item_check_list).withData(list).setConverter(new ItemConverter<String>() {
            @Override
            public void convert(ViewHelper viewHelper, String s) {
                bindItem(viewHelper, s);
            }

            public void bindItem(ViewHelper holder, String str) {
                CheckedTextView ctv = (CheckedTextView) holder.findView(R.id.ctv);
                ctv.setText(str);

                if (str.equals(selectOne)) {
                    ctv.setChecked(true);
                    ctv.setTextColor(context.getResources().getColor(R.color.blue_2a8cff));
                } else {
                    ctv.setChecked(false);
                    ctv.setTextColor(context.getResources().getColor(R.color.gray666666));
                }

                ctv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.chose(str);
                        pop.dismiss();
                    }
                });
            }
        }));
        return pop;
    }

    /**
     * Multi-select grid of ManageType flags with an optional "all" entry, recognised only at index
     * 0 with id "-1". Taps edit the selected flags of a private copy. sure passes that whole copy,
     * selected and unselected entries alike, to the callback, while back or an outside touch
     * discards it.
     */
    public static PopupWindow showManageTypePopup(Context context, ArrayList<ManageType> manageTypes, int maxSelect, ManageTypeCallback callback){
        // 通过序列化复制一份列表，避免修改传入的数据
        ArrayList<ManageType> list= JsonUtils.fromJsonToList(new Gson().toJson(manageTypes),ManageType.class);
        View view=LayoutInflater.from(context).inflate(R.layout.pop_manage_type,null);
        PopupWindow pop=new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });//返回
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)view.findViewById(com.peldevia.amoycar.R.id.tv_sure)).setOnClickListener(v -> {//筛选
            // Reports the whole copied list, so the receiver reads getSelected to find the choice.
            callback.onManageTypesSelected(list);
            pop.dismiss();
        });
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        CommonAdapter colorAdapter = new CommonAdapter(context, list, R.layout.pop_car_color_item) {
            @Override
            public void bindViewAndData(CommonViewHolder holder, int position, Object item) {
                bindType(holder, position, (ManageType) item);
            }

            public void bindType(CommonViewHolder holder, int position, ManageType type) {
                TextView txt = (TextView) holder.findView(R.id.txt);
                txt.setText(type.getName());
                if (type.getSelected()) {
                    txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    txt.setBackgroundResource(R.drawable.radiob);
                } else {
                    txt.setTextColor(context.getResources().getColor(R.color.text2));
                    txt.setBackgroundResource(R.drawable.radio_default);
                }
                // Tap rules: a selected "all" cannot be turned off directly, and turning off the
                // last selected item re-selects "all". Choosing "all" clears every other flag.
                // Choosing another item clears "all" and is refused once maxSelect items are
                // already selected.
                txt.setOnClickListener(v -> {
                    if (type.getSelected()) {
                        if (type.getId().equals("-1")) {
                            return;
                        }
                        type.setSelected(false);
                        int temp = 0;
                        for (ManageType m : list) {
                            if (m.getSelected()) {
                                temp++;
                            }
                        }
                        // This fallback applies only when index 0 is the "all" entry; without one,
                        // the grid can end with nothing selected.
                        if (temp < 1 && list.get(0).getId().equals("-1")) {
                            list.get(0).setSelected(true);
                        }
                    } else {
                        if (type.getId().equals("-1")) {
                            // Clears every flag, including the one on "all" itself, which the
                            // shared setSelected(true) after this branch then sets again.
                            for (ManageType m :list) {
                                m.setSelected(false);
                            }
                        }else {
                            // Clearing "all" before counting keeps it out of the maxSelect count.
                            if (list.get(0).getId().equals("-1")&&list.get(0).getSelected()){
                                list.get(0).setSelected(false);
                            }
                            int temp = 0;
                            for (ManageType m : list) {
                                if (m.getSelected()) {
                                    temp++;
                                }
                            }
                            // Example: maxSelect 3 with three items already selected gives temp 3
                            // > 2, so the toast shows 3 and the tap is ignored. With maxSelect 0,
                            // no item other than "all" can ever be chosen.
                            if (temp > maxSelect - 1) {
                                ToastUtil2.show(context, "" + maxSelect + "");
                                return;
                            }
                        }
                        type.setSelected(true);
                    }
                    // Called on this anonymous adapter, so every cell is bound again and flags
                    // changed on other items are repainted.
                    notifyDataSetChanged();
                });
            }
        };
        gv.setAdapter(colorAdapter);
        return pop;
    }

    /**
     * Like showCheckListPopup, but bindCheckItem receives each row's position so that, when limit
     * is true, the row at colorIndex is shown disabled.
     */
    public static PopupWindow showCheckedListPopup(Context context, String selectOne, ArrayList<String> list, int colorIndex,boolean limit, OnChoseListener listener){
        View view=LayoutInflater.from(context).inflate(R.layout.pop_check_list,null);
        PopupWindow pop=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> pop.dismiss());
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        ListView list_view=(ListView) view.findViewById(R.id.list_view);

        PositionListViewAdapter<String> listViewAdapter=new PositionListViewAdapter<String>(context).setLayoutId(R.layout.item_check_list).withData(list).setConverter(
                (viewHelper, item, position) -> bindCheckItem(limit, colorIndex, context, selectOne, listener, pop, viewHelper, item, position));

        list_view.setAdapter(listViewAdapter);
        return pop;
    }

    /**
     * Binds one row. When limit is on, the row at colorIndex is greyed, unchecked and ignores
     * taps. Otherwise the row is checked when it equals selectOne or, for texts longer than 4
     * characters, when selectOne starts with its first 3 characters. Example: row "abcdef" is
     * checked for selectOne "abcXYZ", while row "abcd" needs an exact match. selectOne must be
     * non-null once any row is longer than 4 characters.
     */
    private static void bindCheckItem(boolean limit, int colorIndex, Context context, String selectOne, OnChoseListener listener, PopupWindow pop, ViewHelper holder, String str, int position) {
        CheckedTextView ctv = (CheckedTextView) holder.findView(R.id.ctv);
        ctv.setText(str);

        if (limit && position == colorIndex) {
            ctv.setChecked(false);
            ctv.setTextColor(context.getResources().getColor(R.color.gray_cccccc));
        } else if (
                (str.length() > 4 && selectOne.startsWith(str.substring(0, 3)))//前三个字符相同也视为选中
                        ||
                        str.equals(selectOne)) {
            ctv.setChecked(true);
            ctv.setTextColor(context.getResources().getColor(R.color.blue_2a8cff));
        } else {
            ctv.setChecked(false);
            ctv.setTextColor(context.getResources().getColor(R.color.gray666666));
        }

        ctv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test as in the binding, so the greyed row cannot report.
                if (limit && position == colorIndex) {
                    return;
                }
                listener.chose(str);
                pop.dismiss();
            }
        });
    }

    /**
     * Swaps digit 1 with 5 and 2 with 4, leaving other characters alone, by parking 1 and 2 as
     * "11" and "12" while 5 and 4 are rewritten. Trace for "1,2,5": "11,2,5", "11,12,5",
     * "11,12,1", unchanged, "5,12,1", "5,4,1". This relies on each digit standing alone between
     * non-digits, as in comma-separated single-digit codes.
     */
    public static String remapCode(String code){
        code=code.replace("1","11");
        code=code.replace("2","12");
        code=code.replace("5","1");
        code=code.replace("4","2");
        code=code.replace("11","5");
        code=code.replace("12","4");
        return code;
    }

    /**
     * Multi-select grid over CarConfigureUtil.standardList; cell taps only edit the holder. The
     * stored value (blank as "0") is turned into display text by getStandardText. sure converts
     * the edited text with getStandard, splits it on commas, maps each token to a code and reports
     * the codes comma-joined.
     */
    public static PopupWindow showStandardPopup(Context context, final String title,
                                                String value, final OnChoseListener listener) {
        value = StringUtil.isEmpty(value) ? "0" : value;
        final ValueHolder valueHolder = new ValueHolder();
        valueHolder.value = value;
        // The shared static list goes straight to the adapter; nothing in this popup modifies it.
        ArrayList<String> list=CarConfigureUtil.standardList;

        valueHolder.value = CarConfigureUtil.getStandardText(valueHolder.value);

        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_color_layout, null);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);

        view.findViewById(R.id.sure).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Overwrites the holder before mapping; the window closes right after, so nothing
                // else reads the holder.
                valueHolder.value = CarConfigureUtil.getStandard(valueHolder.value);
                // 将每个选中的序号映射为对应的编码
                StringBuilder code = new StringBuilder();
                // Example: tokens "1" and "3" append ",14" and ",4", giving "14,4" once the
                // leading comma is cut. Any token outside 1..6 maps to "0".
                for (String str : valueHolder.value.split(",")) {
                    switch (str) {
                        case "1":
                            code.append(",14");
                            break;
                        case "2":
                            code.append(",5");
                            break;
                        case "3":
                            code.append(",4");
                            break;
                        case "4":
                            code.append(",3");
                            break;
                        case "5":
                            code.append(",2");
                            break;
                        case "6":
                            code.append(",1");
                            break;
                        default:
                            code.append(",0");
                            break;
                    }
                }
                listener.chose(code.substring(1));      //去掉第一个","
                pop.dismiss();
            }
        });
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        ListViewAdapter<String> adapter = createColorAdapter(pop, gv, context, valueHolder, list, listener);
        gv.setAdapter(adapter);
        return pop;
    }

    /**
     * Multi-select adapter whose whole selection is one string in valueHolder.value. A cell counts
     * as selected when its text occurs in that string, so an item that is a substring of another
     * chosen item also appears selected. Taps add or remove the item text through addValue and
     * removeValue. listener and pop are only passed on to rebuilt adapters, so no tap reports
     * anything by itself.
     */
    public static ListViewAdapter<String> createColorAdapter(PopupWindow pop, GridView gv, Context context, ValueHolder valueHolder, List<String> list, OnChoseListener listener) {
        ListViewAdapter<String> adapter = new ListViewAdapter<String>(context, list, R.layout.pop_car_color_item).setConverter(new ItemConverter<String>() {
            @Override
            public void convert(ViewHelper viewHelper, String s) {
                bindItem(viewHelper, s);
            }

            public void bindItem(ViewHelper holder, String str) {
                TextView txt = (TextView) holder.findView(R.id.txt);
                txt.setText(str);

                // Uses the same substring test as the tap handler below, keeping paint state and
                // toggle state in step.
                if (valueHolder.value.contains(str)) {
                    txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    txt.setBackgroundResource(R.drawable.radiob);
                } else {
                    txt.setTextColor(context.getResources().getColor(R.color.text2));
                    txt.setBackgroundResource(R.drawable.radio_default);
                }

                txt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (valueHolder.value.contains(str)) {
                            if (str.equals("")) {
                                return;
                            }
                            // After removal the cell is repainted directly; the adapter is
                            // replaced only when the check below matches.
                            removeValue(valueHolder, str);

                            if (valueHolder.value.equals("")) {
                                valueHolder.value = "";
                                gv.setAdapter(createColorAdapter(pop, gv, context, valueHolder, list, listener));
                            }

                            txt.setTextColor(context.getResources().getColor(R.color.text2));
                            txt.setBackgroundResource(R.drawable.radio_default);

                        } else {
                            txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                            txt.setBackgroundResource(R.drawable.radiob);
                            // Adding rebuilds the adapter so every cell is bound again from the
                            // updated string, which also repaints any item whose text now occurs
                            // inside it.
                            addValue(valueHolder, str);
                            // Each rebuild creates a new adapter that captures the same holder,
                            // grid and listener again, so the selection carries over while the old
                            // adapter is dropped.
                            gv.setAdapter(createColorAdapter(pop, gv, context, valueHolder, list, listener));
                        }
                    }
                });
            }
        });
        return adapter;
    }

    /**
     * Deletes str from the stored selection. An exact match resets the value. Otherwise
     * String.replace deletes every occurrence of a pattern built around str, using a different
     * pattern when str leads the string. Every occurrence goes, including ones inside longer
     * entries.
     */
    private static void removeValue(ValueHolder valueHolder, String str) {
        if (valueHolder.value.equals(str)) {
            valueHolder.value = "";
        } else {
            if (valueHolder.value.startsWith(str)) {
                valueHolder.value = valueHolder.value.replace(str + "", "");
            } else {
                valueHolder.value = valueHolder.value.replace("" + str, "");
            }
        }
    }

    /**
     * Records str in the stored selection: str is joined after the current value when that value
     * is not blank, the joined text passes through a replace step, and the result replaces
     * valueHolder.value.
     */
    public static void addValue(ValueHolder valueHolder, String str) {
        if (str.equals("")) {
            valueHolder.value = str;
            return;
        }
        String temp= valueHolder.value;
        if (!temp.equals("")) {
            str = temp + "" + str;
        }
        if (str.startsWith("")){
            str = str.replace("", "");
        }else {
            str = str.replace("", "");
        }
        valueHolder.value = str;
    }

    /**
     * Normalises a field's numeric text. Blank text or a lone "." gives "0"; otherwise the text is
     * parsed as a double and printed without trailing zeros or an exponent. Examples: "12.50"
     * gives "12.5", "5." gives "5", and "100" gives "100" because toPlainString undoes the 1E+2
     * that stripTrailingZeros produces. Text that parseDouble rejects, such as "1.2.3", throws
     * NumberFormatException.
     */
    public static String formatNumberOrZero(TextView textView){
        if (textView.getText()==null||textView.getText().length()==0){
            return "0";
        }
        String temp=textView.getText().toString();
        if (temp.equals(".")){
            return "0";
        }
        // BigDecimal.valueOf goes through Double.toString, so "0.1" stays 0.1 instead of picking
        // up binary rounding digits.
        BigDecimal bigDecimal= BigDecimal.valueOf(Double.parseDouble(temp));
        bigDecimal=bigDecimal.stripTrailingZeros();

        String result = bigDecimal.toPlainString();
        // Extra guard that trims a ".0" tail should one survive stripping.
        if (result.endsWith(".0")){
            result=result.substring(0,result.length()-2);
        }

        return result;
    }
    /**
     * Same normalisation as formatNumberOrZero; it differs only in the value returned for blank
     * text or a lone ".".
     */
    public static String formatNumber(TextView textView){
        if (textView.getText()==null||textView.getText().length()==0){
            return "";
        }
        String temp=textView.getText().toString();
        if (temp.equals(".")){
            return "";
        }
        BigDecimal bigDecimal= BigDecimal.valueOf(Double.parseDouble(temp));
        bigDecimal=bigDecimal.stripTrailingZeros();
        String result = bigDecimal.toPlainString();
        if (result.endsWith(".0")){
            result=result.substring(0,result.length()-2);
        }
        return result;
    }
    /**
     * Corrects a decimal field while it is being edited: a leading "." becomes "0.", and any text
     * that fails the pattern check loses its last character. Each correction calls setText, which
     * fires every watcher on the field again with the corrected text.
     */
    private static class DecimalInputWatcher implements TextWatcher{

        /**
         * The field this watcher is attached to and rewrites; it must be that same view so that
         * setSelection positions match the text s.
         */
        private EditText editText;

        public DecimalInputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s.toString())){
                return;
            }
            // A lone "0" is accepted as it is, without the pattern check.
            if(s.toString().equals("0")){
                return;
            }

            // Example: typing "." into an empty field yields "0.", with the caret after the dot at
            // index 2.
            if(s.charAt(0)=='.'){
                editText.setText("0.");
                editText.setSelection(2);
                return;
            }
            Pattern p=Pattern.compile("");
            Matcher m=p.matcher(s.toString());
            // A rejected edit is undone by cutting the final character, which is the typed one
            // only when typing at the end; the caret then moves to the end.
            if (!m.matches()){
                editText.setText(s.subSequence(0,s.length()-1));
                editText.setSelection(editText.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Range picker reused for mileage, status and car age, selected by the title string: "mile"
     * and "status" have their own modes, and any other title reads the value as years. "year" also
     * configures the input fields. statusLabel is the current value, either a preset key or a
     * custom "begin,end" pair. Presets are highlighted by exact text, and a preset tap reports its
     * position, while sure reports the typed pair via submitRange. isShowEditBox hides the custom
     * block.
     */
    public static PopupWindow showMileagePopup(final boolean isShowEditBox, Context context, final String title,
                                               ArrayList<String> list, String statusLabel, final OnChoseListener listener) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_mile_layout, null);
        // Only visibility changes; the fields keep their listeners even when hidden.
        view.findViewById(R.id.rl_custom).setVisibility(isShowEditBox ? View.VISIBLE : View.GONE);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });//返回
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ValueHolder valueHolder = new ValueHolder();
        CommonAdapter adapter;
        // Blank counts as "0" so that the lookups below always receive a key.
        statusLabel = StringUtil.isEmpty(statusLabel) ? "0" : statusLabel;
        // Converts the stored key into display text for highlighting. Example: "2" in status mode
        // highlights stateList.get(2). In that mode statusLabel must parse as an int, so a pair
        // such as "2,6" would throw NumberFormatException.
        if (title.equals("mile")) {
            valueHolder.value = CarConfigureUtil.getMileText(statusLabel);
        } else if (title.equals("status")) {
            valueHolder.value = CarConfigureUtil.stateList.get(Integer.parseInt(statusLabel));
        } else {
            valueHolder.value = CarConfigureUtil.getYearText(statusLabel);
        }
        adapter = new CommonAdapter(context, list, R.layout.pop_car_color_item) {
            @Override
            public void bindViewAndData(CommonViewHolder holder, int position, Object item) {
                bindMileItem(holder, position, (String) item);
            }

            public void bindMileItem(CommonViewHolder holder, int position, String item) {
                TextView txt = (TextView) holder.findView(R.id.txt);
                txt.setText(item);
                if (Util.isNotEmpty(valueHolder.value) && item.equals(valueHolder.value)) {
                    txt.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    txt.setBackgroundResource(R.drawable.radiob);
                } else {
                    txt.setTextColor(context.getResources().getColor(R.color.text2));
                    txt.setBackgroundResource(R.drawable.radio_default);
                }
            }
        };
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvSure = ((TextView) view.findViewById(R.id.sure));
        TextView tvLabel = ((TextView) view.findViewById(R.id.lable));
        EditText etMileBegin = ((EditText) view.findViewById(R.id.ev_mile1));
        EditText etMileEnd = ((EditText) view.findViewById(R.id.ev_mile2));
        TextView tvErrorHint = ((TextView) view.findViewById(R.id.tv_mile_error));
        // The lambda reads the fields at tap time; sure is clickable only while the watchers below
        // allow it.
        tvSure.setOnClickListener(v -> submitRange(etMileBegin, etMileEnd, listener, pop, v));
        if (title.equals("mile")) {
            tvTitle.setText("");
            tvLabel.setText("自定义里程(万公里)");
            tvErrorHint.setText("请从低到高输入里程");

            // Mileage accepts up to 5 characters of digits and dots, while the year branch below
            // allows 2 digits without a dot. Status mode sets no filters.
            etMileBegin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            etMileBegin.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
            etMileEnd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            etMileEnd.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
        } else if (title.equals("year")) {
            etMileBegin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            etMileBegin.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
            etMileEnd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            etMileEnd.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
            tvTitle.setText("");
            tvLabel.setText("自定义车龄(年)");
            tvErrorHint.setText("请从低到高输入车龄");
        }
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Enables sure when max > min, or when exactly one side is blank and the other is
            // above 0; a trailing "." on either typed side disables it. If both sides have text
            // and the pair is still rejected, the hint shows for 3 seconds. Examples: begin 2 with
            // end blank is enabled; 3 and 1 is disabled with the hint; begin blank with end 0 is
            // disabled without the hint.
            @Override
            public void afterTextChanged(Editable s) {
                boolean canClick = false;
                // Hidden first, so a hint shown for an earlier keystroke disappears as soon as the
                // text changes.
                tvErrorHint.setVisibility(View.GONE);
                // Blank fields read as 0 through formatNumberOrZero.
                float min = Util.getFloatValue(formatNumberOrZero(etMileBegin));
                float max = Util.getFloatValue(formatNumberOrZero(etMileEnd));

                if (max > min) {
                    canClick = true;
                }
                boolean b1 = Util.checkNULL(etMileBegin.getText().toString());
                boolean b2 = Util.checkNULL(etMileEnd.getText().toString());

                if ((min > 0 && b2) || (max > 0 && b1)) {
                    canClick = true;
                }

                if (!b2 && etMileEnd.getText().toString().endsWith(".")) {
                    canClick = false;
                }

                if (!b1 && etMileBegin.getText().toString().endsWith(".")) {
                    canClick = false;
                }

                if (!canClick && !b1 && !b2) {
                    tvErrorHint.setVisibility(View.VISIBLE);
                    tvErrorHint.postDelayed(() -> tvErrorHint.setVisibility(View.GONE), 3000);
                }

                updateButtonState(context, canClick, tvErrorHint, tvSure);
            }
        };

        // For each edit Android runs every onTextChanged before any afterTextChanged, so
        // DecimalInputWatcher corrects the text before the range check reads it, whatever order
        // these are added in.
        etMileBegin.addTextChangedListener(textWatcher);
        etMileBegin.addTextChangedListener(new DecimalInputWatcher(etMileBegin));
        etMileEnd.addTextChangedListener(textWatcher);
        etMileEnd.addTextChangedListener(new DecimalInputWatcher(etMileEnd));

        // Focusing either field clears the preset highlight; the old value is not restored when
        // focus leaves.
        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> clearOnFocus(valueHolder, adapter, v, hasFocus);
        etMileBegin.setOnFocusChangeListener(onFocusChangeListener);
        etMileEnd.setOnFocusChangeListener(onFocusChangeListener);

        // Prefills a custom pair: "2,6" fills 2 and 6, while "3,0" fills only 3, since 0 marks an
        // open end. These setText calls run the watchers attached above, so the button state
        // follows the prefilled text. A label with a comma must carry text after it, because split
        // drops a trailing empty part and index 1 would be missing.
        if (statusLabel.contains(",")){
            String[] mile_range = statusLabel.split(",");
            etMileBegin.setText(mile_range[0]);
            if (!mile_range[1].equals("0")){
                etMileEnd.setText(mile_range[1]);
            }
        } else {
            // Without a custom pair sure starts disabled; the earlier setOnClickListener had made
            // it clickable.
            tvSure.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_gray_back));
            tvSure.setClickable(false);
        }

        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        GridView gv = (GridView) view.findViewById(R.id.gv_pop);
        gv.setAdapter(adapter);

        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reports the index, not the text; only sure reports the typed range.
                listener.chose("" + position);
                pop.dismiss();
            }
        });

        return pop;
    }

    /**
     * Turns the two fields into "begin,end", using 0 for a missing side. Both blank, or end blank
     * with begin zero, give "0"; end blank alone gives "begin,0"; begin blank gives "0,end".
     * Examples: 2 and blank give "2,0", blank and 5 give "0,5", and 1 and 4 give "1,4". Raw field
     * text is used, matching the format showMileagePopup parses back when it prefills.
     */
    private static void submitRange(EditText etMileBegin, EditText etMileEnd, OnChoseListener listener, PopupWindow pop, View v) {
        boolean b1 = Util.checkNULL(etMileBegin.getText().toString());
        boolean b2 = Util.checkNULL(etMileEnd.getText().toString());
        String str;
        if ((b1 && b2) || (b2 && formatNumberOrZero(etMileBegin).equals("0"))){
            str = "0";
        } else if (StringUtil.isEmpty(etMileEnd.getText().toString())) {
            str = etMileBegin.getText().toString() + ",0";
        } else if (StringUtil.isEmpty(etMileBegin.getText().toString())){
            str = "0," + etMileEnd.getText().toString();
        } else {
            str = etMileBegin.getText().toString() + "," + etMileEnd.getText().toString();
        }
        listener.chose(str);
        pop.dismiss();
    }

/**
 * Car-age picker with six preset radio buttons and a typed min/max pair. Presets report
 * yearRangeForIndex strings with isCustom false. Save reports buildYearRange of the fields with
 * isCustom true, unless both fields are blank or the order is reversed. When isEdit is true, the
 * current value y prefills the fields instead of checking a preset.
 */
public static PopupWindow showYearPopup(Context context, final YearSelectCallback callback,
                                        String y, boolean isEdit, int yearIndx){
    View view=LayoutInflater.from(context).inflate(R.layout.pop_years_layout,null);
    final PopupWindow pop=new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,true);
    view.setFocusable(true);
    view.setFocusableInTouchMode(true);
    pop.setOutsideTouchable(true);
    pop.setBackgroundDrawable(new BitmapDrawable());
    TextView tvSure=(TextView)view.findViewById(R.id.save);
    EditText et1=(EditText) view.findViewById(R.id.ev_year1);
    EditText et2=(EditText) view.findViewById(R.id.ev_year2);

    // One array for wiring: indices 0 to 5 are the presets, 6 is save, and 7 and 8 are the fields.
    // The loop below relies on these positions.
    View[] radios={(RadioButton)view.findViewById(R.id.rb_year1),
            (RadioButton)view.findViewById(R.id.rb_year2),
            (RadioButton)view.findViewById(R.id.rb_year3),
            (RadioButton)view.findViewById(R.id.rb_year4),
            (RadioButton)view.findViewById(R.id.rb_year5),
            (RadioButton)view.findViewById(R.id.rb_year6),tvSure,et1,et2};
    for (int i = 0; i < radios.length; i++) {
        // The fields get only the watcher that enables save while either has text; they take no
        // click listener.
        if (i==7||i==8){
            EditText et = (EditText) radios[i];
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Save is enabled while either field has text; buildYearRange still checks the
                    // order when it is tapped.
                    if (Util.isEmpty(et2.getText().toString()) &&
                            Util.isEmpty(et1.getText().toString())) {
                        UIUtil.disableButton(tvSure);
                    } else {
                        UIUtil.enableButton(tvSure);
                    }
                }
            });
            continue;
        }
        // Checks the preset whose range equals y. The i<6 guard keeps save at index 6 out:
        // yearRangeForIndex(7) returns "0", so y "0" would otherwise cast save to RadioButton and
        // throw ClassCastException.
        if (Util.isNotEmpty(y) && y.equals(yearRangeForIndex(i + 1)) && !isEdit&&i<6){
            ((RadioButton) radios[i]).setChecked(true);
        }
        // Shared by the six presets and save; the switch picks the action by view id.
        radios[i].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rb_year1:
                        callback.onYearSelected(yearRangeForIndex(1),false);
                        break;
                    case R.id.rb_year2:
                        callback.onYearSelected(yearRangeForIndex(2),false);
                        break;
                    case R.id.rb_year3:
                        callback.onYearSelected(yearRangeForIndex(3),false);
                        break;
                    case R.id.rb_year4:
                        callback.onYearSelected(yearRangeForIndex(4),false);
                        break;
                    case R.id.rb_year5:
                        callback.onYearSelected(yearRangeForIndex(5),false);
                        break;
                    case R.id.rb_year6:
                        callback.onYearSelected(yearRangeForIndex(6),false);
                        break;
                    // Taps with both fields blank are ignored, and a reversed range keeps the
                    // window open with a toast, because both paths return before dismiss.
                    case R.id.save:
                        if (Util.isEmpty(et1.getText().toString()) &&
                                Util.isEmpty(et2.getText().toString())) {
                            return;
                        }
                        // buildYearRange runs again for the report; for a valid pair it has no
                        // side effects, so both calls agree.
                        if ("-1".equals(buildYearRange(et1,et2))){
                            UIUtil.toastShort(context, "请从低到高输入年限");
                            return;
                        }
                        callback.onYearSelected(buildYearRange(et1,et2),true);
                        break;
                }
                pop.dismiss();
            }
        });
    }
    // Example: y "1-3" fills both fields, "5" fills only min, and "0" fills nothing; y must be
    // non-null here. The watchers are already attached, so prefilled text enables save.
    if (isEdit){
        if (y.contains("-")){
            String[] mileStr=y.split("-");
            et1.setText(mileStr[0]);
            et2.setText(mileStr[1]);
        }else if (!y.equals("0")){
            et1.setText(y);
        }
    }
    return pop;
}

    /**
     * Joins the fields as "min-max", returning "0" for no constraint. It returns "-1" when max is
     * below min and also gives both fields an error background. Examples: 1 and 3 give "1-3", 5
     * and 2 give "-1", 0 and 0 give "0", and 0 alone gives "0". A single min or max yields a
     * string built from that one value.
     */
    public static String buildYearRange(EditText et1, EditText et2) {
        String min = et1.getText().toString();
        String max = et2.getText().toString();

        if (Util.isEmpty(min) && Util.isNotEmpty(max)) {
            String result = "" + max;
            return result.equals("0-0") ? "0" : result;
        } else if (Util.isNotEmpty(min) && Util.isEmpty(max)) {
            if (Util.getFloatValue(min) == 0) {
                return "0";
            }
            return "" + min;
        } else if (Util.isNotEmpty(min) && Util.isNotEmpty(max)) {
            if (Util.getFloatValue(max) < Util.getFloatValue(min)) {
                et1.setBackgroundResource(R.drawable.et_error_shape);
                et2.setBackgroundResource(R.drawable.et_error_shape);
                return "-1";
            }
            min = min + "-" + max;
            return min.equals("0-0") ? "0" : min;
        }
        return "0";
    }

    /**
     * Maps preset positions 1 to 6 to the range strings that both the radio check and the report
     * use, so the two agree. Example: 4 gives "3-5". Index 1 and any index outside 1..6 both give
     * "0".
     */
    private static String yearRangeForIndex(int indx){
        if (indx==1)return "0";
        if (indx==2)return "0-1";
        if (indx==3)return "1-3";
        if (indx==4)return "3-5";
        if (indx==5)return "5-8";
        if (indx==6)return "8";
        return "0";
    }

    /**
     * Two-option chooser: item1 reports "0" and item2 reports "1", each dismissing before the
     * listener runs. A non-blank rewardCoin marks the second option as current; otherwise the
     * layout's own marking stays.
     */
    public static PopupWindow showRewardCoinPopup(Context context, String rewardCoin, final OnChoseListener listener){
        View view = LayoutInflater.from(context).inflate(R.layout.pop_reward_coin_layout,null);
        PopupWindow pop=new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.item1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                listener.chose("0");
            }
        });
        view.findViewById(R.id.item2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                listener.chose("1");
            }
        });
        if (!Util.checkNULL(rewardCoin)){
            TextView tv1=view.findViewById(R.id.name1);
            TextView tv2=view.findViewById(R.id.name2);
            tv1.setTextColor(context.getResources().getColor(R.color.gray333333));
            tv2.setTextColor(context.getResources().getColor(R.color.blue_2a8cff));
            view.findViewById(R.id.check1).setVisibility(View.GONE);
            view.findViewById(R.id.check2).setVisibility(View.VISIBLE);
        }
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        return pop;
    }

    /** 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public static void showPopupWithAlpha(final Activity mActivity, PopupWindow mPopupWindow, View parent, int gravity, float bgAlpha) {
        // A null activity returns early, so the popup is not shown at all.
        if (mActivity == null) {
            return;
        }
        // Dims the activity before showing; the dismiss listener set after showing restores alpha
        // to 1.0. PopupWindow keeps a single dismiss listener, so this replaces any listener the
        // caller set earlier, and a listener set later would drop the restore.
        UIUtil.setBackgroundAlpha(mActivity, bgAlpha);
        mPopupWindow.showAtLocation(parent,gravity, 0, 0);
        mPopupWindow.setOnDismissListener(() -> resetBackgroundAlpha(mActivity));
    }

    /**
     * 恢复窗口背景透明度
     */
    private static void resetBackgroundAlpha(Activity mActivity) {
        UIUtil.setBackgroundAlpha(mActivity, 1.0f);
    }

    /**
     * Acts only when focus is gained: the holder is cleared and the adapter binds again, so no
     * preset stays highlighted while a custom range is typed.
     */
    private static void clearOnFocus(ValueHolder valueHolder, CommonAdapter adapter, View v, boolean hasFocus) {
        if (hasFocus) {
            valueHolder.value = "";
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Grey and unclickable when canClick is false, blue and clickable otherwise.
     */
    private static void updateButtonState(Context context, boolean canClick, TextView tvErrorHint, TextView btn){
        if (!canClick) {
            btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_gray_back));
            btn.setClickable(false);
        } else {
            btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_blue_back));
            btn.setClickable(true);
        }
    }

    /**
     * Single-result callback. The meaning of the string depends on the popup: item text, a cell
     * position, an encoded code list, or a range such as "2,0".
     */
    @FunctionalInterface
    public interface OnChoseListener{
        public void chose(String str);
    }
    /**
     * isCustom is true only for ranges typed into the fields.
     */
    @FunctionalInterface
    public interface YearSelectCallback{
        void onYearSelected(String y, boolean isCustom);
    }

    /**
     * Receives the chosen PeerTag ids in list order, never including the "-1" sentinel.
     */
    public interface TagSelectCallback{
        void onTagsSelected(ArrayList<String> tags);
    }

    /**
     * Receives the popup's whole copied list; the choice is in each item's selected flag.
     */
    public interface ManageTypeCallback{
        void onManageTypesSelected(List<ManageType> selectedTypes);
    }
    /**
     * Mutable box for the current selection. Lambdas and anonymous classes can capture only
     * effectively final locals, so binding code, click handlers and rebuilt adapters share and
     * update the value through one holder.
     */
    public static class ValueHolder{
        public String value;
    }
}

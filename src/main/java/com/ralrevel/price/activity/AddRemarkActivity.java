/*
 * Edits the remark attached to one price report. The remark has per-category option grids, each
 * with a short comment, two self-estimated prices, a transfer count picked from a popup, and a
 * free-text note capped by a 256-character counter. onCreate must read the intent through
 * initTitleBar before bindViews runs, because binding uses makePriceInfo and, when FLAG is false,
 * baseInfo. The grid adapters edit remarkItems in place, and saveComments copies row comments into
 * the same list. The release button then closes, deletes the stored remark or posts the whole
 * state, and a successful request posts a CommentChangeEvent on EventBus before finishing.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.adapter.RemarkAdapter;
import com.ralrevel.price.base.BottomActivity;
import com.ralrevel.price.component.NoScrollGridView;
import com.ralrevel.price.component.NoScrollListView;
import com.ralrevel.price.data.CarCommentBaseInfo;
import com.ralrevel.price.data.RemarkItem;
import com.ralrevel.price.data.price.MakePriceInfo;
import com.ralrevel.price.event.CommentChangeEvent;
import com.ralrevel.price.help.PopupHelper3;
import com.ralrevel.price.util.CarConfigureUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.ToastUtil2;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收车备注
 *
 */
public class AddRemarkActivity extends BottomActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Message codes the price watchers attach to handler messages; the handler uses them to pick
     * which field to trim.
     */
    public static final int MSG_SOLD_PRICE = 1;//心理零售价的handler msg
    public static final int MSG_DEALER_PRICE = 2;//心理收购价的handler msg
    public Activity activity;
    /**
     * One entry per category row. The same list objects back the grid adapters, are edited in
     * place by option clicks and saveComments, and are serialized for submission and for the
     * unchanged check.
     */
    public List<RemarkItem> remarkItems; // 收车备注grid集合
    public NoScrollListView contentList;
    /**
     * True when the intent carried FLAG. It picks between the PARAM list and a stored
     * CarCommentBaseInfo, and later chooses between the finish-if-unchanged and delete-if-empty
     * paths.
     */
    public boolean fromParam;
    /**
     * Snapshot of the item list as loaded, compared with the serialized current list in
     * isUnchanged.
     */
    private String originalItemsJson;
    private EditText dealerPriceEdit, soldPriceEdit, commentEdit;
    private TextView transferTimesView;
    private MakePriceInfo makePriceInfo;
    private CarCommentBaseInfo baseInfo;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages still queued when the screen is closing are dropped.
            if (activity.isFinishing()) {
                return;
            }
            String text = null;
            switch (msg.what) {
                case MSG_SOLD_PRICE://心理零售价
                    text = (String) msg.obj;
                    if (soldPriceEdit != null) {
                        soldPriceEdit.setText(text.substring(0, text.length() - 1));
                        // The old length minus one equals the new text length, so the cursor lands
                        // at the end.
                        soldPriceEdit.setSelection(text.length() - 1);
                    }
                    break;
                case MSG_DEALER_PRICE://心理收购价
                    text = (String) msg.obj;
                    if (dealerPriceEdit != null) {
                        dealerPriceEdit.setText(text.substring(0, text.length() - 1));
                        dealerPriceEdit.setSelection(text.length() - 1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiity_dealer_remark);
        activity = this;
        setupTitle();
        initTitleBar();
        bindViews();
    }


    private void setupTitle() {
        titleBar.setTitle("收车备注");
    }

    /**
     * Only reads the intent. When the intent is null every field stays null and bindViews will
     * fail.
     */
    public void initTitleBar() {
        Intent intent = getIntent();

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<RemarkItem>>() {
        }.getType();
        if (intent != null) {

            fromParam = intent.getBooleanExtra("FLAG", false);
            if (fromParam) {
                // FLAG path: items come from the PARAM JSON, and the snapshot is made by
                // re-serializing them, so isUnchanged compares two outputs of the same serializer.
                remarkItems = gson.fromJson(intent.getStringExtra("PARAM"), type);
                originalItemsJson = JsonUtils.listToJson(remarkItems);
                makePriceInfo = (MakePriceInfo) intent.getSerializableExtra("MkpInfo");
            } else {
                // Stored path: baseInfo must be present. Its raw items JSON is both the snapshot
                // and the source of the list, and bindViews later restores the prices, transfer
                // count and note from it.
                baseInfo = (CarCommentBaseInfo) intent.getSerializableExtra("CarCommentBaseInfo");
                originalItemsJson = baseInfo.getItems_json();
                remarkItems = gson.fromJson(baseInfo.getItems_json(), type);
                makePriceInfo = (MakePriceInfo) intent.getSerializableExtra("MkpInfo");
            }
        }
    }

    @Override
    public void initView() {

    }


    public void bindViews() {
        TextView tv_model_name = findViewById(R.id.tv_model_name);
        tv_model_name.setText(makePriceInfo.getModelInfo().getName());
        TextView tv_mile = findViewById(R.id.tv_company);
        tv_mile.setText(makePriceInfo.getCity_name());
        // The registration date is shown as year-month with the month padded to two digits; for
        // example, year 2018 and month "3" give "2018-03".
        String scd = makePriceInfo.getReg_year() + "-";
        if (makePriceInfo.getReg_month().length() < 2) {
            scd += "0" + makePriceInfo.getReg_month();
        } else {
            scd += makePriceInfo.getReg_month();
        }
        findViewById(R.id.tv_release_pic).setOnClickListener(this);
        TextView tv_date = findViewById(com.peldevia.amoycar.R.id.tv_date);
        tv_date.setText(scd);
        TextView tv_selectType = findViewById(R.id.tv_selectType);
        tv_selectType.setText(makePriceInfo.getMile() + "万公里");

        TextView tv_paifang = findViewById(R.id.tv_paifang);
        tv_paifang.setText(makePriceInfo.getModelInfo().getDischarge_standard());
        //上市时间
        if (!Util.isEmpty(makePriceInfo.getMake_date())) {
            TextView tv_publicTime = findViewById(R.id.tv_publicTime);
            tv_publicTime.setText(Util.formatDate(Util.parseDate(makePriceInfo.getMake_date()), "yyyy-MM"));
        } else {
            TextView tv_publicTime = findViewById(R.id.tv_publicTime);
            tv_publicTime.setText("暂无数据");
        }
        TextView tv_dealer = findViewById(R.id.tv_dealer);
        tv_dealer.setText(Util.formatPrice(makePriceInfo.getC2b_price()) + "万");
        TextView tv_sold = findViewById(R.id.tv_sold);
        tv_sold.setText(Util.formatPrice(makePriceInfo.getB2c_price()) + "万");
        findViewById(R.id.rL_ransfer_times).setOnClickListener(this);
        commentEdit = findViewById(R.id.ed_more);
        transferTimesView = findViewById(R.id.tv_ransfer_times);
        if (!Util.isEmpty(makePriceInfo.getColor())) {
            TextView tv_color = findViewById(R.id.tv_color);
            tv_color.setText(makePriceInfo.getColor());
        } else {
            TextView tv_color = findViewById(R.id.tv_color);
            tv_color.setText("暂无数据");
        }
        contentList = findViewById(R.id.content_body);
        // Each list row is one category: a title, an option grid, and a comment box sized together
        // with a line view.
        ListViewAdapter adapter = new ListViewAdapter(activity, remarkItems, R.layout.remark_item).setConverter(new ItemConverter() {
            @Override
            public void convert(ViewHelper helper, Object item) {
                bindRemark(helper, (RemarkItem) item);
            }

            public void bindRemark(ViewHelper helper, final RemarkItem item) {
                helper.setText(R.id.tv_title, item.getCategory_name());
                final NoScrollGridView gvItem = (NoScrollGridView) helper.findView(R.id.gv_item);
                // The grid adapter receives the category's own option list, so the checks set
                // below change remarkItems directly.
                final RemarkAdapter mAdapter = new RemarkAdapter(activity, fromParam, item.getItems());
                gvItem.setAdapter(mAdapter);
                gvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (item.getItems().get(position).is_checked()) {//选中时设置变成未选中
                            item.getItems().get(position).setIs_checked(false);
                            mAdapter.setItems(item.getItems());
                        } else {
                            item.getItems().get(position).setIs_checked(true);
                            if (position == 0) {//点击第一项时，设置其他item都未选中
                                for (int j = 1; j < item.getItems().size(); j++) {
                                    item.getItems().get(j).setIs_checked(false);
                                }
                            } else {
                                if (item.getItems().get(0).is_checked()) {
                                    item.getItems().get(0).setIs_checked(false);
                                }
                            }
                            mAdapter.setItems(item.getItems());
                        }
                    }
                });
                final TextView et_item = (TextView) helper.findView(R.id.ed_item);
                et_item.setHint(MessageFormat.format("添加更多{0}信息（20字内）", item.getCategory_name()));
                final LinearLayout view = (LinearLayout) helper.findView(com.ralrevel.commonepc.R.id.line);
                final ViewGroup.LayoutParams lparmas = view.getLayoutParams();
                final RelativeLayout rl_parent = (RelativeLayout) helper.findView(R.id.rl_parent);
                // After the first layout pass, copies the row height onto the line view so it
                // spans the whole row. The listener removes itself, so it runs only once.
                rl_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = rl_parent.getHeight();
                        rl_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        lparmas.height = height;
                        view.setLayoutParams(lparmas);
                    }
                });
                final EditText editText = (EditText) helper.findView(R.id.ed_item);
                editText.setText(item.getComments());
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returns true only for Enter key events, marking them handled; actions
                        // without a key event fall through to default handling.
                        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                    }
                });
                // When the comment wraps onto a new line or back, the row height changes, so a
                // one-shot layout listener is registered again to resync the line view's height.
                editText.addTextChangedListener(new LineCountWatcher(editText) {
                    @Override
                    void onLineCountChanged() {
                        rl_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int height = rl_parent.getHeight();
                                rl_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                lparmas.height = height;
                                view.setLayoutParams(lparmas);
                            }
                        });
                    }
                });
            }
        });
        contentList.setAdapter(adapter);
        dealerPriceEdit = findViewById(R.id.ed_psychological_dealer_price);
        //textwatcher 属性设置EditText改变监听
        dealerPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and a lone "0" are left alone, so the user can still type "0." next.
                if (TextUtils.isEmpty(s.toString()) || s.toString().equals("0")) {//当输入框为空或为0时，输入内容不做处理
                    return;
                }
                // A leading dot is rewritten as "0." with the cursor placed after it.
                if (s.charAt(0) == '.') {
                    dealerPriceEdit.setText("0.");
                    dealerPriceEdit.setSelection(2);
                    return;
                }
                // Accepts "0." with up to two decimals, or an integer from 1 to 9999 with up to
                // two decimals. For example, "0.5" and "9999.99" pass, while "01", "12345" and
                // "1.234" fail and are sent to the handler for trimming.
                String formatString = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$";
                Pattern pat = Pattern.compile(formatString);
                Matcher mat = pat.matcher(s.toString());
                if (!mat.matches()) {
                    Message msg = handler.obtainMessage(MSG_DEALER_PRICE, s.toString());
                    msg.sendToTarget();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Same rules as the purchase price field, but rejected text is tagged MSG_SOLD_PRICE so
        // the handler trims this field.
        soldPriceEdit = findViewById(R.id.ed_psychological_sold_price);
        soldPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString()) || s.toString().equals("0")) {//当输入框为空或为0时，输入内容不做处理
                    return;
                }

                if (s.charAt(0) == '.') {
                    soldPriceEdit.setText("0.");
                    soldPriceEdit.setSelection(2);
                    return;
                }
                String formatString = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$";
                Pattern pat = Pattern.compile(formatString);
                Matcher mat = pat.matcher(s.toString());
                if (!mat.matches()) {
                    Message msg = handler.obtainMessage(MSG_SOLD_PRICE, s.toString());
                    msg.sendToTarget();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        // Restores a stored remark. These setText calls run before the note's counter watcher is
        // attached, which is why the counter's first value is computed separately below. The price
        // fields already have their watchers, so stored values that fail the pattern are trimmed.
        if (!fromParam) {//持久化的备注信息
            if (Util.isNotEmpty(baseInfo.getComments())) {
                commentEdit.setText(baseInfo.getComments());
            }
            if (Util.isNotEmpty(baseInfo.getMy_c2b_price())) {
                dealerPriceEdit.setText(baseInfo.getMy_c2b_price());
            }
            if (Util.isNotEmpty(baseInfo.getMy_b2c_price())) {
                soldPriceEdit.setText(baseInfo.getMy_b2c_price());
            }
            if (Util.isNotEmpty(baseInfo.getTransfer_times())) {
                // Stored code "11" stands for more than ten transfers; submitRemark maps the label
                // back to "11".
                transferTimesView.setText(baseInfo.getTransfer_times().equals("11") ? "10次以上" : baseInfo.getTransfer_times() + "次");
            }
        }

        commentEdit.setOnTouchListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows 256 minus the typed length. The coloured span starts at index
                // 5, right after the five-character prefix, and covers the digits. For example, 10
                // typed characters give "还可以添加246个字", with the span over indices 5 to 8.
                Spannable spannable = new SpannableString(MessageFormat.format("还可以添加{0}个字",
                        String.valueOf(256 - s.length())));
                spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue_009eff)), 5, 5 + String.valueOf(256 - s.length()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.tv_tip6)).setText(spannable);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Initial counter: a fresh remark starts at 256, and a stored one at 256 minus its
        // restored note length, which getCommentLength gives as 0 when the note is absent.
        if (fromParam) {
            Spannable spannable = new SpannableString(MessageFormat.format("还可以添加{0}个字",
                    String.valueOf(256)));
            spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue_009eff)), 5, 5 + String.valueOf(256).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.tv_tip6)).setText(spannable);
        } else {
            Spannable spannable = new SpannableString(MessageFormat.format("还可以添加{0}个字",
                    String.valueOf(256 - getCommentLength(baseInfo.getComments()))));
            spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue_009eff)), 5, 5 + String.valueOf(256 - getCommentLength(baseInfo.getComments())).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.tv_tip6)).setText(spannable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rL_ransfer_times:
                hideKeyboard();
                TextView tv_price = findViewById(R.id.tv_ransfer_times);
                // The popup starts from the count currently shown and writes the selection back
                // into the same TextView.
                PopupWindow popupWindow = PopupHelper3.showPriceListPopup(context, "过户次数", tv_price.getText().toString(), CarConfigureUtil.buyTimes, value -> setTextValue(tv_price, value));
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_release_pic:
                // Row comments are copied into remarkItems only after the prices pass, and before
                // the empty and unchanged checks, so those checks see the typed comments.
                if (validatePrices()) {
                    saveComments();
                    // Three outcomes: an untouched FLAG remark closes without a request, a stored
                    // remark cleared of everything is deleted on the server, and anything else is
                    // posted.
                    if (fromParam && isUnchanged()) {
                        finish();
                    } else if (!fromParam && isRemarkEmpty()) {
                        deleteRemark();
                    } else {
                        submitRemark();
                    }
                }
                break;
        }
    }

    private static void setTextValue(TextView et, String value) {
        et.setText(value);
    }

    /**
     * Hides the soft keyboard using the note box's window token, so it is gone before the popup
     * shows.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    /**
     * Only non-empty fields are sent, while report_id and items_json are always sent. The transfer
     * label is turned back into its number: "10次以上" becomes "11", and "3次" becomes "3".
     */
    public void submitRemark() {
        Map<String, String> params = new HashMap<>();
        params.put("report_id", makePriceInfo.getLog_id());

        if (Util.isNotEmpty(dealerPriceEdit.getText().toString())) {
            params.put("my_c2b_price", dealerPriceEdit.getText().toString());
        }

        if (Util.isNotEmpty(soldPriceEdit.getText().toString())) {
            params.put("my_b2c_price", soldPriceEdit.getText().toString());
        }
        if (Util.isNotEmpty(transferTimesView.getText().toString())) {
            String tranferTime = transferTimesView.getText().toString().trim();
            params.put("transfer_times", "10次以上".equals(tranferTime) ? "11" : tranferTime.replace("次", ""));
        }
        if (Util.isNotEmpty(commentEdit.getText().toString())) {
            params.put("comments", commentEdit.getText().toString());
        }
        params.put("items_json", JsonUtils.listToJson(remarkItems));
        progressDialog.show();
        HttpUtil.post("/demo/remark", params, new ResultCallBack() {
            @Override
            public void onSuccess(String code, String str) {
                progressDialog.dismiss();
                BaseModel result = new BaseModel(str);
                // On success, listeners are told through CommentChangeEvent and the screen closes;
                // otherwise the server message is toasted and the screen stays open.
                if (result.status) {
                    EventBus.getDefault().post(new CommentChangeEvent());
                    finish();
                } else {
                    UIUtil.toastShort(activity, result.msg);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg, Throwable t, ProxyInfo proxyInfo) {
                progressDialog.dismiss();
                Log.e("errorMsg", errorMsg);
                UIUtil.toastShort(activity, "网络操作失败");
            }
        });
    }

    /**
     * Removes the stored remark identified by the report's log id; replies are handled as in
     * submitRemark.
     */
    public void deleteRemark() {
        Map<String, String> params = new HashMap<>();
        params.put("report_id", makePriceInfo.getLog_id());
        progressDialog.show();
        HttpUtil.get("/demo/remark/delete", params, new ResultCallBack() {
            @Override
            public void onSuccess(String code, String str) {
                progressDialog.dismiss();
                BaseModel result = new BaseModel(str);
                if (result.status) {
                    EventBus.getDefault().post(new CommentChangeEvent());
                    finish();
                } else {
                    UIUtil.toastShort(activity, result.msg);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg, Throwable t, ProxyInfo proxyInfo) {
                progressDialog.dismiss();
                UIUtil.toastShort(activity, "网络操作失败");
            }
        });
    }

    public boolean validatePrices() {
        // Matches "0", "0.", "0.0", "0.00" and so on; empty fields pass every check here.
        if (dealerPriceEdit.getText().toString().trim().matches("0(\\.0*)?")) {
            ToastUtil2.show(activity, "心理收购价不能为0");
            UIUtil.shake(dealerPriceEdit);
            return false;
        }
        if (dealerPriceEdit.getText().toString().trim().equals("0.")) {
            ToastUtil2.show(activity, "心理收购价不能为0");
            UIUtil.shake(dealerPriceEdit);
            return false;
        }
        if (soldPriceEdit.getText().toString().trim().matches("0(\\.0*)?")) {
            ToastUtil2.show(activity, "心理零售价不能为0");
            UIUtil.shake(soldPriceEdit);
            return false;
        }
        if (soldPriceEdit.getText().toString().trim().equals("0.")) {
            ToastUtil2.show(activity, "心理零售价不能为0");
            UIUtil.shake(soldPriceEdit);
            return false;
        }
        // Runs only when both prices are filled, and equal prices pass. For example, a purchase
        // price of 12.5 with a retail price of 12 is rejected, with no shake.
        if (Util.isNotEmpty(soldPriceEdit.getText().toString()) && Util.isNotEmpty(dealerPriceEdit.getText().toString()) && Float.parseFloat(soldPriceEdit.getText().toString()) < Float.parseFloat(dealerPriceEdit.getText().toString())) {
            ToastUtil2.show(activity, "零售价必须大于收购价");
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the note box has content to scroll, the parent is asked not to intercept, so the
        // drag scrolls the text; the request is withdrawn on ACTION_UP. Returning false lets the
        // EditText handle the touch itself.
        if (v.getId() == R.id.ed_more) {
            if (canScroll(commentEdit)) {
                commentEdit.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    commentEdit.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    @Override
    public void refreshData() {

    }

    /**
     * Null or empty text counts as 0.
     */
    public int getCommentLength(String str) {
        if (Util.isEmpty(str)) {
            return 0;
        }
        return str.length();
    }

    private boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        // The range is the laid-out text height minus the visible inner height. For example, text
        // 600, view 300 and paddings of 20 and 20 give 600 - 260 = 340, and scrolling is possible
        // at scrollY 0 because 0 < 339. A range of 0 or below yields false at scrollY 0.
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight()
                - editText.getCompoundPaddingTop()
                - editText.getCompoundPaddingBottom());
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1);
    }


    private void saveComments() {
        // Row i's view is matched to item i through getChildAt; items without a row view keep
        // their previous comment.
        for (int i = 0; i < remarkItems.size(); i++) {
            View childAt = contentList.getChildAt(i);
            if (childAt != null) {
                EditText editText = childAt.findViewById(R.id.ed_item);
                remarkItems.get(i).setComments(editText.getText().toString());
            }
        }
    }

    /**
     * Used only on the FLAG path. Returns true when every input is empty and the serialized items
     * equal the snapshot, meaning no option or row comment changed.
     */
    public boolean isUnchanged() {
        return Util.isEmpty(dealerPriceEdit.getText().toString())
                && Util.isEmpty(soldPriceEdit.getText().toString())
                && Util.isEmpty(transferTimesView.getText().toString())
                && originalItemsJson.equals(JsonUtils.listToJson(remarkItems))
                && Util.isEmpty(commentEdit.getText().toString());
    }

    /**
     * True when no price, transfer count or free-text comment is set and no category has a
     * comment or a checked option.
     */
    public boolean isRemarkEmpty() {
        // The inputs are checked first; only then is each category scanned, and the first row
        // comment or checked option makes the remark non-empty.
        if (Util.isEmpty(dealerPriceEdit.getText().toString()) && Util.isEmpty(soldPriceEdit.getText().toString()) && Util.isEmpty(transferTimesView.getText().toString()) && Util.isEmpty(commentEdit.getText().toString())) {
            for (RemarkItem item : remarkItems) {
                if (Util.isNotEmpty(item.getComments())) {
                    return false;
                } else {
                    for (RemarkItem.Items items : item.getItems()) {
                        if (items.is_checked()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports changes in the EditText's line count. The count is recorded before each edit and
     * compared during it, and onLineCountChanged is called only when the two differ.
     */
    abstract class LineCountWatcher implements TextWatcher {

        public EditText editText;
        int lastLineCount;

        public LineCountWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLineCount = editText.getLineCount();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int currentLineCount = editText.getLineCount();
            if (currentLineCount != lastLineCount) {
                lastLineCount = currentLineCount;
                onLineCountChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * Called from inside onTextChanged, right after the stored count is updated.
         */
        abstract void onLineCountChanged();

    }
}

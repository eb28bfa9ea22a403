/*
 * Lets the user choose one of five report reasons for a car and posts that choice to the server.
 * initViews sizes each radio button's selector icon and installs a group listener that turns the
 * checked button into a reason id held in contentId. initData reads the car id from the launching
 * intent. On submit, the click handler rejects an empty selection and then posts car_id and
 * content_id. A successful response returns RESULT_OK to the caller and closes the screen;
 * otherwise the server's message or a network toast is shown.
 */
package com.ralrevel.price.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrevel.price.R;
import com.ralrevel.price.util.UIUtil;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.viewlibrary.Activity.BaseActivity;

import java.util.HashMap;

public class ReportCarActivity extends BaseActivity {

    @BindView(R.id.rb_item1)
    RadioButton mRbItem1;
    @BindView(R.id.rb_item2)
    RadioButton mRbItem2;
    @BindView(R.id.rb_item3)
    RadioButton mRbItem3;
    @BindView(R.id.rb_item4)
    RadioButton mRbItem4;
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.tv_submit)
    TextView mTvSubmit;
    /**
     * Reason id "1" to "5" taken from the checked radio button; it stays null until a button is
     * checked, and the submit check treats that as no choice.
     */
    private String contentId;
    @BindView(R.id.rb_item5)
    RadioButton mRbItem5;
    /**
     * Car id from the launching intent's car_id extra, sent unchanged with the report.
     */
    private String carId;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("举报该车源");
        // Each button gets its own drawable from the selector. setBounds is needed because
        // setCompoundDrawables uses the drawable's current bounds, so without it the icon would
        // have zero size; here the bounds are 20dp square converted to pixels.
        Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.selector_report_car_cb);
        drawable1.setBounds(0, 0, UIUtil.dp2pxInt(this, 20), UIUtil.dp2pxInt(this, 20));
        mRbItem1.setCompoundDrawables(drawable1, null, null, null);

        Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.selector_report_car_cb);
        drawable2.setBounds(0, 0, UIUtil.dp2pxInt(this, 20), UIUtil.dp2pxInt(this, 20));
        mRbItem2.setCompoundDrawables(drawable2, null, null, null);

        Drawable drawable3 = ContextCompat.getDrawable(context, R.drawable.selector_report_car_cb);
        drawable3.setBounds(0, 0, UIUtil.dp2pxInt(this, 20), UIUtil.dp2pxInt(this, 20));
        mRbItem3.setCompoundDrawables(drawable3, null, null, null);

        Drawable drawable4 = ContextCompat.getDrawable(context, R.drawable.selector_report_car_cb);
        drawable4.setBounds(0, 0, UIUtil.dp2pxInt(this, 20), UIUtil.dp2pxInt(this, 20));
        mRbItem4.setCompoundDrawables(drawable4, null, null, null);

        Drawable drawable5 = ContextCompat.getDrawable(context, R.drawable.selector_report_car_cb);
        drawable5.setBounds(0, 0, UIUtil.dp2pxInt(this, 20), UIUtil.dp2pxInt(this, 20));
        mRbItem5.setCompoundDrawables(drawable5, null, null, null);

        bindRadioGroupListener();
    }

    private void bindRadioGroupListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps the checked id to a reason string; for example, checking rb_item3 sets
                // contentId to "3". An id not listed leaves the previous value.
                switch (checkedId) {
                    case R.id.rb_item1:
                        contentId = "1";
                        break;
                    case R.id.rb_item2:
                        contentId = "2";
                        break;
                    case R.id.rb_item3:
                        contentId = "3";
                        break;
                    case R.id.rb_item4:
                        contentId = "4";
                        break;
                    case R.id.rb_item5:
                        contentId = "5";
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        carId = getIntent().getStringExtra("car_id");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_car;
    }

    @OnClick(R.id.tv_submit)
    public void onViewClicked() {
        // TextUtils.isEmpty treats both null and "" as empty, so nothing is sent before a reason
        // is chosen.
        if (TextUtils.isEmpty(contentId)) {
            ToastUtil2.show(context, "请选择举报原因");
            return;
        }
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("car_id", carId);
        map.put("content_id", contentId);//举报内容id
        // Both callback paths end the loading state that showLoading started just above.
        HttpUtil.post("demo/carStore/postAccuse", map, new ResultCallBack() {
            @Override
            public void onSuccess(String tag, String result) {
                // BaseModel parses the raw response: status decides success, and msg carries the
                // server's error text.
                BaseModel baseModel = new BaseModel(result);
                if (baseModel.status) {
                    // Tracking fires only for a successful report, before the loading indicator is
                    // dismissed.
                    EventTracker et = new EventTracker(context);
                    et.putParam("来源", "提交车源举报").track("车源举报页");
                }
                dismissLoading();
                if (baseModel.status) {
                    // RESULT_OK with an empty intent tells the launching screen that the report
                    // was accepted, just before this screen closes.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    showToast(baseModel.msg);
                }
            }

            @Override
            public void onFailure(int code, String description, Throwable exception, ProxyInfo proxyInfo) {
                // A transport failure shows a generic network-error toast and keeps the screen
                // open with its selection, so the user can submit again.
                ToastUtil2.show(context, "网络开小差了，请检查网络！");
                dismissLoading();
            }
        });
    }
}

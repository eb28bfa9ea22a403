/*
 * Shows the user's coin balance and routes taps to buying coins, the coin bill or the coin
 * agreement page. Each onStart starts a request whose response string is unwrapped to its data
 * part, parsed into wallet info, reduced to the coin value and shown in the coin text view unless
 * empty; onStop cancels it so no result lands on a stopped screen. A failure anywhere in the chain
 * shows a toast instead.
 */
package com.ralrevel.price.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrevel.kotlin.help.WalletService;
import com.ralrevel.kotlin.modules.pay.GoldRechargeActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.WalletNumInfo;
import com.ralrevel.price.util.TrackUtil;
import com.ralrevel.price.util.Util;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyCoinsActivity extends BaseActivity {
    @BindView(R.id.coin_number)
    TextView coinNumber;
    @BindView(R.id.protocol)
    TextView protocol;
    /**
     * Held only so onStop can cancel the request started by the matching onStart.
     */
    private Subscription coinSubscription;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_coins;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("我的金币");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on every start, so the balance is fetched again after returning from the
        // recharge or bill screens. Subscription happens on an io thread and only the final
        // callbacks are moved to the main thread, where the TextView may be touched.
        coinSubscription = WalletService.INSTANCE.buildDemoUserInfoRequest()
                .map(s -> extractData(s))
                .map(s -> parseWalletInfo(s))
                .map(walletNumInfo -> extractCoin(walletNumInfo))
                .filter(s -> isNotEmpty(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> showCoinNumber(s), e -> showLoadError(e));
    }

    @Override
    protected void onStop() {
        if (coinSubscription != null) {
            // Cancelling drops a pending response, so showCoinNumber and showLoadError do not run
            // while the activity is stopped.
            coinSubscription.unsubscribe();
        }
        super.onStop();
    }

    /**
     * The raw response is an envelope; only its data part goes on to JSON parsing.
     */
    private static String extractData(String dataString) {
        return new BaseModel(dataString).data;
    }

    private static WalletNumInfo parseWalletInfo(String s) {
        return JsonUtils.fromJson5(s, WalletNumInfo.class);
    }

    private static String extractCoin(WalletNumInfo walletNumInfo) {
        return walletNumInfo.getCoin();
    }

    /**
     * Returns a boxed Boolean because it serves as an RxJava filter predicate; an empty coin value
     * emits nothing, so the text keeps its previous content and no error is shown.
     */
    private static Boolean isNotEmpty(String s) {
        return !Util.isEmpty(s);
    }

    private void showCoinNumber(String s) {
        coinNumber.setText(s);
    }

    /**
     * The error itself is discarded; the user only sees a fixed toast.
     */
    private void showLoadError(Throwable e) {
        ToastUtil2.show(context, "获取金币金额失败");
    }

    /**
     * One handler for three views; the binding class forwards each clicked view here and the
     * switch chooses by its id.
     */
    @OnClick({R.id.bill, R.id.buy_coins, R.id.protocol})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_coins:
                TrackUtil.getInstance().trackEvent(context, "来源", "我的金币", "购买金币");
                startActivity(new Intent(context, GoldRechargeActivity.class).putExtra("showResult", true));
                break;
            case R.id.bill:
                startActivity(new Intent(context, CoinBillActivity.class));
                break;
            case R.id.protocol:
                // The agreement page address is the shared web base plus a fixed path, opened with
                // its own title.
                startActivity(new Intent(this, SimpleWebViewActivity.class).putExtra("url", DataLoader.WEB_URL + "/activity/gold_agreement.html").putExtra("title", "金币服务协议"));
                break;
            default:
                break;
        }
    }
}

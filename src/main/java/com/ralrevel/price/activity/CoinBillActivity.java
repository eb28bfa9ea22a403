/*
 * Lists the user's coin transactions page by page and shows the coin balance. refresh and loadMore
 * both post to the history endpoint with the shared page counter, and the parsed page replaces or
 * extends the list. initData first shows the balance last saved under "coin" in SharedUtil, then
 * fetches the live value and saves it when it differs.
 */
package com.ralrevel.price.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrevel.price.R;
import com.ralrevel.price.data.CoinBillInfo;
import com.ralrevel.price.util.SharedUtil;
import com.ralrevel.price.util.Util;
import com.google.gson.reflect.TypeToken;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.Activity.BaseActivity;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CoinBillActivity extends BaseActivity {

    @BindView(R.id.coin_number)
    TextView coinNumber;
    @BindView(R.id.mLayout)
    RefreshLayout mLayout;
    /**
     * Next page to request: starts at 1, reset by a refresh and advanced only after a page parses.
     */
    int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.acitivity_coin_bill;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("交易记录");
        // Pull-to-refresh is off, so the trailing refresh() call is what asks for the first page;
        // later pages come from load-more.
        mLayout.setAdapter(new ListViewAdapter<CoinBillInfo>(context).setLayoutId(R.layout.item_coin_bill).setConverter(this::bindItem))
                .setEmptyTitle("暂无消费记录")
                .setEmptyImage(R.drawable.ic_no_coin_bill)
                .setRefreshEnabled(false)
                .setRefreshListener(this::refresh)
                .setLoadMoreEnabled(true)
                .setLoadMoreListener(this::loadMore)
                .refresh();
    }

    private void refresh() {
        requestBills(true);
    }

    private void loadMore() {
        requestBills(false);
    }

    public void bindItem(ViewHelper helper, CoinBillInfo item) {
        helper.setText(R.id.type, item.getType());
        helper.setText(R.id.num, item.getCoins());
        helper.setText(R.id.msg, item.getDesc());
        helper.setText(R.id.date, item.getTimestamp());
    }

    void requestBills(boolean refresh) {
        // A refresh always restarts at page 1, so the list is rebuilt, not appended to.
        if (refresh) page = 1;

        new HttpUtil.Builder("api/inception/coin_authorized/history")
            .Params("page", page+"")
            .Success(response -> onBillsLoaded(refresh, response))
            .Error(this::onBillsError)
            .post();
    }

    private void onBillsLoaded(boolean refresh, String response) {
        // Trace: refresh asks for page 1, it parses, page becomes 2 and the list is replaced; the
        // next loadMore asks for page 2 and appends. If parsing gives null, page is left as it
        // was, so a retry asks for the same page.
        ArrayList<CoinBillInfo> infos = JsonUtils.fromJsonList(new BaseModel(response).data, new TypeToken<List<CoinBillInfo>>() {});
        if (infos != null) {
            page++;
            if (refresh) {
                mLayout.setData(infos);
            } else {
                mLayout.addData(infos);
            }
        } else {
            mLayout.onRequestError();
        }
    }

    private void onBillsError(Object[] error) {
        mLayout.onRequestError();
    }

    @Override
    public void initData() {
        String coin = SharedUtil.getString(context, "coin");
        if (!Util.isEmpty(coin)) {
            coinNumber.setText(coin);
        }
        new HttpUtil.Builder("api/inception/coin_authorized")
            .Success(response -> onCoinLoaded(coin, response))
            .Error(this::onCoinError)
            .get();
    }

    private void onCoinLoaded(String coin, String response) {
        BaseModel model = new BaseModel(response);
        // The cached value is overwritten only when the response succeeded, has non-empty data and
        // differs from it, which avoids a redundant write and redraw.
        if (model.status && !Util.isEmpty(model.data) && !model.data.equals(coin)) {
            coinNumber.setText(model.data);
            SharedUtil.putString(context, "coin", model.data);
        }
    }

    private void onCoinError(Object[] error) {
        ToastUtil2.showToast(context, "获取金币金额失败");
    }
}

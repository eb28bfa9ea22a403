package com.ralrevel.price.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevel.kotlin.help.ClipboardHelper;
import com.ralrevel.kotlin.modules.main.MineFragment;
import com.ralrevel.kotlin.modules.main.TabWebViewFragment;
import com.ralrevel.kotlin.modules.peer_circle.SquareFragment;
import com.ralrevel.kotlin.modules.pricetool.PriceToolFragment;
import com.ralrevel.kotlin.modules.user.PrivacyConstants;
import com.ralrevel.kotlin.modules.user.PrivacyStatementActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.event.MainPagerEvent;
import com.ralrevel.price.fragment.HomeFragment;
import com.ralrevel.price.modules.MVPActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.Unit;

/**
 * The launcher screen: a bottom bar of five tabs (home, finance, price tool, dynamics, mine) whose
 * fragments are shown one at a time in {@link #content}. Tabs are the MainPagerEvent indices; a
 * tab's fragment is made on first selection and then only hidden and shown again.
 */
public class MainActivity extends MVPActivity {
    ImageView imgHome;
    TextView tvHome;
    ImageView imgMessage;
    TextView tvMessage;
    ImageView imgMine;
    TextView tvMine;
    ImageView imgLoan;
    TextView tvLoan;
    TextView tvPriceTool;
    ImageView ivPriceTool;
    LinearLayout llBottomBar;
    LinearLayout lvIndicator;
    TextView tvMsgCount;
    View mainBottomLine;
    FrameLayout content;

    private int currentTab = -1;

    /** Set when PrivacyStatementActivity opens this screen right after the first consent. */
    private boolean firstPrivacySure;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Each tab's fragment has its own header.
        titleBar.setVisibility(View.GONE);
        // Until the privacy statement is agreed to (or after it changed), that screen comes first and
        // opens this one again once the user agrees.
        PrivacyStatementActivity.PrivacyType privacyType = PrivacyConstants.Companion.isNeedShowPrivacy(this)
                ? PrivacyStatementActivity.PrivacyType.FIRST_START
                : PrivacyConstants.Companion.isPrivacyUpdateNeeded(this) ? PrivacyStatementActivity.PrivacyType.UPDATE : null;
        if (privacyType != null) {
            startActivity(new Intent(this, PrivacyStatementActivity.class)
                    .putExtra(PrivacyStatementActivity.Companion.getPrivacyType_key(), privacyType));
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        firstPrivacySure = getIntent().getBooleanExtra(PrivacyStatementActivity.Companion.getFirstPrivacySure_key(), false);
        selectTab(MainPagerEvent.MAIN);
        handleIntent(getIntent());
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** "page" picks a tab by its index; an IM message ("peer") opens the dynamics tab. */
    private void handleIntent(Intent intent) {
        String page = intent.getStringExtra("page");
        if (page != null && page.matches("[0-4]")) {
            selectTab(Integer.parseInt(page));
        } else if (intent.hasExtra("peer")) {
            selectTab(MainPagerEvent.MESSAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No clipboard read in the moment the user has just agreed to the privacy statement.
        if (firstPrivacySure) {
            firstPrivacySure = false;
        } else {
            ClipboardHelper.INSTANCE.runWhenReady(this, () -> Unit.INSTANCE);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home) {
            selectTab(MainPagerEvent.MAIN);
        } else if (id == R.id.loan) {
            selectTab(MainPagerEvent.TOURIST_SOURCE);
        } else if (id == R.id.fr_price_tool || id == R.id.iv_price_tool) {
            selectTab(MainPagerEvent.PRICE_TOOL);
        } else if (id == R.id.msg) {
            selectTab(MainPagerEvent.MESSAGE);
        } else if (id == R.id.mine) {
            selectTab(MainPagerEvent.MINE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainPagerEvent(MainPagerEvent event) {
        selectTab(event.pager);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Shows the fragment of tab index (0 to 4, as MainPagerEvent) and marks its button. */
    public void selectTab(int index) {
        if (index < MainPagerEvent.MAIN || index > MainPagerEvent.MINE || index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = MainPagerEvent.MAIN; i <= MainPagerEvent.MINE; i++) {
            Fragment old = fm.findFragmentByTag("tab" + i);
            if (old != null && i != index) {
                ft.hide(old);
            }
        }
        Fragment fragment = fm.findFragmentByTag("tab" + index);
        if (fragment == null) {
            ft.add(R.id.content, newTabFragment(index), "tab" + index);
        } else {
            ft.show(fragment);
        }
        ft.commitNowAllowingStateLoss();
        currentTab = index;
        markTab(imgHome, tvHome, index == MainPagerEvent.MAIN);
        markTab(imgLoan, tvLoan, index == MainPagerEvent.TOURIST_SOURCE);
        markTab(ivPriceTool, tvPriceTool, index == MainPagerEvent.PRICE_TOOL);
        markTab(imgMessage, tvMessage, index == MainPagerEvent.MESSAGE);
        markTab(imgMine, tvMine, index == MainPagerEvent.MINE);
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case MainPagerEvent.TOURIST_SOURCE:
                return new TabWebViewFragment();
            case MainPagerEvent.PRICE_TOOL:
                return new PriceToolFragment();
            case MainPagerEvent.MESSAGE:
                return new SquareFragment();
            case MainPagerEvent.MINE:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    private void markTab(ImageView img, TextView tv, boolean selected) {
        img.setSelected(selected);
        tv.setSelected(selected);
        tv.setTextColor(ContextCompat.getColor(this, selected ? R.color.main_tab_selected : R.color.main_tab_normal));
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

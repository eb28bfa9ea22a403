/*
 * Base screen that registers itself with ActivityStack when created and removes itself on finish
 * and destroy. It builds the content view that TitleBarActivity.onCreate asks for by inflating the
 * layout returned by getLayoutId. It also adds toast helpers that use the shared context.
 */
package com.peldevia.viewlibrary.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.peldevia.utillibrary.ActivityStack;
import com.peldevia.utillibrary.ToastUtil2;

public abstract class BaseActivity extends TitleBarActivity {
    protected static final String TAG = "BaseActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run the TitleBarActivity setup, so a subclass's initViews and
        // initData run before this activity is added to the stack.
        ActivityStack.addActivity(this);
    }

    protected void onResume() {
        super.onResume();
        Log.w("activityonResume", this.getClass().getName());
    }


    protected void onPause() {
        super.onPause();
        Log.d("activityonPause", this.getClass().getName());
    }


    @CallSuper
    @Override
    public View createContentView() {
        int res = getLayoutId();
        View view = null;

        // A layout id of 0 means there is no layout, so null is returned and TitleBarActivity puts
        // an empty RelativeLayout in its place.
        if (res > 0) {
            // context is set at the start of TitleBarActivity.onCreate, before this method is
            // called. With a null root, the attach flag has no effect and the inflated view itself
            // is returned.
            view = LayoutInflater.from(context).inflate(res, null, true);
        }
        return view;
    }

    @NonNull
    public void showToast(@NonNull String tip) {
        ToastUtil2.show(context, tip);
    }

    @NonNull
    public void showToastResId(@StringRes int tip) {
        ToastUtil2.show(context, context.getString(tip));
    }

    @NonNull
    public void showToast(@NonNull String tip, int duration) {
        ToastUtil2.show(context, tip, duration);
    }



    /**
     * 返回内容布局的资源id  0为没有
     */
    public abstract int getLayoutId();


    @CallSuper
    @Override
    public void finish() {
        super.finish();
        // removeActivity runs here and again in onDestroy, so a finished activity is passed to it
        // twice.
        ActivityStack.removeActivity(this);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}

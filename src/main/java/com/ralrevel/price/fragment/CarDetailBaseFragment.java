/*
 * Abstract base for detail fragments that fixes a setup order. onCreateView creates a loading
 * dialog, asks the subclass for its content view through createContentView, and then calls
 * initView; onActivityCreated later calls initData. Lifecycle callbacks log under the tag set
 * through setTag, and the instance is retained across configuration changes.
 */
package com.ralrevel.price.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevel.price.component.LoadingDialog2;
import com.peldevia.utillibrary.ToastUtil2;

public abstract class CarDetailBaseFragment extends Fragment implements View.OnClickListener {

  protected LoadingDialog2 loader;
  private String tag;

  protected View rootView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    loader = new LoadingDialog2(getActivity());
    // rootView is set before initView so the subclass can look up its views there.
    rootView = createContentView(inflater, container, savedInstanceState);
    initView();
    Log.d(tag, "onCreateView");
    return rootView;
  }

  protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  protected void init() {

  }

  public abstract void initView();


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView, so views prepared in initView already exist when initData fills
    // them.
    initData();
  }

  public abstract void initData();

  public abstract void initListener();


  @Override
  public void onHiddenChanged(boolean hidden) {
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(tag, "onResume");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(tag, "onPause");
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.d(tag, "onStart");
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.d(tag, "onStop");
    // loader is null if onCreateView never ran. Dismissing here keeps the dialog from outliving
    // the visible fragment.
    if (loader != null) loader.dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained fragments keep their fields across activity recreation, but onCreateView still
    // builds a new loader bound to the new activity.
    setRetainInstance(true);
    Log.d(tag, "onCreate");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(tag, "onDestroy");
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  protected void showToast(String info) {
    // Toasts are skipped while the fragment is detached and has no activity.
    if (getActivity() == null) {
      return;
    }
    ToastUtil2.show(getActivity(), info);
  }

  protected void showToast(int resourceId) {
    if (getActivity() == null) {
      return;
    }
    ToastUtil2.show(getActivity(), getResources().getString(resourceId));
  }

  public boolean shouldInterceptBack() {
    return false;
  }

  public void onReload() {
  }

  @Override
  public void onClick(View v) {
  }

}

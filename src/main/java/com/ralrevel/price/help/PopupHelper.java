/*
 * Builds PopupWindow instances for selection screens and returns them unshown, so the caller
 * decides where to show them. createColorPopup is a single choice from strings;
 * createManageTypePopup is a multi-select of ManageType items on a copy, accepted only with 3 to 8
 * selected. createCameraPopup and createPhotoPopup are bottom menus that dim the Activity while
 * open. The single-choice and menu popups report the pick through ChoiceListener as a string: the
 * chosen text, or the codes "0", "1" and "2" for the menu entries.
 */
package com.ralrevel.price.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.adapter.CommonAdapter;
import com.ralrevel.price.data.ManageType;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.google.gson.Gson;
import com.peldevia.utillibrary.ContextUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

public class PopupHelper {

    /**
     * text is the current value and is highlighted in the grid. Picking any item reports it to
     * listener and closes the popup.
     */
    public static PopupWindow createColorPopup(Context context, String text,
                                               ArrayList<String> list, ChoiceListener listener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.pop_car_type, null);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.back).setOnClickListener(view1 -> popupWindow.dismiss());

        // A holder the anonymous adapter can read; state.text is checked on every bind to decide
        // the highlight.
        final PopupState state = new PopupState();
        state.text = text;
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        GridView gv_pop = (GridView) view.findViewById(R.id.gv_pop);
        gv_pop.setAdapter(new CommonAdapter(context, list, R.layout.pop_car_color_item) {
            @Override
            public void bindViewAndData(CommonViewHolder holder, int position, Object object) {
                bindColorItem(holder, position, (String) object);
            }

            public void bindColorItem(CommonViewHolder holder, int position, String item) {
                TextView viewById = (TextView) holder.findView(R.id.pop_item_tv);
                viewById.setText(item);
                // An empty current value highlights nothing, so every item uses the default style.
                if (Util.isNotEmpty(state.text) && item.equals(state.text)) {
                    viewById.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    viewById.setBackgroundResource(R.drawable.radiob);
                } else {
                    viewById.setTextColor(context.getResources().getColor(R.color.text2));
                    viewById.setBackgroundResource(R.drawable.radio_default);
                }
                viewById.setOnClickListener(view1 -> chooseColor(listener, item, popupWindow, view1));
            }

            private void chooseColor(ChoiceListener listener, String item, PopupWindow popupWindow, View view1) {
                // The listener is called before dismiss, so it runs while the popup is still
                // showing.
                listener.chose(item);
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    public static class PopupState {
        public String text;
    }

    // 管理范围选择回调接口
    public interface ManageTypeCallback {
        void onConfirm(List<ManageType> selectedList);
    }

    /**
     * Cancel or back closes without a callback. Confirm hands the edited copy to callback; the
     * caller's list and its ManageType objects are never changed.
     */
    public static PopupWindow createManageTypePopup(Context context, String title, ArrayList<ManageType> list, ManageTypeCallback callback) {
        // 深拷贝一份数据
        Gson gson = new Gson();
        // A Gson round trip makes new ManageType objects, so toggling selection in the grid cannot
        // reach the caller's items.
        String json = gson.toJson(list);
        ArrayList<ManageType> tempList = (ArrayList<ManageType>) JsonUtils.fromJsonToList(json, ManageType.class);
        final View view = LayoutInflater.from(context).inflate(R.layout.pop_car_type, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.back).setOnClickListener(view1 -> popupWindow.dismiss());

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);
        TextView sureView = view.findViewById(R.id.sure);
        sureView.setVisibility(View.VISIBLE);
        sureView.setOnClickListener(view1 -> confirmManageTypes(tempList, context, callback, popupWindow, view1));

        GridView gv_pop = (GridView) view.findViewById(R.id.gv_pop);
        // Three columns, unlike the color popup, which keeps the layout's column count.
        gv_pop.setNumColumns(3);
        gv_pop.setAdapter(new CommonAdapter(context, tempList, R.layout.pop_car_color_item) {
            @Override
            public void bindViewAndData(CommonViewHolder holder, int position, Object object) {
                bindManageType(holder, position, (ManageType) object);
            }

            public void bindManageType(CommonViewHolder holder, int position, ManageType item) {
                TextView viewById = (TextView) holder.findView(R.id.pop_item_tv);
                viewById.setText(item.getName());
                if (item.getSelected()) {
                    viewById.setTextColor(context.getResources().getColor(R.color.blue_009eff));
                    viewById.setBackgroundResource(R.drawable.radiob);
                } else {
                    viewById.setTextColor(context.getResources().getColor(R.color.text2));
                    viewById.setBackgroundResource(R.drawable.radio_default);
                }
                viewById.setOnClickListener(view1 -> toggleSelected(item, tempList, context, view1));
            }

            private void toggleSelected(ManageType item, ArrayList tempList, Context context, View view1) {
                if (item.getSelected()) {
                    item.setSelected(false);
                } else {
                    int selectedCount = 0;
                    for (ManageType type : (ArrayList<ManageType>) tempList) {
                        if (type.getSelected()) selectedCount++;
                    }
                    // The count is taken before this item is added, so a count of 8 blocks a ninth
                    // pick. For example, with 7 selected the count is 7, which passes, and the
                    // item becomes the 8th.
                    if (selectedCount > 7) {
                        ToastUtil2.show(context, "最多可选择8个主营业务");
                        return;
                    }
                    item.setSelected(true);
                }
                // Rebinds every cell so the colors match the new selected flags.
                notifyDataSetChanged();
            }
        });
        return popupWindow;
    }

    private static void confirmManageTypes(ArrayList tempList, Context context, ManageTypeCallback callback, PopupWindow popupWindow, View view1) {
        int selectedCount = 0;
        for (ManageType type : (ArrayList<ManageType>) tempList) {
            if (type.getSelected()) selectedCount++;
        }
        // Accepted range is 3 to 8 inclusive. For example, with 2 selected a toast is shown, the
        // popup stays open and the callback is not called.
        if (selectedCount < 3) {
            ToastUtil2.show(context, "最少选择3个主营业务");
            return;
        }
        if (selectedCount > 8) {
            ToastUtil2.show(context, "最多可选择8个主营业务");
            return;
        }
        // The callback gets the copy with its new selected flags; the popup closes only after a
        // valid confirm.
        callback.onConfirm((List<ManageType>) tempList);
        popupWindow.dismiss();
    }

    /**
     * Bottom menu with camera ("0") and album ("1") entries. The Activity background is dimmed to
     * 0.5 when the popup is built, not when it is shown, and is reset to 1.0 on dismiss.
     */
    public static PopupWindow createCameraPopup(Context context, ChoiceListener listener) {
        Activity activity = ContextUtil.toActivity(context);
        View view = LayoutInflater.from(activity).inflate(R.layout.camera_popwindow_loyout, null, false);

        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.assess_dialog_anim);
        popupWindow.setOutsideTouchable(true);
        // Because dimming happens here, building the popup without showing it leaves the Activity
        // dimmed, since only dismiss resets it.
        UIUtil.setBackgroundAlpha(activity, 0.5f);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UIUtil.setBackgroundAlpha(activity, 1.0f);
            }
        });
        view.findViewById(R.id.ll_takepic).setOnClickListener(view1 -> chooseCamera(popupWindow, listener, view1));
        view.findViewById(R.id.ll_from_album).setOnClickListener(view1 -> chooseAlbum(popupWindow, listener, view1));
        view.findViewById(R.id.ll_cancle).setOnClickListener(view1 -> closePopup(popupWindow, view1));
        return popupWindow;
    }

    /**
     * Camera entry: closes the popup, then reports "0".
     */
    private static void chooseCamera(PopupWindow popupWindow, ChoiceListener listener, View view1) {
        popupWindow.dismiss();
        listener.chose("0");
    }

    /**
     * Album entry: closes the popup, then reports "1".
     */
    private static void chooseAlbum(PopupWindow popupWindow, ChoiceListener listener, View view1) {
        popupWindow.dismiss();
        listener.chose("1");
    }

    private static void closePopup(PopupWindow popupWindow, View view1) {
        popupWindow.dismiss();
    }

    /**
     * Same dim-and-restore handling as createCameraPopup, with a third entry for viewing the image
     * large ("2").
     */
    public static PopupWindow createPhotoPopup(Context context, ChoiceListener listener) {
        Activity activity = ContextUtil.toActivity(context);
        View view = LayoutInflater.from(activity).inflate(R.layout.photo_popwindow_layout, null, false);

        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.assess_dialog_anim);
        popupWindow.setOutsideTouchable(true);
        UIUtil.setBackgroundAlpha(activity, 0.5f);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(() -> resetBackgroundAlpha(activity));
        view.findViewById(R.id.ll_take_photo).setOnClickListener(view1 -> chooseTakePhoto(popupWindow, listener, view1));
        view.findViewById(R.id.ll_album).setOnClickListener(view1 -> chooseAlbumPhoto(popupWindow, listener, view1));
        view.findViewById(R.id.ll_view_big).setOnClickListener(view1 -> chooseViewBig(popupWindow, listener, view1));
        view.findViewById(R.id.tv_cancel_pop).setOnClickListener(view1 -> closePhotoPopup(popupWindow, view1));
        return popupWindow;
    }

    private static void resetBackgroundAlpha(Activity activity) {
        UIUtil.setBackgroundAlpha(activity, 1.0f);
    }

    private static void chooseTakePhoto(PopupWindow popupWindow, ChoiceListener listener, View view1) {
        popupWindow.dismiss();
        listener.chose("0");
    }

    private static void chooseAlbumPhoto(PopupWindow popupWindow, ChoiceListener listener, View view1) {
        popupWindow.dismiss();
        listener.chose("1");
    }

    private static void chooseViewBig(PopupWindow popupWindow, ChoiceListener listener, View view1) {
        popupWindow.dismiss();
        listener.chose("2");
    }

    private static void closePhotoPopup(PopupWindow popupWindow, View view1) {
        popupWindow.dismiss();
    }

    /**
     * Receives the chosen value: a color string from createColorPopup, or "0", "1" or "2" from the
     * two menus.
     */
    @FunctionalInterface
    public interface ChoiceListener {
        void chose(String value);
    }
}

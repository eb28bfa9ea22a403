package com.peldevia.utillibrary;

import android.view.View;
import android.widget.PopupWindow;

public class PopupUtil {
    public static void showAsDropDown(PopupWindow popup, View anchor) {
        PopupUtils.showPopupAsDropDown(popup, anchor);
    }
}

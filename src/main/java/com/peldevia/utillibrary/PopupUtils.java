package com.peldevia.utillibrary;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupUtils {
    /**
     * Shows the popup below the anchor. A full-height popup is first cut to the space between the
     * anchor's bottom and the bottom of the visible window, so it does not cover the anchor.
     */
    public static void showPopupAsDropDown(PopupWindow popup, View anchor) {
        if (popup == null || anchor == null) return;
        if (popup.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect anchorRect = new Rect();
            anchor.getGlobalVisibleRect(anchorRect);
            Rect frame = new Rect();
            anchor.getWindowVisibleDisplayFrame(frame);
            if (frame.bottom > anchorRect.bottom) popup.setHeight(frame.bottom - anchorRect.bottom);
        }
        popup.showAsDropDown(anchor);
    }

    public static void showAsDropDown(PopupWindow popup, View anchor) {
        showPopupAsDropDown(popup, anchor);
    }
}

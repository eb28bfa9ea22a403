/*
 * Calls a listener once each time the scroll position lands exactly on the bottom of the single
 * child. bottomHits counts consecutive scroll changes that end at the bottom, so the listener
 * fires only on the first of them. Scrolling anywhere else resets the count, which re-arms the
 * listener for the next arrival.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class BottomScrollView extends ScrollView {
    private OnScrollBottomListener listener;
    private int bottomHits;


    public BottomScrollView(Context context) {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        View contentView = getChildAt(0);
        // The bottom is reached when scrollY plus the viewport height equals the child's height.
        // For example, a child of 2000 with a viewport of 800 matches at scrollY 1200. The test
        // uses exact equality.
        if (getScrollY() + getHeight() == contentView.getHeight()) {
            bottomHits++;
            if(bottomHits==1 && listener != null) {
                listener.onScrollBottom();
            }
        } else {
            bottomHits=0;
        }
    }

    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        this.listener = listener;
    }

    public interface OnScrollBottomListener {
        void onScrollBottom();
    }
}

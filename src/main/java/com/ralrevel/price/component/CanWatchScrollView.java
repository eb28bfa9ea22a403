package com.ralrevel.price.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The report's scroll container (its whole content is captured for sharing). */
public class CanWatchScrollView extends ScrollView {

    public CanWatchScrollView(Context context) {
        super(context);
    }

    public CanWatchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

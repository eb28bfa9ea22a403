/*
 * Names a main page with an int from the constants 0 to 4, held in a final field that is set once.
 */
package com.ralrevel.price.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MainPagerEvent {
    //0 主页  1，咨询  2，工具  3，动态  4，我的
    public static final int MAIN = 0;
    public static final int TOURIST_SOURCE = 1;
    public static final int PRICE_TOOL = 2;
    public static final int MESSAGE = 3;
    public static final int MINE = 4;

    /**
     * SOURCE retention means the annotation is gone after compiling, so any int still reaches the
     * constructor.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface MainPager {
    }

    public final int pager;

    public MainPagerEvent(@MainPager int pager) {
        this.pager = pager;
    }
}

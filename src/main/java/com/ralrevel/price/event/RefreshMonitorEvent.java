/*
 * Pairs an int tab with a refresh flag, both set by the constructor and each changeable through
 * its setter; tab is not range-checked.
 */
package com.ralrevel.price.event;

public class RefreshMonitorEvent {
    private int tab;

    private boolean refresh;

    public RefreshMonitorEvent(int tab, boolean refresh) {
        this.tab = tab;
        this.refresh = refresh;
    }


    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}

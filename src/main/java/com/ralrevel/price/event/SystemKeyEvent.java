/*
 * Holds one boolean, showKey, from the constructor; setShowKey can change it afterwards.
 */
package com.ralrevel.price.event;

public class SystemKeyEvent {

    private boolean showKey;
    public SystemKeyEvent(boolean showKey){

        this.showKey = showKey;
    }


    public boolean isShowKey() {
        return showKey;
    }

    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }
}

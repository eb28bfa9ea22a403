/*
 * Carries one boolean, showKey, given at construction and changeable later through setShowKey.
 */
package com.ralrevel.price.event;

public class CustomKeyChangeEvent {

    private boolean showKey;
    public CustomKeyChangeEvent(boolean showKey){

        this.showKey = showKey;
    }

    public boolean isShowKey() {
        return showKey;
    }

    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }
}

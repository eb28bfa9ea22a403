/*
 * Holds two binding flags: whether this is the first binding and whether it is a new binding.
 */
package com.ralrevel.price.data;

public class DeviceBindingInfo {
    private boolean isFirstBinding;
    private boolean isNewBinding;

    public boolean isFirstBinding() {
        return isFirstBinding;
    }

    public void setFirstBinding(boolean firstBinding) {
        isFirstBinding = firstBinding;
    }

    public boolean isNewBinding() {
        return isNewBinding;
    }

    public void setNewBinding(boolean newBinding) {
        isNewBinding = newBinding;
    }
}

package com.peldevia.amoycar.carselect;

/**
 * 标志改变时的回调
 */
public interface FlagListener {

    /**
     * 标志改变
     * @param isIntegerFroPrice :标志
     */
    void onFlagChanged(boolean isIntegerFroPrice);
}

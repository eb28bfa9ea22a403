package com.peldevia.amoycar.carselect;

/**
 * 监听索引被选中
 */
public interface IndexListener {

    /**
     * 索引被选中
     * @param index :索引
     */
    public void onIndexSelected(int index);
}

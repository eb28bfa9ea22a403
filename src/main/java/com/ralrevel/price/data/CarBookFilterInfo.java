/*
 * Describes one filter section of a car list: a title, a description, current result text,
 * selectable FilterTag options, optional numeric range bounds and the set of option indices the
 * user has picked. The selection lives in selectedIndex and is changed through
 * addOrSetSelectedIndex, which treats index 0 as an "all" option when multi-select is on. Only the
 * constructors that take tags create selectedIndex; after the no-arg constructor it stays null
 * until setSelectedIndex is called.
 */
package com.ralrevel.price.data;

import androidx.collection.ArraySet;

import java.io.Serializable;
import java.util.List;

public class CarBookFilterInfo implements Serializable {

    private String name;//title
    private String descripe;//描述
    private String content;//当前筛选结果
    private String key;
    private String value;
    private String limitLowerStr;
    private String limitUpperStr;

    /**
     * The numeric bounds are held apart from their string forms in limitLowerStr and
     * limitUpperStr, and nothing here keeps the two in step.
     */
    private float limitLower;
    private float limitUpper;

    private List<FilterTag> tags;//选择的筛选结果
    private boolean isShowInput;//显示输入框
    private boolean isSupportMultiSelect;//支持多选
    /**
     * Holds indices into tags; being an ArraySet, it keeps each index at most once.
     */
    private ArraySet<Integer> selectedIndex;

    /**
     * Number of options per row; it stays 3 unless the six-argument constructor is given another
     * value.
     */
    private int itemColumn = 3;

    public CarBookFilterInfo() {
    }

    public CarBookFilterInfo(String name, String descripe, List<FilterTag> tags) {
        this(name, descripe, tags, false, false);
    }

    public CarBookFilterInfo(String name, String descripe, List<FilterTag> tags, boolean isSupportMultiSelect) {
        this(name, descripe, tags, isSupportMultiSelect, false);
    }

    public CarBookFilterInfo(String name, String descripe, List<FilterTag> tags, boolean isSupportMultiSelect, boolean isShowInput) {
        this(name, descripe, tags, isSupportMultiSelect, isShowInput, 3);
    }

    /**
     * Every constructor that takes tags ends here, with the defaults single-select, no input box
     * and 3 columns. It is the only place selectedIndex gets a fresh empty set.
     */
    public CarBookFilterInfo(String name, String descripe, List<FilterTag> tags, boolean isSupportMultiSelect, boolean isShowInput, int itemColumn) {
        this.name = name;
        this.descripe = descripe;
        this.tags = tags;
        this.isSupportMultiSelect = isSupportMultiSelect;
        this.isShowInput = isShowInput;
        selectedIndex = new ArraySet<>();
        this.itemColumn = itemColumn;
    }

    public int getItemColumn() {
        return itemColumn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescripe() {
        return descripe;
    }

    public void setDescripe(String descripe) {
        this.descripe = descripe;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<FilterTag> getTags() {
        return tags;
    }

    public void setTags(List<FilterTag> tags) {
        this.tags = tags;
    }

    public boolean isShowInput() {
        return isShowInput;
    }

    public void setShowInput(boolean showInput) {
        isShowInput = showInput;
    }

    public float getLimitLower() {
        return limitLower;
    }

    public void setLimitLower(float limitLower) {
        this.limitLower = limitLower;
    }

    public float getLimitUpper() {
        return limitUpper;
    }

    public void setLimitUpper(float limitUpper) {
        this.limitUpper = limitUpper;
    }

    public String getLimitLowerStr() {
        return limitLowerStr;
    }

    public void setLimitLowerStr(String limitLowerStr) {
        this.limitLowerStr = limitLowerStr;
    }

    public String getLimitUpperStr() {
        return limitUpperStr;
    }

    public void setLimitUpperStr(String limitUpperStr) {
        this.limitUpperStr = limitUpperStr;
    }

    public boolean isSupportMultiSelect() {
        return isSupportMultiSelect;
    }

    public void setSupportMultiSelect(boolean supportMultiSelect) {
        isSupportMultiSelect = supportMultiSelect;
    }

    public ArraySet<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(ArraySet<Integer> selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Toggles in multi-select mode and replaces in single-select mode. Example in multi-select,
     * starting from {0}: index 2 drops 0 and adds 2, giving {2}; index 3 gives {2,3}; index 2
     * again gives {3}; index 3 again empties the set, so 0 is put back, giving {0}.
     */
    public void addOrSetSelectedIndex(int index) {
        if (isSupportMultiSelect()) {
            //支持多选的逻辑
            if (index == 0) {//第一个是全部，逻辑状态都清空
                // Choosing 0 clears the set and adds 0. The toggle below then removes it, and the
                // empty check adds it back, so choosing 0 always ends as {0}.
                selectedIndex.clear();
                selectedIndex.add(index);
            } else {//非全部时
                // The argument is boxed to Integer, so this removes the value 0, not the element
                // at position 0.
                selectedIndex.remove(0);//去除全部为未选择
            }
            if (selectedIndex.contains(index)) {
                selectedIndex.remove(index);//再次选中 ， 取消该项
            } else {
                selectedIndex.add(index);//第一次选择， 则加入该项
            }
            // Keeps at least one index selected; an emptied set falls back to 0.
            if (selectedIndex.isEmpty()) {//没有选择项，默认要选中全部
                selectedIndex.add(0);
            }

        } else {
            // Single-select keeps exactly the last chosen index, even when the same one is chosen
            // again.
            selectedIndex.clear();
            selectedIndex.add(index);
        }
    }
}

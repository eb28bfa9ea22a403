/*
 * Adds a group name and an alias name to BaseInfo; both start as empty strings rather than null
 * until a setter changes them.
 */
package com.ralrevel.price.data;

public class SeriesInfo extends BaseInfo {
    private String groupName_ = "";
    private String alias_name = "";

    public String getAlias_name() {
        return alias_name;
    }

    public void setAlias_name(String alias_name) {
        this.alias_name = alias_name;
    }

    public String getSeriesGroupName() {
        return groupName_;
    }

    public void setSeriesGroupName(String val) {
        groupName_ = val;
    }
}

/*
 * Groups a report id, enter and leave times and a screen height with the list of EventCountInfo
 * records taken during that span.
 */
package com.ralrevel.price.data;

import java.util.List;

public class EventCountBaseInfo {
    String report_id;
    long enter_time;
    long leave_time;
    int screen_height;

    public int getScreen_height() {
        return screen_height;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    /**
     * setRecord keeps the given list itself, so later changes to it through the caller's reference
     * show up in getRecords.
     */
    List<EventCountInfo> record;

    public long getEnter_time() {
        return enter_time;
    }

    public void setEnter_time(long enter_time) {
        this.enter_time = enter_time;
    }

    public long getLeave_time() {
        return leave_time;
    }

    public void setLeave_time(long leave_time) {
        this.leave_time = leave_time;
    }

    public List<EventCountInfo> getRecords() {
        return record;
    }

    public void setRecord(List<EventCountInfo> item) {
        this.record = item;
    }
}

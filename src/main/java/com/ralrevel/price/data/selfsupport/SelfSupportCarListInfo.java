package com.ralrevel.price.data.selfsupport;

import java.util.List;

/**
 * 自营车源列表的一页
 */
public class SelfSupportCarListInfo {
    private List<SelfSupportCarInfo> records;

    public List<SelfSupportCarInfo> getRecords() {
        return records;
    }
}

/*
 * One page of enquiry results, plus a flag telling whether another page follows it.
 */
package com.ralrevel.price.data;

import java.util.List;

public class EnquiryListInfo {

    private List<EnquiryInfo> car_list;
    private boolean next_page;

    public boolean isNext_page() {
        return next_page;
    }

    public void setNext_page(boolean next_page) {
        this.next_page = next_page;
    }

    public List<EnquiryInfo> getCar_list() {
        return car_list;
    }

    public void setCar_list(List<EnquiryInfo> car_list) {
        this.car_list = car_list;
    }
}

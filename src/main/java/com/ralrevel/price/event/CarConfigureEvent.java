package com.ralrevel.price.event;

import com.ralrevel.price.data.Enquirydetailinfo;

/**
 * Holds a public Enquirydetailinfo reference that stays null until a caller assigns it, since no
 * constructor sets it.
 */
public class CarConfigureEvent {
    /**
     * 车型信息
     */
    public Enquirydetailinfo info;
}

package com.ralrevel.price.event;

/**
 * 通过 EventBus 广播的通知，订阅方按取值决定刷新什么
 */
public enum EventBusEvent {
    CHANGE_VIP_TAB,
    COLLECT_UPDATE,
    ENQUIRY_BID,
    ENQUIRY_CHANGED,
    MEMBER_PAY,
    NEW_CAR_CHANGED,
    PERSONAL_MY_CAL_LIST_REFRESH,
    PLATFORM_CAR_CHANGED,
    REFERSH_PHONE_LIST,
    REGET_PAYMENT,
    RELOAD_H5,
    RELOAD_H5_
}

/*
 * Has no fields, so it cannot say which part of the home info to refresh.
 */
package com.ralrevel.price.event;

public class HomeInfoRefreshEvent {
    //刷新首页的不同信息，咨询评估信息，金融保险信息，增值服务信息等
}

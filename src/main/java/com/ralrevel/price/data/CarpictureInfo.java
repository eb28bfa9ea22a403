package com.ralrevel.price.data;

/**
 * 上传车辆图片接口的回应，由 Gson 读出后随消息 61 发出
 */
public class CarpictureInfo {
}

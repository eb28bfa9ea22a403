package com.ralrevel.price.event;

/**
 * 上传报价
 */
public class UploadEvent {
}

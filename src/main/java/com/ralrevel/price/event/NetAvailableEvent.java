package com.ralrevel.price.event;

/**
 * 网络刚刚可用
 */
public class NetAvailableEvent {
}

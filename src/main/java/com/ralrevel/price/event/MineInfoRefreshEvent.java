package com.ralrevel.price.event;

/**
 * 我的里面的信息刷新
 */
public class MineInfoRefreshEvent {
}

package com.ralrevel.price.event;

/**
 * 评流 状态改变
 */
public class CommentChangeEvent {
}

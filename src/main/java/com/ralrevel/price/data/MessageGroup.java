package com.ralrevel.price.data;

/**
 * 一组 IM 消息，由 IMMessageGroupEvent 携带
 */
public class MessageGroup {
}

package com.privetor.core.push.api;

import com.umeng.message.UmengMessageHandler;

/** Handles incoming push messages (the Umeng message handler). */
public class MessageHandler extends UmengMessageHandler {
}

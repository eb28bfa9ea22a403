/*
 * Adds nothing to the library's DingCallBack; all of its behavior is inherited.
 */
package com.ralrevel.price.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {

}

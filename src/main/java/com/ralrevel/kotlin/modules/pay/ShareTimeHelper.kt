/*
 * Stateless helpers: map an integer to a share stage, read WeChat friend and circle share times
 * from the online config, and test a buy type.
 */
package com.ralrevel.kotlin.modules.pay

import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.price.data.OnLineInfo2
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareTimeHelper {
  fun toShareMode(int: Int): ShareCompute.ShareStage {
    // Only 1 gives RESUME; every other value gives CALLBACK.
    return if (int == 1) ShareCompute.ShareStage.RESUME else ShareCompute.ShareStage.CALLBACK
  }

  fun getShareTimes(): HashMap<SHARE_MEDIA, Int> {
    val onLineInfo2: OnLineInfo2 = OnlineInfoHelp.getOnLineInfo()
    val config = onLineInfo2.desc.shareConfig
    return hashMapOf(
      SHARE_MEDIA.WEIXIN to config.wxFriendTime,
      SHARE_MEDIA.WEIXIN_CIRCLE to config.wxCircleTime
    )
  }

  fun isSecondType(buyType: String?): Boolean {
    return "2" == buyType
  }
}

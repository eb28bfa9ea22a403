package com.ralrevel.price.data

/** One IM contact a scanned plate is reported to ("im_customize_msg"), with the reward card sent to them. */
class SeekCarIM {
    var im_id: String = ""
    var nick_name: String? = null
    var title: String? = null
    var sub_title: String? = null
    var reward_detail_url: String? = null
}

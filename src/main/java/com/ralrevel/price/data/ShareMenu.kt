package com.ralrevel.price.data

import com.umeng.socialize.bean.SHARE_MEDIA

/** One entry of the share menu: its label, its icon and the platform it shares to (none for the QR, copy and save entries). */
class ShareMenu(val name: String, val imgRes: Int, val media: SHARE_MEDIA? = null)

/*
 * Entry activity for push notifications. It reads an extension string from the launch intent and
 * opens MainActivity, either with chat details taken from that string or with default extras. It
 * then finishes itself.
 */
package com.ralrevel.kotlin.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralrevel.push.ChannelExtReader
import com.ralrevel.kotlin.config.DebugUtil
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.branerio.imui.model.PushExtInfo

class PushActivity : MVPActivity() {
    override fun initViews(savedInstanceState: Bundle?) {

        val bundle = intent.extras
        // Missing extras give an empty ext, which takes the blank branch below.
        val ext = if (isNotNull(bundle)) {
            ChannelExtReader.extractExt(bundle, intent)
        } else {
            ""
        }

        if (ext.isBlank()) {
            // With a blank ext, debug and test modes open MainActivity with page "3", while other
            // builds pass no extras.
            if (!DebugUtil.isDebugMode() && !DebugUtil.isTestMode()) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("page", "3")
                startActivity(intent)
            }
        } else {
            openTarget(this, ext)
        }
        // finish runs after whichever start was chosen, so this activity does not stay behind
        // MainActivity.
        finish()
    }

    /**
     * ext is parsed as PushExtInfo, and its identifier, nick_name and conversation_type become the
     * "peer", "name" and "conversation_type" extras. A blank ext opens MainActivity with none of
     * them.
     */
    fun openTarget(context: Context?, ext: String?) {
        val intent = Intent(this, MainActivity::class.java)
        if (!ext.isNullOrBlank()) {
            val baseModel = JsonUtil.fromJson(ext, PushExtInfo::class.java) as PushExtInfo
            intent.putExtra("peer", baseModel.identifier)
            intent.putExtra("name", baseModel.nick_name)
            intent.putExtra("conversation_type", baseModel.conversation_type)
        }
        startActivity(intent)
    }


    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }


}

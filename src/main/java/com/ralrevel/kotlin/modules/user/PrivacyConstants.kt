/*
 * Keeps privacy-consent state in shared preferences and decides whether the statement must be
 * shown. It stores a flag that reads true until consent is recorded, plus the last accepted policy
 * version. That saved version is compared with the version reported by OnlineInfoHelp.
 */
package com.ralrevel.kotlin.modules.user

import android.content.Context

import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.util.getSharedBoolean
import com.ralrevel.kotlin.util.getSharedInt
import com.ralrevel.kotlin.util.putInt
import com.ralrevel.kotlin.util.putSharedBoolean

class PrivacyConstants {
    companion object {
        val privacyPolicyPath = "/h5pages/H5pages/bappPrivacyPolicy"
        val userProtocolPath = "/h5pages/H5pages/bappUseProtocol"
        val needShowPrivacyKey = "needShowPrivacyStatement"
        val updatePrivacyVersionKey = "updatePrivacyVersion"

        fun isNeedShowPrivacy(context: Context): Boolean {
            val sp =
                context.getSharedBoolean(needShowPrivacyKey, true)
            return sp
        }

        fun setNeedShowPrivacy(context: Context) {
            context.putSharedBoolean(needShowPrivacyKey, false)
        }

        // A saved version below zero means no version has been stored yet
        fun isPrivacyUpdateNeeded(context: Context): Boolean {
            val savedVersion = context.getSharedInt(updatePrivacyVersionKey, -1)
            val serverVersion = OnlineInfoHelp.getOnLineInfo().cacheVersion.privacy
            // Example: server 3 and saved -1 gives true, server 3 and saved 3 gives false, and
            // server 0 gives false whatever is saved.
            return serverVersion > 0 && ((serverVersion > savedVersion) || savedVersion < 0)
        }

        fun savePrivacyVersion(context: Context) {
            // After this call, isPrivacyUpdateNeeded returns false until the server reports a
            // higher version.
            context.putInt(updatePrivacyVersionKey, OnlineInfoHelp.getOnLineInfo().cacheVersion.privacy)
        }
    }
}

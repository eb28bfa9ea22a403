/*
 * Shows rule dialogs for peer-circle publishing and for new-car posts, remembering in SharedUtil
 * whether the user chose not to be reminded. The publish hint is switched back on whenever the
 * app's version code rises above the one stored when the user opted out, so each upgrade shows it
 * again. Both result listeners store the flag and the version code together. HintConfirmListener
 * then continues with opt, so the caller's next step still runs after the dialog.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.Context
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.price.util.SharedUtil
import com.peldevia.utillibrary.NetworkUtil

object PeerCircleHints {

    /**
     * Boolean pref read with a default of true, so a fresh install shows the hint.
     */
    val hintKey = "key_peer_hint"
    val hintVersionKey = "key_peer_hint_version"

    /**
     * opt runs right away when no dialog is shown; otherwise it runs only from the confirm
     * listener.
     */
    fun showPublishRulesIfNeeded(context: Context, opt: () -> Unit) {
        val lastVersionCode = SharedUtil.getInt(context, hintVersionKey)
        val currentVersionCode = NetworkUtil.getVersionCode(context, 0)
        // With nothing stored and a current version code of 120, the flag resets to true. With 120
        // stored and 120 current, the user's earlier choice stands.
        if (currentVersionCode > lastVersionCode) {
            SharedUtil.putBoolean(context, hintKey, true)
        }
        // The dialog also needs copywriter text and the publish-circle switch from the online
        // info; literal \n sequences in that text become real line breaks.
        val isHintNeeded = SharedUtil.getBoolean(context, hintKey, true)
        if (isHintNeeded && com.ralrevel.kotlin.util.isNotNull(OnlineInfoHelp.getOnLineInfo().copywriter) &&
                OnlineInfoHelp.getOnLineInfo().onOff.isPublishCircle) {
            HintRuleDialog(context)
                .setTitle("用户规则说明")
                .setContent(OnlineInfoHelp.getOnLineInfo().copywriter.publishCircle.replace("\\n", "\n"))
                .setConfirmListener(HintConfirmListener(context, opt))
                .createDialog()
                .show()
        } else {
            opt()
        }
    }

    fun showNewCarRules(context: Context) {
        // Falls back to built-in title and text when the online config lacks them; cancelling does
        // nothing.
        HintRuleDialog(context)
            .setTitle(OnlineInfoHelp.getOnLineInfo().desc?.newCar?.title ?: "新车发布规范")
            .setContent(
                OnlineInfoHelp.getOnLineInfo().desc?.newCar?.desc ?: "本平台所指的新车，意为未上牌、未使用、未经买卖/过户/抵押/置换、有正规出厂手续的车辆。请您确保：\n1  该车辆未上牌、未使用\n2  该车无需办理过户手续\n3  该车辆信息真实有效"
            )
            .setHintVisible(false)
            .setConfirmListener(HintDismissListener(context))
            .setCancelListener(EmptyHintListener)
            .createDialog()
            .show()
    }

    object EmptyHintListener : HintRuleDialog.ResultListener {
        override fun onResult(isDontRemind: Boolean) {}
    }

    class HintConfirmListener(val context: Context, val opt: () -> Unit) : HintRuleDialog.ResultListener {
        override fun onResult(isDontRemind: Boolean) {
            if (isDontRemind) {
                SharedUtil.putBoolean(context, hintKey, false)
                SharedUtil.putInt(context, hintVersionKey, NetworkUtil.getVersionCode(context, 0))
            }
            opt()
        }
    }

    /**
     * Stores the same opt-out as HintConfirmListener but runs no follow-up action.
     */
    class HintDismissListener(val context: Context) : HintRuleDialog.ResultListener {
        override fun onResult(isDontRemind: Boolean) {
            if (isDontRemind) {
                SharedUtil.putBoolean(context, hintKey, false)
                SharedUtil.putInt(context, hintVersionKey, NetworkUtil.getVersionCode(context, 0))
            }
        }
    }
}

/*
 * Decides, for a logged-in user, whether to ask for contacts access, upload contacts and show a
 * recommendation or guide dialog, all gated by switches and timestamps in
 * PopupHelper2.ContactPrefs. checkContactPermission enters through showContactDialog, which on its
 * first run shows a custom prompt and records that it asked. Later runs either upload and fetch
 * recommendations when permission is held, or fall back to the guide dialog. fetchRecommendList
 * fetches on an io thread, maps the reply into BaseModel on the main thread and hands it to
 * RecommendResponseHandler, whose status branch may cache a flag that checkRecommendOnStart reads
 * later. Each dialog writes its own last-shown time so the interval checks throttle repeats.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.component.universal_dialog.createDialog
import com.ralrevel.kotlin.component.universal_dialog.showDialog
import com.ralrevel.kotlin.data.ContactDialogItem
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.PopupHelper2
import com.ralrevel.kotlin.util.gson.hasWildcardArguments
import com.ralrevel.kotlin.util.gson.withoutWildcards
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import java.lang.reflect.ParameterizedType

object PeerCircleHelper {

    /**
     * Does nothing for a logged-out user; otherwise reads the current READ_CONTACTS grant once and
     * passes it on.
     */
    fun checkContactPermission(activity: FragmentActivity) {
        if (!LoginUtils.isLoggedIn(activity)) {
            return
        }
        val hasContactPermission = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
        showContactDialog(activity, hasContactPermission)
    }

    /**
     * Fetches only when the people-know switch is true and at least peopleKnowIntervalMillis have
     * passed since the last recommend dialog, e.g. an interval of 86400000 with the dialog last
     * shown 1000 ms ago returns early. A null or false hasPermission makes it re-check the live
     * grant, which is why checkRecommendOnStart can pass null.
     */
    private fun fetchRecommendIfDue(activity: FragmentActivity, hasPermission: Boolean?) {
        if (PopupHelper2.ContactPrefs.peopleKnowSwitch != true) {
            return
        }
        if (System.currentTimeMillis() - PopupHelper2.ContactPrefs.lastShowRecommendDialogTime <
            PopupHelper2.ContactPrefs.peopleKnowIntervalMillis) {
            return
        }
        if (hasPermission == true) {
            fetchRecommendList(activity)
        } else if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED) {
            fetchRecommendList(activity)
        }
    }

    private fun showContactDialog(activity: FragmentActivity, hasPermission: Boolean) {
        // A null switch counts as off; the contact-circle switch must be on, and at least one of
        // people-know or guide-contact must be on too.
        val cnttCircleOn = PopupHelper2.ContactPrefs.cnttCircleSwitch == true
        if (!cnttCircleOn) return
        val peopleKnowOn = PopupHelper2.ContactPrefs.peopleKnowSwitch == true
        val guideContactOn = PopupHelper2.ContactPrefs.guideContactSwitch == true
        if (!peopleKnowOn && !guideContactOn) {
            return
        }

        // The pre-permission prompt only appears while this flag is false. The flag is set right
        // after showDialog, before the user answers, so every later call takes the branch below
        // whatever was chosen.
        if (!PopupHelper2.ContactPrefs.hasRequestedContactPermission) {
            createDialog {
                title = "“车300专业版”想访问您的通讯录"
                desc = "访问通讯录，可为您推荐通讯录好友，查看他们的卖车动态"
                addButton {
                    name = "不允许"
                    color_type = 3
                    // Declining stamps the guide time, so showGuideDialog waits a full
                    // guideContactIntervalMillis before it can appear.
                    buttonHandler = {
                        PopupHelper2.ContactPrefs.lastShowContactGuideTime =
                            System.currentTimeMillis()
                    }
                }
                addButton {
                    name = "好"
                    color_type = 3
                    // Accepting asks the system for READ_CONTACTS. A grant uploads contacts and
                    // checks for recommendations; a denial stamps the guide time just like the
                    // decline button.
                    buttonHandler = {
                        com.branerio.permission.Permissions.with(activity, Manifest.permission.READ_CONTACTS)
                            .prepare()
                            .ask(object : com.branerio.permission.GrantedCallback {
                                override fun permit() {
                                    uploadContacts(activity, cnttCircleOn)
                                    fetchRecommendIfDue(activity, true)
                                }
                            }, object : com.branerio.permission.DeniedCallback {
                                override fun refuse(permissions: List<String>) {
                                    PopupHelper2.ContactPrefs.lastShowContactGuideTime =
                                        System.currentTimeMillis()
                                }
                            })
                    }
                }
            }.showDialog(activity)
            PopupHelper2.ContactPrefs.hasRequestedContactPermission = true
            return
        }

        // Once the prompt has been shown, a granted permission uploads and fetches, and a missing
        // one offers the guide dialog instead of asking again.
        if (hasPermission) {
            uploadContacts(activity, cnttCircleOn)
            fetchRecommendIfDue(activity, true)
        } else {
            showGuideDialog(activity)
        }
    }

    /**
     * opt runs when the reply yields nothing to show. Errors go to ErrorPrinter and never call
     * opt.
     */
    private fun fetchRecommendList(activity: FragmentActivity, opt: () -> Unit = {}) {
        PeerCircleRepo
            .fetchHomeRecommend(activity)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .map(rx.functions.Func1<String, BaseModel> { it.toBaseModel() })
            .subscribe(RecommendResponseHandler(opt, activity), ErrorPrinter)
    }

    private fun String.toBaseModel(): BaseModel {
        return BaseModel(this)
    }

    /**
     * A failed BaseModel status calls opt. Otherwise the handler reads a status field from the
     * data JSON, and a missing field counts as "0".
     */
    class RecommendResponseHandler(private val opt: () -> Unit, private val activity: FragmentActivity) :
        rx.functions.Action1<BaseModel> {

        override fun call(baseModel: BaseModel) {
            if (!baseModel.status) {
                opt()
                return
            }
            val dataRaw = baseModel.data ?: ""
            val status = JsonUtils.getString2(dataRaw, "status") ?: "0"
            when {
                // Status "0" sets the cached flag, which makes checkRecommendOnStart fetch again
                // on a later start.
                status == "0" -> {
                    PopupHelper2.ContactPrefs.setCachedFlag(true)
                    opt()
                }
                // Status "-1" ends without calling opt or touching prefs.
                status == "-1" -> {
                }
                else -> {
                    // Any other status needs a non-empty list before anything is shown; empty
                    // data, "[]" or a list that parses empty all call opt.
                    if (dataRaw.isEmpty() || dataRaw == "[]") {
                        opt()
                        return
                    }
                    val listJson = JsonUtils.getString2(dataRaw, "list") ?: "[]"
                    val gson = Gson()
                    val type = object : TypeToken<List<ContactDialogItem>>() {}.type
                    // Hand Gson the list type with its wildcards resolved
                    val listType = if (type is ParameterizedType && type.hasWildcardArguments()) {
                        type.rawType
                    } else {
                        type.withoutWildcards()
                    }
                    val list = gson.fromJson<List<ContactDialogItem>>(listJson, listType)
                    if (list.isEmpty()) {
                        opt()
                        return
                    }
                    // isShown keeps a second copy from opening. Only an actual show stamps
                    // lastShowRecommendDialogTime, which feeds the interval check in
                    // fetchRecommendIfDue.
                    if (!ContactRecomDialog.isShown) {
                        ContactRecomDialog.newInstance(dataRaw).showIn(activity)
                        PopupHelper2.ContactPrefs.lastShowRecommendDialogTime =
                            System.currentTimeMillis()
                    }
                }
            }
        }
    }

    /**
     * Shared error callback: it prints the failure and nothing else, so the subscription ends
     * without any visible result.
     */
    object ErrorPrinter : rx.functions.Action1<Throwable> {
        override fun call(ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Re-runs the recommend check only after an earlier reply had status "0"; passing null lets
     * fetchRecommendIfDue read the current grant itself.
     */
    fun checkRecommendOnStart(activity: FragmentActivity) {
        val cached = PopupHelper2.ContactPrefs.getCachedFlag()
        if (cached) {
            fetchRecommendIfDue(activity, null)
        }
    }

    /**
     * Starts the upload service only when more than cnttCircleIntervalMillis has passed since
     * lastUploadContactsCircleTime and the switch is on. The online type, defaulting to "1", goes
     * along as the upload_status extra.
     */
    private fun uploadContacts(activity: FragmentActivity, cnttCircleOn: Boolean) {
        val elapsed = System.currentTimeMillis() - PopupHelper2.ContactPrefs.lastUploadContactsCircleTime
        val canUpload = elapsed > PopupHelper2.ContactPrefs.cnttCircleIntervalMillis
        val type = OnlineInfoHelp.getOnLineInfo().desc?.cnttCircle?.type ?: "1"
        if (!canUpload || !cnttCircleOn) {
            return
        }
        val intent = Intent(activity, UploadContactsService::class.java)
        intent.putExtra("upload_status", type)
        // From Android O on, an app in the background must use startForegroundService, and the
        // started service then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent)
        } else {
            activity.startService(intent)
        }
    }

    /**
     * Requires the guide switch to be on and guideContactIntervalMillis to have elapsed since the
     * last guide, decline or refusal stamp.
     */
    private fun showGuideDialog(activity: FragmentActivity) {
        if (PopupHelper2.ContactPrefs.guideContactSwitch != true) {
            return
        }
        val now = System.currentTimeMillis()
        if (now - PopupHelper2.ContactPrefs.lastShowContactGuideTime <
            PopupHelper2.ContactPrefs.guideContactIntervalMillis) {
            return
        }
        val config = OnlineInfoHelp.getOnLineInfo().desc?.guideContactConfig
        val icon = config?.icon ?: ""
        val title = config?.title ?: ""
        val subtitle = config?.subtitle ?: ""
        val url = config?.url ?: ""
        // shown is set before the transaction commits, so a quick second call cannot add another
        // copy. A config without a url shows nothing and leaves the timestamp unchanged.
        val dialogAlreadyShown = CommonDialog.shown
        if (!dialogAlreadyShown && url.isNotEmpty()) {
            CommonDialog.shown = true
            val dialog = CommonDialog.newInstance(icon, title, subtitle, url)
            val fragmentManager = activity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(dialog, CommonDialog.tag)
            // Lets the add go through even after the activity has saved its state, though the
            // dialog may then be lost if that state is restored.
            transaction.commitAllowingStateLoss()
            PopupHelper2.ContactPrefs.lastShowContactGuideTime = System.currentTimeMillis()
        }
    }
}

package com.ralrevel.price.remote

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ralrevel.kotlin.modules.enquiry.EnquireDetailAcitivty
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity

/** Opens car screens from links (pushes and messages). */
object CarNavigator {
    /** The detail of car carId. */
    @JvmStatic
    fun openViewHistory(carId: String, context: Context) {
        start(context, Intent(context, CarBasicInfoActivity::class.java).putExtra("id", carId), false)
    }

    /**
     * The wholesale car of a link key "enquiry_detail/ID" or "my_enquiry_detail/ID" (the user's own);
     * newTask for a context that is not an activity, src names the source for tracking.
     */
    @JvmStatic
    fun openEnquiryDetail(key: String, context: Context, newTask: Boolean, src: String?) {
        val intent = Intent(context, EnquireDetailAcitivty::class.java)
            .putExtra("carid", key.substringAfterLast("/"))
            .putExtra("src", src ?: "")
        if (key.startsWith("my_")) intent.putExtra("isOwner", "true")
        start(context, intent, newTask)
    }

    private fun start(context: Context, intent: Intent, newTask: Boolean) {
        if (newTask || context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

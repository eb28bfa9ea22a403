/*
 * Lets an adapter bind each PersonalInfo row to its holder by forwarding both to the activity's
 * bindItem.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.ralrevel.price.data.PersonalInfo
import com.peldevia.adapterlibrary.interfaces.Holder

class BindViewDataFunction(private val activity: PersonalInfoQueryActivity) : (Holder, PersonalInfo) -> Unit {
    override fun invoke(helper: Holder, item: PersonalInfo) {
        activity.bindItem(helper, item)
    }
}

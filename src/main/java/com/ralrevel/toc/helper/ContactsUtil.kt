package com.ralrevel.toc.helper

import android.content.Context
import android.provider.ContactsContract
import com.ralrevel.kotlin.help.PinyinUtils
import com.ralrevel.kotlin.modules.job_log.LocalContact

/**
 * Reads the phone's contacts (READ_CONTACTS must be granted).
 */
object ContactsUtil {

    /** One contact with all its numbers; an_update_time is the last change in ms. */
    class ContactsInfo(val name: String, val phoneList: MutableList<String>, var an_update_time: Long)

    /** Contacts by display name, each with its numbers. */
    @JvmStatic
    fun loadContactsByName(context: Context): List<ContactsInfo> {
        val byName = LinkedHashMap<String, ContactsInfo>()
        readPhones(context) { name, phone, updated ->
            val info = byName.getOrPut(name) { ContactsInfo(name, ArrayList(), updated) }
            if (phone !in info.phoneList) info.phoneList.add(phone)
            if (updated > info.an_update_time) info.an_update_time = updated
        }
        return byName.values.toList()
    }

    /** One row per number, keyed by the name's first letter in upper case ("#" when none). */
    @JvmStatic
    fun loadContactIndexItems(context: Context): List<LocalContact> {
        val list = ArrayList<LocalContact>()
        readPhones(context) { name, phone, _ ->
            val letter = PinyinUtils.getFirstLetter(name).uppercase()
            list.add(LocalContact(name, phone, if (letter.length == 1 && letter[0] in 'A'..'Z') letter else "#"))
        }
        return list.sortedWith(compareBy<LocalContact> { it.key == "#" }.thenBy { it.key })
    }

    private fun readPhones(context: Context, row: (String, String, Long) -> Unit) {
        val phone = ContactsContract.CommonDataKinds.Phone.NUMBER
        val name = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        val updated = ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP
        context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(name, phone, updated), null, null, "$name ASC")?.use {
            while (it.moveToNext()) {
                val number = (it.getString(1) ?: "").replace(" ", "").replace("-", "")
                if (number.isNotEmpty()) row(it.getString(0) ?: number, number, it.getLong(2))
            }
        }
    }
}

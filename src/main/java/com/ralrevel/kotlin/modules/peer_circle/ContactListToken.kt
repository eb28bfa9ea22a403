/*
 * Captures the generic contact-item list type so Gson can deserialize it.
 */
package com.ralrevel.kotlin.modules.peer_circle

import com.ralrevel.kotlin.data.ContactDialogItem
import com.google.gson.reflect.TypeToken

class ContactListToken : TypeToken<ArrayList<ContactDialogItem>>()

/*
 * Gson TypeToken keeping the List<PersonalInfo> type for deserializing JSON arrays.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.ralrevel.price.data.PersonalInfo
import com.google.gson.reflect.TypeToken

class PersonalInfoListToken : TypeToken<List<PersonalInfo>>()

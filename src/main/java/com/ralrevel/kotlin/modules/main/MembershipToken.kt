/*
 * Gson type token used to deserialize a `MyMembership` object from JSON.
 */
package com.ralrevel.kotlin.modules.main

import com.ralrevel.price.data.MyMembership
import com.google.gson.reflect.TypeToken

class MembershipToken : TypeToken<MyMembership>()

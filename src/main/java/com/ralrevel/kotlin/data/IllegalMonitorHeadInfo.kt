/*
 * Pairs a nullable count string with a nullable MembershipRight, which defaults to a new instance.
 */
package com.ralrevel.kotlin.data

data class IllegalMonitorHeadInfo(val count_info: String? = "",
                                  val membership_right: MembershipRight? = MembershipRight()
)

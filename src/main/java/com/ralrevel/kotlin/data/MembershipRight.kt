/*
 * Groups four membership parts, each defaulting to a newly constructed instance.
 */
package com.ralrevel.kotlin.data

data class MembershipRight(
    val button: Button? = Button(),
    val enable_count: EnableCount? = EnableCount(),
    val expire: Expire? = Expire(),
    val renewal: Renewal? = Renewal()
)

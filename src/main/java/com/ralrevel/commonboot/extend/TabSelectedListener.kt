/*
 * Adapts TabLayout.OnTabSelectedListener to optional lambdas. Each setter stores one callback, and
 * the matching override invokes it, doing nothing while it is unset.
 */
package com.ralrevel.commonboot.extend

import com.google.android.material.tabs.TabLayout

class TabSelectedListener:TabLayout.OnTabSelectedListener{

    /**
     * Unlike the other two, this callback is public, so it can be assigned or read directly.
     */
    var onTabSelected: ((tab: TabLayout.Tab?) -> Unit)? = null
    private var onTabUnselected: ((tab: TabLayout.Tab?) -> Unit)? = null
    private var onTabReselected: ((tab: TabLayout.Tab?) -> Unit)? = null
    override fun onTabReselected(tab: TabLayout.Tab?) {
        onTabReselected?.invoke(tab)
    }

    /**
     * Calling a setter again replaces the earlier callback.
     */
    fun onTabReselected(onTabReselected: (tab: TabLayout.Tab?) -> Unit) {
        this.onTabReselected = onTabReselected
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        onTabUnselected?.invoke(tab)
    }

    fun onTabUnselected(onTabUnselected: (tab: TabLayout.Tab?) -> Unit) {
        this.onTabUnselected = onTabUnselected
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        onTabSelected?.invoke(tab)
    }

    fun onTabSelected(onTabSelected: (tab: TabLayout.Tab?) -> Unit) {
        this.onTabSelected = onTabSelected
    }

}

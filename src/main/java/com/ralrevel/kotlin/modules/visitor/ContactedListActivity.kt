/*
 * Hosts VisitorListFragment in contacted mode, passing it a phone number taken from the intent or,
 * failing that, from the saved username.
 */
package com.ralrevel.kotlin.modules.visitor

import android.os.Bundle
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.R

class ContactedListActivity : MVPActivity() {
    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("已联系访客")
        var phoneNum = intent.getStringExtra("phone_num")
        // A missing or empty phone_num extra falls back to the stored username.
        if (phoneNum.isNullOrEmpty()) {
            phoneNum = getSharedString("username")
        }
        val fragment = VisitorListFragment()
        val bundle = Bundle()
        bundle.putString("phone_num", phoneNum)
        bundle.putBoolean("isContacted", true)
        fragment.arguments = bundle

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Using replace removes any fragment already in the content container instead of stacking
        // a new one on top.
        transaction.replace(R.id.content, fragment)
        transaction.commit()
    }

    override fun getLayoutId(): Int {
        return com.ralrevel.price.R.layout.avtivity_contacted_list
    }

    override fun initData() {}

    fun initListener() {}
}

/*
 * Hosts the enquiry list screen by setting the title bar, wiring the post button and placing an
 * EnquiryListFragment in fl_content. The post button records two analytics events. It then
 * requires login and a privilege check before it opens PostCarActivity. The fragment is looked up
 * by tag first, so a recreated activity reuses the instance the fragment manager already holds
 * instead of building a second one.
 */
package com.ralrevel.kotlin.modules.enquiry

import android.content.Intent
import android.os.Bundle
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.search_car.EnquiryListFragment
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.price.R
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.TrackUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import kotlinx.android.synthetic.main.activity_enquiry_list.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class EnquiryListActivity : MVPActivity() {
    private lateinit var fragment: EnquiryListFragment
    private val fragmentTag = "enquiry_tag"
    override fun getLayoutId() = R.layout.activity_enquiry_list

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("同行批发")
        // click handler that runs as a coroutine
        v_post_new.onClick {
            TrackUtil.getInstance().trackEvent(mContext, "来源", "批发列表", "批发_进入发布页面")
            EventTracker(mContext).put("来源", "同行批发列表页").track("进入发车页")
            // The privilege check and the navigation run only inside the login callback, after
            // login succeeds.
            LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    PostCarUtil.checkPrivilege(mContext, this@EnquiryListActivity) {
                        startActivity(
                            Intent(
                                mContext,
                                PostCarActivity::class.java
                            )
                        )
                    }
                }
            })
        }
        // This reuses a fragment the manager restored under fragmentTag, for example after a
        // configuration change, and otherwise creates a new one.
        fragment = if (supportFragmentManager.findFragmentByTag(fragmentTag).isNotNull())
            supportFragmentManager.findFragmentByTag(fragmentTag) as EnquiryListFragment
        else
            EnquiryListFragment()
        // Replacing with the same tag lets the lookup above find this fragment the next time.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment, fragmentTag)
            .commit()

    }

}

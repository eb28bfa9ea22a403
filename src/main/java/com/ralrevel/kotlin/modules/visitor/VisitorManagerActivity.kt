/*
 * Hosts three VisitorListFragment pages in a ViewPager that is tied to a tab layout. All pages
 * share one phone number, taken from the phone_num extra, or from the shared "username" value when
 * that extra is null or empty. Pages differ only by the type argument they pass. The title bar's
 * right button opens ContactedListActivity after a membership check.
 */
package com.ralrevel.kotlin.modules.visitor

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.ralrevel.kotlin.help.VipChecker
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_caller_manager.*
import org.jetbrains.anko.startActivity

class VisitorManagerActivity : MVPActivity() {

    fun onPostCreateExtra() {
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_caller_manager
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("访客管理")
        titleBar.showRightButton()
        titleBar.getRightButton().setText("已联系")
        // A missing or empty extra falls back to the stored username, so every page still gets a
        // phone number.
        var phoneNum = intent.getStringExtra("phone_num")
        if (phoneNum.isNullOrEmpty()) {
            phoneNum = getSharedString("username")
        }
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val fragment = VisitorListFragment()
                val bundle = Bundle()
                bundle.putString("phone_num", phoneNum)
                // Positions 0, 1 and 2 map to types "2", "3" and "4", and getCount keeps positions
                // within that range.
                when (position) {
                    0 -> bundle.putString("type", "2")
                    1 -> bundle.putString("type", "3")
                    2 -> bundle.putString("type", "4")
                }
                fragment.arguments = bundle
                return fragment
            }

            override fun getPageTitle(position: Int): CharSequence {
                when (position) {
                    0 -> return "看过"
                    1 -> return "收藏过"
                    2 -> return "联系过"
                }
                // Not reached while getCount returns 3.
                return ""
            }

            override fun getCount(): Int {
                return 3
            }
        }
        view_pager.adapter = adapter
        // The tabs take their labels from getPageTitle and stay in step with the pager.
        tab_layout.setupWithViewPager(view_pager)
        titleBar.setRightClickListener(View.OnClickListener {
            VipChecker.checkMembership(mContext) { startActivity<ContactedListActivity>() }


        })
    }


}

/*
 * Shows the user's car-info query orders as four tabbed pages, each a CarInfoOrderFragment given a
 * status type and the caller's fromCode. The activity owns a delete mode: the title bar's right
 * button toggles it, a left text button alternates between select-all and reset, and tv_delete
 * removes the selected orders of the current page. Fragments call back through DeleteCallBack to
 * show or hide the delete button and to leave delete mode.
 */
package com.ralrevel.kotlin.modules.car_info

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.visible
import com.ralrevel.price.R
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_personal_info_query_order.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class CarInfoOrderActivity : MVPActivity(), DeleteCallBack {
	lateinit var leftText: TextView
	
	/**
	 * fragments and tabs are parallel by index, so pager position i maps to tabs[i] and
	 * fragments[i]; both are filled once in initViews.
	 */
	var fragments = mutableListOf<CarInfoOrderFragment>()
	var tabs: MutableList<TabInfo> = mutableListOf()
	var deleting = false
	
	override fun getLayoutId(): Int {
		return R.layout.activity_personal_info_query_order
	}
	
	override fun initViews(savedInstanceState: Bundle?) {
		val title = intent.getStringExtra("title")
		setTitleText(pick(title.isNullOrBlank(), "车辆信息查询", title))
		// The adapter reads the lists only when asked, so filling them afterwards works as long as
		// that happens before view_pager.adapter is set.
		val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
			override fun getPageTitle(position: Int): CharSequence = tabs[position].title
			
			override fun getItem(position: Int) = fragments[position]
			
			override fun getCount(): Int {
				return fragments.size
			}
			
		}
		tab_layout.setupWithViewPager(view_pager)
		tab_layout.setBackgroundColor(Color.WHITE)
		tabs.add(TabInfo("全部", "0"))
		tabs.add(TabInfo("查询中", "3"))
		tabs.add(TabInfo("报告已出", "2"))
		tabs.add(TabInfo("查询失败", "-1"))
		for (tab in tabs) {
			val fragment = CarInfoOrderFragment()
			val data = Bundle()
			data.putString("type", tab.type)
			data.putInt("fromCode", intent.getIntExtra("fromCode", 0))
			fragment.arguments = data
			fragments.add(fragment)
		}
		view_pager.adapter = adapter
		// With four pages, a limit of three on each side keeps every fragment alive, so calls
		// through fragments reach attached pages.
		view_pager.offscreenPageLimit = 3
		tab_layout.setupWithViewPager(view_pager)
		// The "tab" extra is a page index, converted with toInt; without it the first page opens.
		val tab = intent.getStringExtra("tab") ?: "0"
		view_pager.currentItem = tab.toInt()
		view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
			// Switching pages leaves delete mode and hides the right button, which a fragment can
			// show again through showDelete.
			override fun onPageSelected(position: Int) {
				closeDeletion()
				titleBar.hideRightButton()
				fragments[view_pager.currentItem].refreshList()
			}
		})
		titleBar.setRightClickListener {
			if (deleting) {
				closeDeletion()
			} else {
				enterDeletion()
			}
		}
		titleBar.setRightButtonText("删除")
		leftText = TextView(mContext)
		leftText.gravity = Gravity.CENTER
		leftText.textSize = 16f
		leftText.setTextColor(Color.WHITE)
		val layoutParams = RelativeLayout.LayoutParams(dip(48f), dip(48f))
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
		layoutParams.setMargins(dip(10f), 0, 0, 0)
		titleBar.addView(leftText, layoutParams)
		leftText.gone()
		// 删除当前页选中的记录，订单号以逗号拼接
		tv_delete.onClick {
			// reduce throws on an empty list, so the empty check must come first; orders "12" and
			// "15" join to "12,15".
			val selectedOrders = fragments[view_pager.currentItem].selectedOrders
			if (selectedOrders.isEmpty()) {
				showToast("未选中查询记录")
				return@onClick
			}
			val orderIds = selectedOrders.map { it.orderId }.reduce { acc, s -> acc + "," + s }
			// After deletion only the current page is reloaded and delete mode ends.
			CarInfoOrderManager.deleteOrder(orderIds, this@CarInfoOrderActivity) {
				closeDeletion()
				fragments[view_pager.currentItem].refreshList()
			}
		}
	}
	
	override fun initData() {
	
	}
	
	override fun closeDeletion() {
		titleBar.setRightButtonText("删除")
		titleBar.leftButton.visibility = View.VISIBLE
		leftText.gone()
		deleting = false
		// All fragments are reset here, while enterDeletion touches only the current one.
		fragments.forEach { it.toggleDeleteMode(deleting) }
		tv_delete.gone()
	}
	
	private fun enterDeletion() {
		titleBar.setRightButtonText("取消")
		titleBar.leftButton.visibility = View.GONE
		showCheckAll()
		leftText.visible()
		deleting = true
		fragments[view_pager.currentItem].toggleDeleteMode(deleting)
		tv_delete.visible()
	}
	
	/**
	 * showCheckAll and showReset swap the label and listener, so taps alternate between selecting
	 * all and clearing.
	 */
	override fun showCheckAll() {
		leftText.text = "全选"
		leftText.setOnClickListener {
			fragments[view_pager.currentItem].selectAllDeletable().also { showReset() }
		}
	}
	
	override fun showReset() {
		leftText.text = "重置"
		leftText.setOnClickListener {
			fragments[view_pager.currentItem].clearSelection().also { showCheckAll() }
		}
	}
	
	/**
	 * Acts only when the reporting type matches the current tab's type, so a page in the
	 * background cannot change the button.
	 */
	override fun hideDelete(type: String) {
		if (tabs[view_pager.currentItem].type == type) titleBar.hideRightButton()
	}
	
	override fun showDelete(type: String) {
		if (tabs[view_pager.currentItem].type == type) titleBar.showRightButton()
	}
	
}

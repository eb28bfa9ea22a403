/*
 * Hosts SeekCarListFragment inside an MVP activity and takes the screen title from the launching
 * intent.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.os.Bundle
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity

class SeekCarListActivity : MVPActivity() {

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_seek_car
    }

    override fun initViews(savedInstanceState: Bundle?) {

        // activity 的标题
        val title = intent.getStringExtra("title")
        // A missing, empty or whitespace-only title extra falls back to the default title.
        setTitleText(if (title.isNullOrBlank()) "悬赏订单" else title)

        // 替换 fragment
        supportFragmentManager.beginTransaction().run {
            replace(R.id.flAutoSanActivity, SeekCarListFragment())
            // Committing while allowing state loss avoids an exception if state is already saved,
            // but the replacement may then be lost on restore.
            commitAllowingStateLoss()
        }
    }

    override fun initData() { }

}

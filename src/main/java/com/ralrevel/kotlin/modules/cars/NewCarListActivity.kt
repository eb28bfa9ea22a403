package com.ralrevel.kotlin.modules.cars

import android.os.Bundle
import com.ralrevel.kotlin.modules.search_car.NewCarListFragment
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity

/**
 * 新车大厅: hosts NewCarListFragment; a "CarSearchMapKey" map in the intent is the fragment's first search.
 */
class NewCarListActivity : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_platform_car

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title") ?: "新车大厅")
        if (savedInstanceState != null) return
        val fragment = NewCarListFragment()
        fragment.arguments = Bundle().apply {
            intent.getSerializableExtra("CarSearchMapKey")?.let { putSerializable("CarSearchMapKey", it) }
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }

    override fun initData() {
    }
}

package com.ralrevel.kotlin.modules.platformcar

import android.os.Bundle
import com.ralrevel.kotlin.modules.search_car.PlatformCarFragment
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity

/**
 * 平台车源: hosts PlatformCarFragment. The opening intent goes to the fragment under getKey(), so a filter
 * sent with from_inside=1 is applied; a "CarSearchMapKey" map is handed on as the fragment's search.
 */
class PlatformCarActivity : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_platform_car

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title") ?: "平台车源")
        if (savedInstanceState != null) return
        val fragment = PlatformCarFragment()
        fragment.arguments = Bundle().apply {
            putParcelable(getKey(), intent)
            intent.getSerializableExtra("CarSearchMapKey")?.let { putSerializable("CarSearchMapKey", it) }
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }

    override fun initData() {
    }

    companion object {
        @JvmStatic
        fun getKey(): String = "platform_car_intent"
    }
}

/*
 * Hosts InsurancePhotoFragment: the activity drops its title bar, keeps the screen on, passes any
 * order id from its intent on to the fragment, and closes when the back button is tapped.
 */
package com.ralrevel.kotlin.modules.insurance

import android.os.Bundle
import android.view.WindowManager
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.layout_insurance_photo.*

class InsurancePhotoActivity : MVPActivity() {

    override fun getLayoutId(): Int {
        return R.layout.layout_insurance_photo
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The title bar is removed from the root layout, and btnBack closes the activity instead.
        rootLayout.removeView(titleBar)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        val orderId = intent?.getStringExtra(InsurancePhotoFragment.orderIdKey()) ?: ""
        val fragment = InsurancePhotoFragment()
        // A missing or empty order id leaves the fragment with no arguments.
        if (orderId.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString(InsurancePhotoFragment.orderIdKey(), orderId)
            fragment.arguments = bundle
        }
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(
            R.id.insurance_photo_container,
            fragment
        )
        // This commit is allowed after state has been saved, so it does not throw then, though the
        // change can be lost on restore.
        beginTransaction.commitAllowingStateLoss()

        setSingleClickListener(btnBack) {
            finish()
        }

    }

    override fun initData() {

    }

}

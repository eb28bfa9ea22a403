package com.ralrevel.kotlin.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_scan.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class ScanActivity : MVPActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        scrollOffset.removeView(tagAdapter)

        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        btnBack.onClick {
            onBackPressed()
        }

        tvScanVin.onClick {
            if(licenseEntered){
                vinEntered = true
                EventTracker(mContext)
                        .put("来源", "拍行驶证切换tab")
                        .track("车架号统一识别页-扫车架号")
            }
            switchTab(TAB_VIN)
            // The current tab is disabled so tapping it again cannot rebuild its fragment.
            tvScanVin.isEnabled = false
            tvDriveLicense.isEnabled = true
            // A new fragment replaces the old one, so scan state is not kept across tab switches.
            showFragment(VinScanFragment())
        }

        tvDriveLicense.onClick {
            if(vinEntered){
                licenseEntered = true
                EventTracker(mContext)
                        .put("来源", "扫车架号切换tab")
                        .track("车架号统一识别页-拍行驶证")
            }
            switchTab(TAB_LICENSE)
            tvScanVin.isEnabled = true
            tvDriveLicense.isEnabled = false
            showFragment(VinCameraFragment())
        }

        val intent = intent
        val type = intent.getIntExtra(EXTRA_TYPE, TAB_VIN)
        val isOnly = intent.getBooleanExtra(EXTRA_ONLY, false)

        // performClick runs the handler while both entered flags are still false, so opening on a
        // tab is never tracked. Setting the flag afterwards makes the first switch to the other
        // tab tracked. Any type other than TAB_VIN or TAB_LICENSE selects no tab and shows no
        // fragment.
        if(TAB_VIN == type) {
            tvScanVin.performClick()
            vinEntered = true
            // Clickability is removed only after performClick, so the requested tab still opens
            // once.
            if(isOnly)
                tvDriveLicense.isClickable = false
        }else if(TAB_LICENSE == type){
            tvDriveLicense.performClick()
            licenseEntered = true
            if(isOnly)
                tvScanVin.isClickable = false
        }
        if(isOnly){
            goneView(tvDriveLicense)
            goneView(tvScanVin)
        }
    }

    private fun showFragment(fr: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flContainer, fr)
        // Allows a commit after state is saved instead of throwing; the transaction may then be
        // lost on restore.
        transaction.commitAllowingStateLoss()
    }

    private fun switchTab(position: Int) {
        when (position) {
            TAB_VIN ->{
                val drawable = resources.getDrawable(R.drawable.scan_vin_selected)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tvScanVin.setCompoundDrawables(null, drawable, null, null)
                tvScanVin.textColor = resources.getColor(R.color.blue_2a8cff)
                val drawable2 = resources.getDrawable(R.drawable.photo_dl_normal)
                // Sized from the VIN icon so both tab icons have the same bounds.
                drawable2.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tvDriveLicense.setCompoundDrawables(null, drawable2, null, null)
                tvDriveLicense.textColor = resources.getColor(R.color.white)
            }
            TAB_LICENSE -> {
                val drawable1 = resources.getDrawable(R.drawable.scan_vin_normal)
                drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                tvScanVin.setCompoundDrawables(null, drawable1, null, null)
                tvScanVin.textColor = resources.getColor(R.color.white)
                val drawable3 = resources.getDrawable(R.drawable.photo_dl_selected)
                drawable3.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                tvDriveLicense.setCompoundDrawables(null, drawable3, null, null)
                tvDriveLicense.textColor = resources.getColor(R.color.blue_2a8cff)
            }
            else ->{
                val drawable1 = resources.getDrawable(R.drawable.scan_vin_selected)
                drawable1.setBounds(0, 0, 0, 0)
                tvScanVin.setCompoundDrawables(null, drawable1, null, null)
                tvScanVin.textColor = resources.getColor(R.color.blue_2a8cff)
                val drawable3 = resources.getDrawable(R.drawable.photo_dl_normal)
                tvDriveLicense.setCompoundDrawables(null, drawable3, null, null)
                tvDriveLicense.textColor = resources.getColor(R.color.white)
            }
        }
    }

    // Tab switches are only tracked once the other tab has been shown
    private var vinEntered = false
    private var licenseEntered = false

    override fun initData() {
        // Default result is RESULT_OK with no extras. Callers tell a back-out apart by the
        // "cancel" extra, not by the result code.
        setResult(Activity.RESULT_OK, Intent())
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("cancel", true)
        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // reach the caller.
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    companion object {
        const val TAB_VIN = 1
        const val TAB_LICENSE = 2
        const val EXTRA_TYPE = "type"
        const val EXTRA_ONLY = "only"
    }
}

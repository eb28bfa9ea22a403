/*
 * Base activity for EPC screens: it picks a theme from the app type, installs a header bar as the
 * title, points the bar's close button at finishing activities above home, and on newer SDKs
 * creates a soft input helper that subclasses can attach a listener to.
 */
package com.ralrevel.commonepc.base

import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import com.ralrevel.commonboot.base.BaseActivity
import com.ralrevel.commonboot.base.ITitleBar
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.d.ClickActions
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster as SoftInputBugFixedUtil
import com.ralrevel.core.app.AppType
import com.ralrevel.core.app.appType

abstract class EpcBaseActivity : BaseActivity() {

    private lateinit var softInputBugFixedUtil: SoftInputBugFixedUtil

    override fun createTitle(): ITitleBar? {
        return createHeaderBar()
    }

    /**
     * The theme is set before super.onCreate so views built there use it; any app type besides PRO
     * and C2C gets the Pro theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        when (appType) {
            AppType.PRO -> setTheme(R.style.EpcProTheme)
            AppType.C2C -> setTheme(R.style.EpcC2CTheme)
            else -> setTheme(R.style.EpcProTheme)
        }
        super.onCreate(savedInstanceState)
        // At KITKAT or below the helper is never created, so the lateinit field stays unset.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            softInputBugFixedUtil = SoftInputBugFixedUtil.create(this)
        }
        (titleBar as? EpcTitleBar)?.setCloseButton(null, View.OnClickListener { ClickActions.finishActivitiesAboveHome() })
    }

    fun setSoftInputListener(softInputListener: SoftInputBugFixedUtil.SoftInputListener) {
        softInputBugFixedUtil.setListener(softInputListener)
    }

    open fun createHeaderBar(): EpcTitleBar? {
        val header = HeaderBarView(this)
        header.view.findViewById<View>(R.id.ib_left).setOnClickListener { onBackPressed() }
        return header
    }

    /**
     * Resolves against the theme chosen in onCreate, following references.
     */
    fun resolveThemeAttr(attrRes: Int): TypedValue {
        val typedValue = TypedValue()
        theme.resolveAttribute(attrRes, typedValue, true)
        return typedValue
    }
}

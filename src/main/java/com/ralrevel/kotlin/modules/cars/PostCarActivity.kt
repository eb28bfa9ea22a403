/*
 * Hosts a two-page pager for posting a car, with the used-car form on page 0 and the new-car form
 * on page 1. initViews first builds both fragments and copies the launching intent's extras into
 * their arguments. It then adds the two tab titles, attaches the adapter and opens the page named
 * by the "tab" extra. tabIndex follows the selected page, so onBackPressed asks the matching
 * fragment whether to confirm before leaving.
 */
package com.ralrevel.kotlin.modules.cars

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.util.findPagerFragment
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.Enquirydetailinfo
import com.ralrevel.price.data.PostNewCarInfo
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.google.android.material.tabs.TabLayout
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.viewlibrary.UselessViewPager

class PostCarActivity : MVPActivity() {
    lateinit var postUserCarFragment: PostUserCarFragment
    lateinit var postNewCarFragment: PostNewCarFragment
    /**
     * Filled in initViews after the adapter is built but before it is attached to the pager, so
     * getCount already returns 2 when the pager first reads it.
     */
    var pageTitles = mutableListOf<String>()
    var tabIndex = 0
    /**
     * The fragment setup calls must run before the adapter exists, because getItem hands out the
     * lateinit fragment fields.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        rootLayout.removeView(titleBar)
        setupUserCarFragment()
        setupNewCarFragment()

        val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getPageTitle(position: Int): CharSequence {
                return pageTitles[position]
            }

            override fun getItem(position: Int): Fragment {
                // Any position other than 0 maps to the new-car form, so the adapter only ever
                // serves these two fragment instances.
                return if (position == 0) postUserCarFragment else postNewCarFragment

            }

            // Only delegates to the base class, so removing a page keeps the default
            // FragmentPagerAdapter behavior.
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                super.destroyItem(container, position, item)
            }

            override fun getCount(): Int {
                return pageTitles.size
            }
        }
        findViewById<TabLayout>(R.id.tab_layout).setTabsFromPagerAdapter(pagerAdapter)
        pageTitles.add("发布二手车")
        pageTitles.add("发布新车")
        findViewById<UselessViewPager>(R.id.view_pager).adapter = pagerAdapter
        findViewById<UselessViewPager>(R.id.view_pager).offscreenPageLimit = 1
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(this.findViewById<UselessViewPager>(R.id.view_pager))
        // The extra arrives as a string and defaults to "0" when missing; for example "1" opens
        // the new-car page. Text that is not a number makes parseInt throw NumberFormatException.
        tabIndex = Integer.parseInt(intent.getStringExtra("tab") ?: "0")
        findViewById<UselessViewPager>(R.id.view_pager).currentItem = tabIndex
        findViewById<UselessViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                titleBar.applyDefaultStyle()
                // Kept in step with the visible page so that onBackPressed checks the right
                // fragment.
                tabIndex = position
                // Each page switch also checks the network and logs an entry event, using a
                // different event name for each page.
                NetworkUtil.checkNetwork(this@PostCarActivity)
                if (position == 0) {
                    EventTracker(context)
                            .put("来源", "发车页tab切换")
                            .track("进入发车页")
                } else if (position == 1) {
                    EventTracker(context)
                            .put("来源", "发车页tab切换")
                            .track("进入新车发车页")
                }
            }
        })
    }

    private fun setupUserCarFragment() {

        // Reuses a fragment the fragment manager already holds, for example after recreation, and
        // creates a new one only when the lookup returns null.
        postUserCarFragment = (findViewById<UselessViewPager>(R.id.view_pager).findPagerFragment(supportFragmentManager) as PostUserCarFragment?)
                ?: PostUserCarFragment()

        val bundle = Bundle()


        // A missing carInfo extra becomes an empty CarInfo, so this fragment always receives a
        // carInfo argument.
        val carInfo = intent.getSerializableExtra("carInfo") as CarInfo? ?: CarInfo()
        val isEditCar = intent.getBooleanExtra("edit", false)
        val type = intent.getStringExtra("type")
        val vin = intent.getStringExtra("vin") ?: ""
        val isEnquiry = intent.getBooleanExtra("enquiry", false)
        val enquirydetailinfo = intent.getParcelableExtra<Enquirydetailinfo>("enquiryInfo")

        if (carInfo.isNotNull()) {
            bundle.putSerializable("carInfo", carInfo)
        }
        if (isEditCar.isNotNull()) {
            bundle.putBoolean("edit", isEditCar)
        }
        if (isEnquiry.isNotNull()) {
            bundle.putBoolean("enquiry", isEnquiry)
        }
        if (enquirydetailinfo.isNotNull()) {
            bundle.putParcelable("enquiryInfo", enquirydetailinfo)
        }
        if (type.isNotEmptyStr()) {
            bundle.putString("type", type)
        }
        // vin is always passed; when the intent has none, it is an empty string.
        bundle.putString("vin", vin)

        postUserCarFragment.arguments = bundle
    }

    private fun setupNewCarFragment() {
        postNewCarFragment = (findViewById<UselessViewPager>(R.id.view_pager).findPagerFragment(supportFragmentManager) as PostNewCarFragment?)
                ?: PostNewCarFragment()

        val bundle = Bundle()

        val vin = intent.getStringExtra("vin") ?: ""
        // car_id is forwarded only when it passes isNotEmptyStr.
        val carId = intent.getStringExtra("car_id")
        val isEditCar = intent.getBooleanExtra("edit", false)
        val newCarInfo: PostNewCarInfo? = intent.getParcelableExtra(PostNewCarFragment.newCarInfoKey)

        if (isEditCar.isNotNull()) {
            bundle.putBoolean("edit", isEditCar)
        }
        if (newCarInfo.isNotNull()) {
            bundle.putParcelable(PostNewCarFragment.newCarInfoKey, newCarInfo)
        }
        if (carId.isNotEmptyStr()) {
            bundle.putString(PostNewCarFragment.carIdKey, carId)
        }

        bundle.putString("vin", vin)


        postNewCarFragment.arguments = bundle
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_post_car
    }

    override fun initData() {

    }

    override fun onStart() {
        super.onStart()
        // The back view is wired on every onStart and goes through the same confirmation path as
        // the system back key.
        findViewById<View>(R.id.v_back).setSingleClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        var isInCompleteInfo = false
        if (tabIndex == 0) {
            // The check is skipped unless the fragment is visible, and then isInCompleteInfo stays
            // false and the activity closes at once.
            if (postUserCarFragment.isVisible) {
                isInCompleteInfo = postUserCarFragment.isInfoComplete()
            }
        } else {
            if (postNewCarFragment.isVisible) {
                isInCompleteInfo = postNewCarFragment.hasInput()
            }
        }
        // Ask for confirmation before leaving a started post
        if (isInCompleteInfo) {
            DialogBuilder2(context)
                    .hideTitleBar()
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage("是否放弃本次发车?")
                    .setSureText2("放弃")
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Calls the superclass directly so that confirming skips this
                            // override's check and does not open the dialog again.
                            super@PostCarActivity.onBackPressed()
                        }
                    })
                    .create()
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume with fixed arguments, including when the user returns from another
        // screen.
        PostCarUtil.checkVinAndCert(this, "", "2", "")
    }
}

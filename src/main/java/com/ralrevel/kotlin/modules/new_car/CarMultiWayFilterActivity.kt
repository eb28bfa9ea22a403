/*
 * Presents a two-tab picker for choosing a new car, with a brand selector fragment on tab 0 and a
 * condition filter fragment on tab 1 in a ViewPager, linked to a TabLayout. A search icon is added
 * to the title bar and is shown only while tab 0 is selected. Tapping the icon clears the brand
 * selection and starts the model name search screen for a result. That result either scrolls the
 * brand list to the chosen brand or, if a series was also chosen, opens the model screen for that
 * series. Soft-keyboard open and close events are passed on to the filter fragment so it can
 * change its layout.
 */
package com.ralrevel.kotlin.modules.new_car

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.modules.platformcar.ModelNameSearchActivity
import com.ralrevel.kotlin.util.findPagerFragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.NewModelActivity
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.modules.MvpFragment
import com.branerio.qqresult.ResultListener
import com.branerio.qqresult.ResultStarter
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster
import kotlinx.android.synthetic.main.activity_car_multi_way_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class CarMultiWayFilterActivity : MVPActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_car_multi_way_filter
    }

    /**
     * Parallel to fragments: the adapter reads title i and fragment i for page i, so both lists
     * must be filled in the same order.
     */
    var titles: ArrayList<String> = ArrayList()
    var fragments: ArrayList<MvpFragment> = ArrayList()

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("选择新车")

        var rightImageView : ImageView = ImageView(context)

        rightImageView.setImageResource(R.drawable.search_white)

        // The icon is an 18dp square, centred vertically and pinned to the right edge with a 15dp
        // right margin.
        var imageViewLayoutParams : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(dip(18), dip(18))
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        imageViewLayoutParams.setMargins(0,0, dip(15), 0)
        titleBar.addView(rightImageView,imageViewLayoutParams)
        titles.add("品牌选车")
        titles.add("条件选车")
        var carSelectorFragment: CarSelectorFragment = CarSelectorFragment()
        var carFilterFragment: CarFilterFragment = CarFilterFragment()
        fragments.add(carSelectorFragment)
        fragments.add(carFilterFragment)

        // getItem returns the instances created above, and getCount follows fragments.size, so
        // titles needs at least as many entries as fragments.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

        }
        // The tabs are filled from the adapter first and are then bound to the pager so that tab
        // taps and swipes stay in step.
        tl_title.setTabsFromPagerAdapter(adapter)
        tl_title.setBackgroundColor(resources.getColor(R.color.white))
        vp_view.adapter = adapter
        tl_title.setupWithViewPager(vp_view)//将TabLayout和ViewPager关联起来
        vp_view.currentItem = 0
        vp_view.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Page 0 (brands) shows the search icon. Page 1 (conditions) hides it and first clears
            // any brand chosen on the selector.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        // 品牌
                        NetworkUtil.isNetworkAvailable(context)
                        showView(rightImageView)
                    }
                    1 -> {
                        // 其他
                        getSelectorFragment()?.resetBrandSelection()
                        goneView(rightImageView)
                    }
                }
            }
        })

        // updateFilterFragment receives isOpen directly, so an open keyboard calls
        // restoreFilterLayout and a closed keyboard calls applyBottomMargin.
        setSoftInputListener(object:SoftInputAdjuster.SoftInputListener{
            override fun change(isOpen: Boolean) {
                updateFilterFragment(isOpen)
            }
        })
        setSingleClickListener(rightImageView) {
            getSelectorFragment()?.resetBrandSelection()
            // The search screen is opened in brand/series mode, and ResultStarter sends its
            // returned Intent to onResult below.
            ResultStarter.startForResult(context,
                    Intent(this, ModelNameSearchActivity::class.java).putExtra(ModelNameSearchActivity.searchTypeKey, ModelNameSearchActivity.SearchType.BRAND_SERIES_KEY)
            ).launch(object : ResultListener {
                override fun onResult(intent: Intent) {
                    // The result carries a serializable map under this key. If the key is missing,
                    // nothing happens.
                    val obj = intent.getSerializableExtra("CarSearchMapKey")
                    if (obj != null) {
                        val map = obj as HashMap<*, *>
                        // Examples: a brand id below 1 shows an invalid-brand toast and stops.
                        // Brand 12 with series 0 scrolls the brand list to "12". Brand 12 with
                        // series 345 opens NewModelActivity with series "345" and an empty city.
                        val brandId = CommonUtil.toInt(map["brand"])
                        val brandName = map["brandName"] as String?
                        val seriesId = CommonUtil.toInt(map["series"])
                        val seriesName = map.get("series_name") as String?
                        if (brandId < 1) {
                            this@CarMultiWayFilterActivity.showToast("品牌Id不合法")
                            return
                        }
                        if (seriesId < 1) {
                            getSelectorFragment()?.scrollToBrand(brandId.toString())
                            return
                        }
                        this@CarMultiWayFilterActivity.startActivity<NewModelActivity>(
                                "series_name" to seriesName,
                                "series" to seriesId.toString(),
                                "city" to "")

                    }

                }
            })
        }
    }

    private fun getSelectorFragment(): CarSelectorFragment? {
        // Looks up the fragment the pager holds at index 0. This can be null, so every caller uses
        // a safe call.
        return vp_view.findPagerFragment(supportFragmentManager, 0) as CarSelectorFragment?
    }

   fun getFilterFragment(): CarFilterFragment? {
        return vp_view.findPagerFragment(supportFragmentManager, 1) as CarFilterFragment?
    }
    /**
     * Does nothing when tab 1's fragment cannot be found. Otherwise true restores the filter
     * layout and false applies its bottom margin.
     */
    fun updateFilterFragment(restore : Boolean){
        if (getFilterFragment().isNull()) return
        if (restore){
            getFilterFragment()?.restoreFilterLayout()
        }else{
            getFilterFragment()?.applyBottomMargin()
        }
    }
}

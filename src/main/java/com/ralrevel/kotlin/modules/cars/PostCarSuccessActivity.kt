/*
 * Shows the screen after a car is posted. It reads the tab, info and car_id intent extras to
 * decide which follow-up buttons are visible, and wires each button to the next screen. It also
 * fetches promotion copy from the server to fill the top banner and its button. A tab of 0 and any
 * other tab value pick different buttons and tracking labels. The edit extra is kept in editMode,
 * which onBackPressed reads to post PostCarSuccEditEvent on the default EventBus.
 */
package com.ralrevel.kotlin.modules.cars

import android.os.Bundle
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleDetailActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.activity.MyCarListActivity
import com.ralrevel.price.event.PostCarSuccEditEvent
import com.chenenyu.router.Router
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.json.getString
import com.peldevia.viewlibrary.Activity.BaseActivity
import kotlinx.android.synthetic.main.activity_post_car_success.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class PostCarSuccessActivity : BaseActivity() {

    /**
     * Set from the "edit" extra near the end of initData and read by onBackPressed, so it stays
     * false until initData has run.
     */
    var editMode = false

    override fun getLayoutId(): Int = R.layout.activity_post_car_success

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("发布成功")
    }

    override fun initData() {
        // A missing "tab" extra gives 0, while a non-numeric string makes toInt throw.
        val tab = intent.getStringExtra("tab")?.toInt() ?: 0
        // info is treated as JSON, but the visibility checks below only test whether it contains
        // the text "pool" or "wholesale" anywhere.
        val info = intent.getStringExtra("info") ?: ""
        val carId = intent.getStringExtra("car_id") ?: ""

        // With tab 0, only the look-car and look-enquiry buttons can show; with any other tab,
        // only tv_new_car shows.
        tv_look_car.showOrGone(tab == 0 && info.contains("pool"))
        tv_look_enquiry.showOrGone(tab == 0 && info.contains("wholesale"))
        tv_new_car.showOrGone(tab != 0)
        tv_continue_post_car.onClick {
            // Both branches open the same screen; only the logged source and event labels differ.
            if (tab == 0) {
                EventTracker(context)
                        .addCustomParam("来源", "发车成功页-继续发车")
                        .achieveEvent("进入发车页")
            } else {
                EventTracker(context)
                        .addCustomParam("来源", "新车发布成功页-继续发车")
                        .achieveEvent("进入新车发车页")
            }

            // Finishing here means Back from the posting screen does not return to this page.
            startActivity<PostCarActivity>("tab" to tab.toString())
            finish()
        }
        tv_new_car.setSingleClickListener {
            startActivity<NewCarSaleDetailActivity>("car_id" to carId, "src" to "新车发布成功页-查看新车")
            finish()
        }
        tv_look_car.onClick { startActivity<MyCarListActivity>("title" to "审核车辆", "opt" to "-2,10") }
        tv_look_enquiry.onClick {
            // Parses info's "wholesale" value as JSON, takes its "car_id", and inserts it into the
            // carid query parameter without URL-encoding.
            Router.build("che300://open/native/enquiry_detail?carid=${JsonUtils.getString(JsonUtils.getString(info, "wholesale"), "car_id")}&isOwner=false").go(this@PostCarSuccessActivity)
        }

        // onBackPressed reads this flag to decide whether to post the edit event.
        editMode = intent.getBooleanExtra("edit", false)
        checkPermission()
    }

    override fun onBackPressed() {
        // The event is posted only after the default back handling has run.
        super.onBackPressed()

        if (editMode) {
            EventBus.getDefault().post(PostCarSuccEditEvent())
        }
    }

    // Fills the promotion texts and the top button from the returned copywrite
    private fun checkPermission() {
        // Sends a GET with type=1; the response JSON is read from its data field below.
        val user = HttpUtil.Builder("pro/v2/home/check-permission")
                .Params("type", "1")
                .Obget()

        user.applySchedulers()
                .map { BaseModel(it) }
                .filter { it.trueStatus(context) }
                .subscribe({
                    // A missing copywrite falls back to "{}", which leaves every field below
                    // empty.
                    val copywrite = it.data.getString("copywrite") ?: "{}"

                    val url = copywrite.getString("url") ?: ""
                    val btnName = copywrite.getString("btn_name") ?: ""
                    val title = copywrite.getString("title") ?: ""
                    val desc = copywrite.getString("desc") ?: ""

                    // An empty title or desc leaves the text already shown in place.
                    if (title.isNotEmpty()) {
                        tv_top_promotion.text = title
                    }
                    if (desc.isNotEmpty()) {
                        tv_top_desc.text = desc
                    }

                    // Shown only when both url and btn_name are non-empty; a url with an empty
                    // btn_name hides the button but still attaches the listener below.
                    tv_post_top.showOrGone(url.isNotEmpty() && btnName.isNotEmpty())
                    tv_post_top.text = btnName

                    if (url.isNotEmpty()) {
                        tv_post_top.setSingleClickListener {
                            EventTracker(context)
                                    .addCustomParam("来源", "发车成功页-我要置顶")
                                    .achieveEvent("进入城市好店招募页")

                            Router.build(url).go(context)

                        }
                    }

                }, { it.printStackTrace() })
    }

}

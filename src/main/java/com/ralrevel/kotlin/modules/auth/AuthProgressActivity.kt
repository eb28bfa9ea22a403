/*
 * Shows the result of a user's verification request and offers a way to submit it again. initData
 * reads a JSON object string under "info" and a JSON array string under "user_type" from the
 * launching intent, and turns the array into a list of user types. It then lays the screen out for
 * one of three integer statuses: failed, under review or passed. Any other status closes the
 * screen at once. Both action buttons send the same two raw strings back to UserAuthActivityNew
 * and close this screen.
 */
package com.ralrevel.kotlin.modules.auth

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ralrevel.kotlin.data.UserTypeItem
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import kotlinx.android.synthetic.main.layout_auth_progress.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class AuthProgressActivity : MVPActivity(){
    companion object {
        const val EXTRA_AUTH_STATUS = "auth_status"
        const val STATUS_FAILED = 1
        const val STATUS_IN_PROGRESS = 2
        const val STATUS_FINISHED = 3
        const val TAG = "AuthProgressActivity"
        const val EXTRA_INFO = "info"
    }
    /**
     * Raw JSON string from the intent. It is parsed field by field with JsonUtil and passed
     * unchanged to the re-verification screen.
     */
    private var info: String? = ""
    // 执照图片
    private var licensePic: String? = ""
    // 门店图片
    private var doorPic: String? = ""

    /**
     * Raw JSON array string kept as received, so re-verification gets the same user-type list this
     * screen was given.
     */
    private var userTypeParam: String? = ""
    // 用户类型
    private val userTypes = ArrayList<UserTypeItem>()

    override fun initViews(savedInstanceState: Bundle?) {

        setTitleText("认证进度")
        // Both buttons do the same thing, and the status decides which one is visible: the review
        // branch hides tvUpdateInfo, and only showFailedState shows tvReAuth.
        tvUpdateInfo.setSingleClickListener {
            navigateToUserAuth()
        }

        tvReAuth.setSingleClickListener {
            navigateToUserAuth()
        }
    }

    // 重新认证（认证失败时和点击更新按钮时调用）
    private fun navigateToUserAuth() {
        // The extra keys match the ones initData reads. Calling finish() keeps the old status page
        // off the back stack.
        startActivity<UserAuthActivityNew>("info" to info, "user_type" to userTypeParam)
        finish()
    }

    /**
     * Hides every detail section and stretches the header to fill the screen with its content
     * centred, so only the icon, the reason and the retry button remain.
     */
    private fun showFailedState(){
        llBasicInfo.visibility = View.GONE
        llInfoUpload.visibility = View.GONE
        llHint.visibility = View.GONE

        val lp = llHeaderInfo.layoutParams as ViewGroup.LayoutParams

        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        llHeaderInfo.layoutParams = lp

        llHeaderInfo.gravity = Gravity.CENTER
        llHeaderInfo.invalidate()

        tv_fail_msg.visibility = View.VISIBLE
        // The prefix is added only when a reason exists. For example, reason "blurry" gives
        // "未通过原因：blurry". With no reason the view stays visible but blank.
        tv_fail_msg.text = if(!JsonUtil.getString(info,"reason").isEmptyStr()) "未通过原因：" + JsonUtil.getString(info,"reason") else ""
        tvReAuth.visibility = View.VISIBLE
    }

    override fun initData() {
        info = intent.getStringExtra("info")
        if (!info.isEmptyStr()) {
            // The ID section is shown only when id_no_pic is a non-empty string.
            llIdInfo.showOrGone(JsonUtil.getString(info, "id_no_pic").length > 0)
            licensePic = JsonUtil.getString(info, "license_pic")
            doorPic = JsonUtil.getString(info, "door_pic")
        }
        userTypeParam = intent.getStringExtra("user_type")
        if (!userTypeParam.isEmptyStr()) {
            // Each array element is turned back into a string and parsed again to read its id,
            // name and pic_type.
            val array = JsonUtil.toJSONArray(intent.getStringExtra("user_type"))

            for (i in 0 until array.length()) {
                val data = array.get(i).toString()
                val id = JsonUtil.getString(data, "id")
                val name = JsonUtil.getString(data, "name")
                val picType = JsonUtil.getString(data, "pic_type")
                userTypes.add(UserTypeItem(id, name, picType))
            }
        }


        // If the extra is missing, the default -1 matches no status, so the else branch finishes
        // the activity.
        when (intent.getIntExtra(EXTRA_AUTH_STATUS, -1)) {
            // 认证失败
            STATUS_FAILED -> {

                // Copies the current params before changing them. The failed state puts a 10dp gap
                // under the description, while the other two states use 35dp.
                val params = LinearLayout.LayoutParams(auth_progress_type_desc.layoutParams)
                params.gravity = Gravity.CENTER_HORIZONTAL
                params.setMargins(0, 0, 0, this.dip(10))
                auth_progress_type_desc.layoutParams = params
                auth_progress_type.setImageResource(R.drawable.auth_failed)
                auth_progress_type_desc.text = "审核未通过"
                showFailedState()
            }
            STATUS_IN_PROGRESS -> {

                tvUpdateInfo.visibility = View.GONE

                val params = LinearLayout.LayoutParams(auth_progress_type_desc.layoutParams)
                params.setMargins(0, 0, 0, this.dip(35))
                params.gravity = Gravity.CENTER_HORIZONTAL
                auth_progress_type_desc.layoutParams = params
                auth_progress_type.setImageResource(R.drawable.auth_in_progress)
                auth_progress_type_desc.text = "认证资料审核中"
                // While under review, the name and ID number fields show placeholder text instead
                // of real data.
                name.text = "认证审核中"
                idNum.text = "认证审核中"
                if (!info.isEmptyStr()) {
                    shopName.text = JsonUtil.getString(info, "shop_name")

                    if (!JsonUtil.getString(info, "user_type").isNullOrEmpty()) {
                        // Looks for the user type whose id equals info's user_type and shows its
                        // name. pic_type "1" shows the license and shop sections only when their
                        // picture strings are non-empty. "2" hides both sections. Any other value,
                        // or no match, leaves the views as they are.
                        for (item in userTypes) {
                            if (item.id == JsonUtil.getString(info, "user_type")) {
                                userType.text = item.name
                                if (item.pic_type == "1") {
                                    llLicenseInfo.showOrGone(!licensePic.isNullOrEmpty())
                                    llShopInfo.showOrGone(!doorPic.isNullOrEmpty())
                                } else if (item.pic_type == "2") {
                                    llLicenseInfo.hideView()
                                    llShopInfo.hideView()
                                }
                            }
                        }

                    }
                    // location is a nested JSON string. city_id must be a decimal integer string
                    // for Integer.parseInt. If no city matches, the text is set to null.
                    val cityId = JsonUtil.getString(JsonUtil.getString(info, "location"), "city_id")
                    val city = CityHelp.findCityById(Integer.parseInt(cityId))
                    userLoc.text = city?.city_name
                }
            }
            STATUS_FINISHED -> {
                val params = LinearLayout.LayoutParams(auth_progress_type_desc.layoutParams)
                params.gravity = Gravity.CENTER_HORIZONTAL
                params.setMargins(0, 0, 0, this.dip(35))
                auth_progress_type_desc.layoutParams = params
                auth_progress_type.setImageResource(R.drawable.auth_finished)
                auth_progress_type_desc.text = "审核通过"
                if (!info.isEmptyStr()) {
                    // Once the request has passed, the real name and ID number replace the review
                    // placeholders. The rest of this branch repeats the lookup used in the review
                    // state.
                    name.text = JsonUtil.getString(info, "user_name")
                    idNum.text = JsonUtil.getString(info, "id_no")
                    shopName.text = JsonUtil.getString(info, "shop_name")
                    if (!JsonUtil.getString(info, "user_type").isNullOrEmpty()) {
                        for (item in userTypes) {
                            if (item.id == JsonUtil.getString(info, "user_type")) {
                                userType.text = item.name
                                if (item.pic_type == "1") {
                                    llLicenseInfo.showOrGone(!licensePic.isNullOrEmpty())
                                    llShopInfo.showOrGone(!doorPic.isNullOrEmpty())
                                } else if (item.pic_type == "2") {
                                    llLicenseInfo.hideView()
                                    llShopInfo.hideView()
                                }
                            }
                        }

                    }
                    // Same city lookup as in the review branch, with the same requirement that
                    // city_id be numeric.
                    val cityId = JsonUtil.getString(JsonUtil.getString(info, "location"), "city_id")
                    val city = CityHelp.findCityById(Integer.parseInt(cityId))
                    userLoc.text = city?.city_name
                }
            }
            else -> finish()
        }

    }

    override fun getLayoutId() = R.layout.layout_auth_progress
}

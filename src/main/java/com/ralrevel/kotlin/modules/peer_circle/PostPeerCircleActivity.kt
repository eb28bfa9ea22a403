/*
 * Screen for composing and publishing a peer-circle post with body text, WeChat ID, city, tags,
 * images and a shop toggle. initViews wires the listeners, and initData loads the draft and
 * settings from "pro/v1/dealer-circle/info" into the fields, the tag picker and the
 * shortcut-phrase list. Posting is two steps: submitPost validates the form and calls
 * img_layout.startUpload, and showImages takes the image list and sends "post-article". After a
 * successful post the screen fires an EventBus event and finishes with RESULT_OK. selectedCity is
 * shared by the city picker, initData, the validation and the request.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.PopupHelper2
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.visible
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.stripWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.data.PeerTag
import com.ralrevel.price.event.PostPeerCircleEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.UIUtil
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.KeyboardUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster
import com.peldevia.viewlibrary.mvp.BaseView
import kotlinx.android.synthetic.main.activity_post_peer_circle.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.regex.Pattern

/**
 * 同行圈发布动态页
 */
class PostPeerCircleActivity : MVPActivity(), PeerCircleView2 {

    /**
     * Starts as the saved city from initData and is replaced by the picker result. submitPost
     * refuses to continue while it is null, and the `selectedCity!!` in showImages depends on that
     * check.
     */
    var selectedCity: City? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_post_peer_circle
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("发布动态")
        // Hides the post button and bottom bar while the soft keyboard is shown, and shows them
        // again when it closes.
        setSoftInputListener(object : SoftInputAdjuster.SoftInputListener {
            override fun change(keyboardShow: Boolean) {
                if (keyboardShow) {
                    tv_post.gone()
                    v_bottom.gone()

                } else {
                    tv_post.visible()
                    v_bottom.visible()
                }
            }
        })
        RxTextView.textChanges(et_content).subscribe({
            // The remaining count is 1000 minus the current length, so 30 typed characters shows
            // 970.
            tv_text_count.text = "还可以输入${1000 - it.length}字"
        }, {
            it.printStackTrace()
        })
        // Stops the parent scroll view from taking the gesture so the body field can scroll its
        // own text. Returning false still lets the EditText handle the touch.
        et_content.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
        // 微信号输入框中去掉汉字
        RxTextView.textChanges(et_wechart).subscribe({ newStr ->
            var text = newStr.toString()
            // Removes every character in the U+4E00–U+9FA5 range. replace drops all copies of a
            // matched character, so "ab中c中" becomes "abc".
            var bHasChinese = false
            var regex = "[\u4e00-\u9fa5]"
            var p = Pattern.compile(regex)

            for (i in 0 until newStr.length) {
                var str = newStr[i]
                var m = p.matcher(str.toString())
                if (m.matches()) {
                    bHasChinese = true
                    text = text.replace(str.toString(), "")
                }
            }

            // The text is only reset when something was removed. The setText call fires this
            // subscription again, but that pass finds nothing to remove, so it does not loop. The
            // cursor is then moved to the end.
            if (bHasChinese) {
                et_wechart.setText(text)
                et_wechart.setSelection(et_wechart.text.toString().length)
            }
        }, {
            it.printStackTrace()
        })
        RxTextView.textChanges(et_wechart).subscribe({
            // The clear icon shows only while the WeChat field has text.
            if (it.isNotEmpty()) {
                iv_del.visible()
            } else {
                iv_del.gone()
            }
        }, {
            it.printStackTrace()
        })
        RxView.focusChanges(et_wechart).subscribe({
        }, {
            it.printStackTrace()
        })
        tv_city.onClick {
            // Opens the city picker with recent cities shown and plates hidden, and reads the
            // chosen City from the "get_city_result_key" extra.
            ActivityResultStarter.with(this@PostPeerCircleActivity)
                .request(Intent(this@PostPeerCircleActivity, GetCityActivity::class.java), "showRecently" to true, "showPlate" to false)
                .subscribe { intent ->
                    selectedCity = intent.getParcelableExtra<City>("get_city_result_key")
                    tv_city.text = pick(isNull(selectedCity), "", selectedCity!!.city_name)
                }
        }
        scroll_view.setOnScrollChangeListener { _, _, _, _, _ -> }
        // Any touch on the scroll area hides the keyboard. Returning false lets scrolling go on as
        // normal.
        scroll_view.setOnTouchListener { v: View?, event: MotionEvent? ->
            KeyboardUtil.hideSoftInput(et_content.windowToken, mContext)
                false
        }
        // Logs the tap, closes the keyboard and opens the shortcut-phrase panel. tv_cancel closes
        // the panel.
        tv_short_cut_input.onClick {
            EventTracker(mContext).put("来源","输入框点击快捷输入").track("同行圈点击快捷输入")
            KeyboardUtil.hideSoftInput(et_content.windowToken, mContext)
            ll_short_cut.visible()
        }
        tv_cancel.onClick {
            ll_short_cut.gone()
        }
        iv_del.onClick {
            et_wechart.setText("")
        }
        tv_post.onClick {
            submitPost()
        }

        PeerCircleHints.showPublishRulesIfNeeded(this, {})
    }

    override fun initData() {

        // The city label falls back to "选择城市" when no city has been saved.
        selectedCity = CityHelp.loadSelectedCity(mContext)
        tv_city.text = selectedCity?.city_name ?: "选择城市"
        HttpUtil.Builder("pro/v1/dealer-circle/info")
            .ParamsNotNull("from", intent.getStringExtra("from"))
            .ParamsNotNull("params", intent.getStringExtra("params"))
            .Obget()
            .map {
                BaseModel(it)
            }
                .applySchedulersLifeLoading(this as BaseView)
                .subscribe({
                    // The store section is hidden unless "shop_module" is true. The saved content
                    // is inserted at position 0, so it goes in front of anything already typed.
                    if (!JsonUtils.getBoolean(it.data, "shop_module")) {
                        fl_store.gone()
                    }
                    tv_limit_desc.text = JsonUtils.getString2(it.data, "tag_limit_desc") ?: ""
                    et_content.text.insert(0, JsonUtils.getString2(it.data, "content") ?: "")
                    et_wechart.setText(JsonUtils.getString2(it.data, "wechat") ?: "")
                    cb_store.isChecked = JsonUtils.getBoolean(it.data, "show_shop")
                    // The tag list defaults to "[]" when the field is absent, so Gson returns an
                    // empty list.
                    val jsonTag = JsonUtils.getString2(it.data, "tag") ?: "[]"
                    val tagType = object : TypeToken<ArrayList<PeerTag>>() {}.type
                    // Works out the type passed to Gson. A parameterized type that isWildcard
                    // accepts is reduced to its raw ArrayList; any other type goes through
                    // stripWildcards.
                    val tagRawType: Type = if (tagType is ParameterizedType && isWildcard(tagType)) {
                        tagType.rawType
                    } else {
                        stripWildcards(tagType)
                    }
                    val listTag: ArrayList<PeerTag> = Gson().fromJson(jsonTag, tagRawType)
                    multi_select_view.setData(listTag)
                    // The tag limit comes from "tag_limit". The tags whose selected flag equals
                    // "1" start out selected.
                    multi_select_view.maxSelectNumber=JsonUtils.getInt2(it.data,"tag_limit")
                    multi_select_view.selectList =listTag.filter { tag ->
                        tag.selected=="1"
                    }
                    val idiom = JsonUtils.getString2(it.data, "idiom") ?: "[]"
                    val idiomType = object : TypeToken<ArrayList<String>>() {}.type
                    val idiomRawType: Type = if (idiomType is ParameterizedType && isWildcard(idiomType)) {
                        idiomType.rawType
                    } else {
                        stripWildcards(idiomType)
                    }
                    val listIdiom: ArrayList<String> = Gson().fromJson(idiom, idiomRawType)
                    // Each phrase row, when tapped, logs two tracking events, inserts the phrase
                    // at selectionEnd (the cursor, or the end of the selection) and closes the
                    // panel.
                    lv_short_cut.adapter = ListViewAdapter<String>(mContext)
                        .withData(listIdiom)
                        .setLayoutId(R.layout.item_post_peer_circle_short_cut)
                        .setConverter { c, data ->
                            c.setText(R.id.tv_text, data)
                            c.itemView.onClick {
                                EventTracker(mContext).put("来源", "快捷语底部弹框").track("同行圈快捷输入选择快捷语")
                                EventTracker(mContext).put("属性", data).track("同行圈快捷输入选择快捷语")
                                et_content.text.insert(et_content.selectionEnd, data)
                                ll_short_cut.gone()
                            }


                        }

                },
                {
                    // On failure the code shows the generic error, dismisses the loading dialog
                    // and prints the stack trace.
                    HttpUtil.showError(mContext)
                    dismissDialog()
                    it.printStackTrace()
                })
    }

    /**
     * Checks run in this order: non-blank body, city, at least one tag, then no duplicate images.
     * Each of the first three failures shows a centred toast and shakes the matching view. The
     * duplicate check just returns. The post request itself is sent later, from showImages.
     */
    private fun submitPost() {
        if(et_content.text.toString().trim().isEmptyStr()){
            showToast("请填写动态消息正文",Gravity.CENTER)
            UIUtil.shake(et_content)
            return
        }

        if (selectedCity==null){
            showToast("请选择城市",Gravity.CENTER)
            UIUtil.shake(tv_city)
            return
        }
       if (multi_select_view.selectList.isEmpty()){
            showToast("选择至少1个标签",Gravity.CENTER)
           UIUtil.shake(multi_select_view)
           return
        }
        if (!img_layout.checkNoDuplicates()) {
            return
        }
        img_layout.startUpload()
    }

    /**
     * For example, "3" shows "（已上传3张）". An empty or null value clears the label.
     */
    override fun showMessage3(s: String?) {
        if (s.isNotEmptyStr()) {
            tv_upload_number.text = "（已上传${s}张）"
        } else {
            tv_upload_number.text = ""
        }
    }

    override fun showImages(imgList: ArrayList<ImgInfo>) {
        // Leaves out the ADD placeholder entries. The "pic" parameter, a JSON array of URLs, is
        // only sent when at least one image remains.
        val picUrlList = imgList.filter { it.type != ImgInfo.ADD }.map { it.url }
        val params = HashMap<String, String>()
        if (picUrlList.isNotEmpty()) {
            params["pic"] = JsonUtils.toJson3(picUrlList)!!
        }
        // Tags follow the order of multi_select_view.data, not the order they were picked in, and
        // their ids are joined with commas, so ids 4 and 9 give "4,9". reduce needs a non-empty
        // list, which submitPost's tag check ensures.
        val selectedTags = multi_select_view.data.filter { multi_select_view.selectList.contains(it) }
        val tagId = selectedTags.map { it.id }.reduce { acc, s -> "$acc,$s" }
        HttpUtil.Builder("pro/v1/dealer-circle/post-article")
            .Params(params)
            .Params("tag", tagId)
            .Params("wechat", et_wechart.text.toString().trim())
            .Params("show_shop", pick(cb_store.isChecked, 1, 0).toString())
            .Params("content", et_content.text.toString().trim())
            .Params("area", JsonUtils.toJson3(selectedCity!!))
            .Obpost()
            .map { BaseModel(it) }
            .applySchedulersLifeLoading(this@PostPeerCircleActivity as BaseView)
            .subscribe({
                // On success the code logs tracking, posts PostPeerCircleEvent with
                // PopupHelper2.IdStore.uuid, returns RESULT_OK and closes the screen. Otherwise it
                // shows the server's msg.
                if (it.status) {
                    EventTracker(mContext).put("来源", "同行圈发布页").track("发布同行圈动态")
                    EventTracker(mContext).put("标签名称", selectedTags.map { tag -> tag.name }.reduce { acc, s -> "$acc,$s" }).track("发布同行圈动态")
                    if (cb_store.isChecked) {
                        EventTracker(mContext).put("展示店铺", "勾选展示店铺").track("发布同行圈动态")
                    }
                    ToastUtil2.show(mContext, "发布成功")
                    EventBus.getDefault().post(PostPeerCircleEvent(PopupHelper2.IdStore.uuid))
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                } else {
                    showToast(it.msg)
                }

            }, {
                // Network or parse errors show the generic error. Any fields already filled in
                // stay as they are.
                HttpUtil.showError(mContext)
                it.printStackTrace()
            })
    }

    override fun onBackPressed() {
        // Asks for confirmation only when hasUnsavedContent is true. Choosing "放弃" runs the normal
        // back behaviour; dismissing the dialog keeps the screen open.
        if (hasUnsavedContent()) {
            DialogBuilder2(mContext)
                    .hideTitleBar()
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage("是否放弃本次发布?")
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText2("放弃")
                    .setSureListener { super.onBackPressed() }
                    .create()
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only the body text and the tag selection count here. The WeChat ID, the city and the images
     * do not trigger the discard prompt.
     */
    private fun hasUnsavedContent() = (et_content.text.toString()
            .isNotEmptyStr()
            || multi_select_view.selectList.isNotEmpty())
}

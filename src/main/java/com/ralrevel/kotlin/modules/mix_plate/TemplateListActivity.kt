/*
 * Shows the signed-in user's plate templates in a refreshable list and, depending on the "from"
 * extra, either starts photo plate replacement with a tapped template or returns the chosen
 * template id and name to the caller. Every add, edit, login or history screen that finishes calls
 * initData. initData either clears the list when logged out or triggers the refresh listener,
 * which runs loadTemplateList. The pendingAdd flag remembers an add tapped while logged out and
 * replays it once the list has loaded after login.
 */
package com.ralrevel.kotlin.modules.mix_plate

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.data.MixTemplate
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.branerio.library.RefreshLayout
import com.branerio.result.ActivityResultLauncher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType

class TemplateListActivity : MVPActivity() {

    private val logTag = "TemplateListActivity"
    /**
     * Defaults to "0" when the extra is absent. "0" enables image replacement and the history
     * button, "1" returns the tapped template to the caller, and any other value shows the back
     * button but makes row taps do nothing.
     */
    private var fromSource = "0"
    /**
     * Set only by the empty-view add button when the user is logged out, and cleared by the next
     * successful load.
     */
    private var pendingAdd = false

    override fun initViews(savedInstanceState: Bundle?) {
        setTitle("自动换车牌")
        fromSource = intent.getStringExtra("from") ?: "0"
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_mix_no_data, null, false)
        val tvAdd = emptyView.findViewById<TextView>(R.id.tv_no_data_add)
        val tvDesc2 = emptyView.findViewById<TextView>(R.id.tv_desc2)
        val tvRule = emptyView.findViewById<TextView>(R.id.tv_rule)
        val tvDesc = emptyView.findViewById<TextView>(com.ralrevel.commonepc.R.id.tv_desc)

        // The empty view shows different hint text in stand-alone mode ("0") than when opened from
        // another screen.
        tvDesc2.showOrGone(fromSource != "0")
        tvRule.showOrGone(fromSource == "0")
        tvDesc.showOrGone(fromSource == "0")

        tvAdd.setSingleClickListener {
            EventTracker(mContext).put("来源", "车牌模板列表页缺省添加按钮")
                .track("进入自定义车牌填写页")
            // When logged out, the add is deferred until after login and a reload, because
            // openAddTemplate needs the current row count to enforce its limit.
            if (!LoginUtils.isLoggedIn(this)) {
                pendingAdd = true
                LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                    override fun callBack() {
                        initData()
                    }
                })
            } else {
                openAddTemplate()
            }
        }

        val tvBottomAdd = findViewById<TextView>(R.id.tv_add)
        // Unlike the empty-view button, this path has no login check of its own.
        tvBottomAdd.setSingleClickListener {
            EventTracker(mContext).put("来源", "车牌模板列表页底部添加按钮").track("进入自定义车牌填写页")
            openAddTemplate()
        }

        val tvBack = findViewById<TextView>(R.id.tv_back)
        tvBack.showOrGone(fromSource != "0")
        tvBack.setSingleClickListener {
            // Ends with RESULT_OK and empty id and name rather than cancelling, so the caller
            // always receives both extras.
            val intent = Intent()
            intent.putExtra("template_id", "")
            intent.putExtra("template_name", "")
            setResult(Activity.RESULT_OK, intent)
            this@TemplateListActivity.finish()
        }

        // Rows are bound by bindViewData and pulling to refresh runs loadTemplateList. Load-more
        // stays off because the whole list arrives in one request.
        findViewById<RefreshLayout>(R.id.refresh_layout).apply {
            setAdapter(
                RBAdapter<MixTemplate>(mContext)
                    .setLayoutId(R.layout.item_mix_plate)
                    .setConverter { h: ViewHelper, item: MixTemplate -> bindViewData(h as Holder, item) }
            )

            setRefreshListener {
                loadTemplateList()
            }

            setEmptyView(emptyView)
            setLoadMoreEnabled(false)
        }
        setupRightButton()
    }

    /**
     * Only stand-alone mode gets the history button. Opening it requires login, and returning from
     * it reloads the list.
     */
    fun setupRightButton() {
        if (fromSource == "0") {
            titleBar.setRightButtonText("替换历史")
            titleBar.showRightButton()
            titleBar.setRightClickListener(View.OnClickListener {
                // 需要登录
                LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                    override fun callBack() {
                        EventTracker(mContext).put("来源", "车牌模板列表右上角替换历史").track("进入车牌替换历史列表")
                        ActivityResultLauncher.with(this@TemplateListActivity)
                            .startForResult(Intent(this@TemplateListActivity, MixPhotoListActivity::class.java))
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe { initData() }
                    }
                })
            })
        }
    }

    fun openAddTemplate() {
        // A size above 4 blocks the add: with 4 rows the add page opens, with 5 the limit message
        // is shown. Returning from the add page always reloads.
        if (findViewById<RefreshLayout>(R.id.refresh_layout).list.size > 4) {
            showMessage("最多添加5个模板")
        } else {
            ActivityResultLauncher.with(this)
                .startForResult(Intent(this, MixCustomActivity::class.java))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { initData() }
        }
    }

    /**
     * Without network, only the loading dialog is dismissed and the list is left as it is. When
     * logged out, an empty list shows the empty view without a request. Otherwise refresh() fires
     * the listener that calls loadTemplateList.
     */
    override fun initData() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissDialog()
            return
        }
        if (!LoginUtils.isLoggedIn(this)) {
            findViewById<RefreshLayout>(R.id.refresh_layout).setData(ArrayList<MixTemplate>())
        } else {
            findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
        }
    }

    fun bindViewData(holder: Holder, item: MixTemplate) {
        val tv = holder.getView<TextView>(R.id.tv_plate)
        //车牌
        tv.text = item.content
        //背景
        try {
            // Missing colours default to white text on a black background.
            tv.setTextColor(android.graphics.Color.parseColor(item.font_color_info?.value ?: "#ffffff"))
            tv.background = MixPlateHelper.createBackgroundDrawable(this@TemplateListActivity, android.graphics.Color.parseColor(item.bg_color_info?.value ?: "#000000"))
        } catch (e: Exception) {
            Log.w(logTag, "${item.font_color_info?.value}:${item.bg_color_info?.value}")
            e.printStackTrace()
        }
        //字体
        val strokeTypeface = item.font_type_info?.id ?: ""
        // A font type id of "2" means bold; any other or missing id gives normal weight.
        if (strokeTypeface == "2") {
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        //编辑按钮
        val tvEdit = holder.getView<View>(R.id.tv_edit)
        tvEdit.setSingleClickListener {
            //编辑
            EventTracker(mContext).put("来源", "车牌模板列表页点击编辑按钮")
                .track("进入自定义车牌填写页")
            // The template being edited goes to the edit page as an extra. On return, an optional
            // "msg" extra is shown and then the list reloads.
            ActivityResultLauncher.with(this@TemplateListActivity)
                .startForResult(Intent(this@TemplateListActivity, MixCustomActivity::class.java), "template" to item)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    if (!it.getStringExtra("msg").isNullOrEmpty()) {
                        this@TemplateListActivity.showMessage(it.getStringExtra("msg"))
                    }
                    initData()
                }
        }

        val root = holder.itemView
        root.setSingleClickListener {
            // What a row tap does depends on the mode; values other than "0" and "1" do nothing.
            when (fromSource) {
                "0" -> {
                    // Allows up to 20 images. An empty selection is ignored; otherwise the images
                    // and this template's id go to the replacement screen.
                    PhotoPicker.showMultiImagePicker(contentView, this@TemplateListActivity, 20) {
                        if (it.isEmpty()) {
                            return@showMultiImagePicker
                        }

                        startActivity<MixPhotoActivity>("imageList" to it, "template_id" to (item.template_id ?: ""))
                    }
                }
                "1" -> {
                    val edit = intent.getBooleanExtra("edit", false)

                    // Returns immediately unless the caller asked for edit mode and supplied a
                    // current template id. In that case a confirmation dialog is shown first,
                    // because the dialog says the switch applies to the images at once.
                    if (!edit || intent.getStringExtra("template_id").isNullOrBlank()) {
                        return@setSingleClickListener returnSelectedTemplate(item)
                    }

                    //确定修改模板
                    DialogBuilder2(mContext)
                        .setMessage("选择模板后，图片将立即替换生效。确定继续？")
                        .hideTitleBar()
                        .setSureText2("确定")
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureListener {
                            returnSelectedTemplate(item)
                        }.create()
                        .show()
                }
            }
        }
    }

    /**
     * Shared by both "1" paths. A missing id or name is sent back as an empty string.
     */
    fun returnSelectedTemplate(item: MixTemplate) {
        EventTracker(mContext).put("来源", "二手车发布页-车牌模板列表")
            .track("发车时选中车牌模板")
        val intent = Intent()
        intent.putExtra("template_id", item.template_id ?: "")
        intent.putExtra("template_name", item.template_name ?: "")
        setResult(Activity.RESULT_OK, intent)
        this@TemplateListActivity.finish()
    }

    fun loadTemplateList() {
        HttpUtil.Builder("pro/v1/custom-license/template-list")
            .Obget()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({
                // A false status shows the server message and leaves the current rows in place.
                if (!(it.status)) {
                    ToastUtil2.show(mContext, it.msg)
                    return@subscribe
                }
                val json = it.data
                // A missing "template_list" key parses as "[]", which gives an empty list and so
                // shows the empty view.
                val resultJson = JsonUtils.getString2(json, "template_list") ?: "[]"
                val type = object : TypeToken<List<MixTemplate>>() {}.type
                // The TypeToken type is adjusted by the wildcard helpers before Gson uses it to
                // parse the array.
                val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                val templates = Gson().fromJson<List<MixTemplate>>(resultJson, rawType)
                findViewById<RefreshLayout>(R.id.refresh_layout).setData(templates)
                findViewById<RefreshLayout>(R.id.refresh_layout).setLoadMoreEnabled(false)
                // The bottom add bar appears only when templates exist; with none, the empty
                // view's button is the way to add.
                findViewById<LinearLayout>(R.id.ll_add).showOrGone(templates.isNotEmpty())
                // 添加界面标识
                if (pendingAdd) {
                    pendingAdd = false
                    openAddTemplate()
                }
            }, {
                // On failure, the loading dialog is closed and a generic network error is shown;
                // the list keeps its previous data.
                dismissDialog()
                it.printStackTrace()
                HttpUtil.showError(this@TemplateListActivity)
            })
    }

    override fun getLayoutId(): Int = R.layout.activity_template_list
}

/*
 * Provides the screen for creating or editing a custom plate template. On start it fetches the
 * colour options from the server and wires the colour rows, content field and save button to them.
 * If a "template" extra was passed, it then fills the fields from that template. The fields
 * bgColorInfo, fontColorInfo, fontType and templateId hold the edited state; each colour pick,
 * style chip tap, template load and keyboard hide calls refreshSaveState to redraw the preview.
 * Saving posts that state, deleting posts templateId, and pressing back compares the state with
 * the passed template before leaving.
 */
package com.ralrevel.kotlin.modules.mix_plate

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.data.ConfigInfo
import com.ralrevel.kotlin.data.MixTemplate
import com.ralrevel.kotlin.data.TemplateConfig
import com.ralrevel.kotlin.textwatch.ClearButtonWatcher
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.awaitData
import com.ralrevel.kotlin.util.getBaseScope
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.KeyboardUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.getString2
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster
import kotlinx.android.synthetic.main.activity_mix_custom.*
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType

/**
 *  # 自定义模板编辑页面
 *
 */
class MixCustomActivity : MVPActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_mix_custom
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitle("自定义模板")
    }

    private val tag = "MixCustomActivity"

    /**
     * Runs in a coroutine because loadTemplateArguments suspends on awaitData. The colour rows and
     * save button get their listeners only after that response is handled.
     */
    override fun initData() {
        getBaseScope().launch {
            loadTemplateArguments()
        }
    }

    /**
     * Null means no colour has been chosen yet. validateInput rejects that, and onBackPressed
     * treats it as untouched for a new template.
     */
    var bgColorInfo: ConfigInfo? = null
    var fontColorInfo: ConfigInfo? = null

    /**
     * Id of the selected text style. Only "2" renders bold in refreshSaveState; every other id
     * renders normal. typeList supplies the two chips.
     */
    var fontType: String = "1"
    val typeList = arrayListOf(ConfigInfo("1", "普通", ""), ConfigInfo("2", "粗体", ""))

    //当前模板id
    var templateId = ""


    //删除模板
    private fun deleteTemplate() {
        // Inside run, this is the id string. A blank id means there is no saved template to
        // delete, so the call returns without a request.
        templateId.run {
            if (isBlank()) return
            HttpUtil.Builder("pro/v1/custom-license/delete-template")
                .Params("template_id", this).Obpost().applySchedulersWithLife(this@MixCustomActivity)
                .map { BaseModel(it) }
                .subscribe({
                    // A false status shows the server message and keeps the screen open. Success
                    // hands the message back as the RESULT_OK result and closes.
                    if (!it.status) {
                        showMessage(it.msg)
                    } else {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("msg", it.msg)
                        })
                        finish()
                    }
                }, {
                    // Network or conversion errors only show the generic error and log the stack
                    // trace.
                    HttpUtil.showError(mContext)
                    it.printStackTrace()
                })
        }
    }


    /**
     * 加载数据结构
     */
    private suspend fun loadTemplateArguments() {
        // Shows a loading dialog. Each early return below dismisses it itself before showing its
        // message.
        HttpUtil.Builder("pro/v1/custom-license/template-arguments").Obget().applySchedulersLifeLoading(this)
            .map { BaseModel(it) }.awaitData().let {
                // A null result from awaitData is treated as a failed request.
                if (it.isNull()) {
                    dismissDialog()
                    HttpUtil.showError(this@MixCustomActivity)
                    return
                }
                if (!it?.status!!) {
                    dismissDialog()
                    this@MixCustomActivity.showMessage(it.msg)
                    return
                }
                val data: String = it.data
                // Builds the Gson target type. A parameterized type with wildcards falls back to
                // its raw type; any other type has its wildcards removed.
                val type = object : TypeToken<TemplateConfig>() {}.type
                val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                // Gson yields null for an empty document, which is why the null check follows.
                val config: TemplateConfig = Gson().fromJson(data, rawType)
                if (config.isNull()) {
                    dismissDialog()
                    this@MixCustomActivity.showMessage("Json解析异常")
                    return
                }
                // Listeners are bound before a template is applied. applyTemplate ends with
                // refreshSaveState, so a complete template shows its preview at once.
                bindTemplateConfig(config)
                //填入类型数据
                setupTypeList()
                //模板传递了进来
                val mixTpl = intent.getParcelableExtra<MixTemplate>("template")
                // Without the extra the screen creates a new template, templateId stays blank and
                // the delete button stays hidden.
                if (mixTpl.isNotNull()) {
                    applyTemplate(mixTpl!!)
                }
            }
    }

    //填入类型数据
    private fun setupTypeList() {
        rv_type.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        val adapter = RBAdapter<ConfigInfo>(mContext).setLayoutId(R.layout.item_mix_text_type).withData(typeList)
            .setConverter(ItemConverter<ConfigInfo> { holder, item ->
                val tvType = holder.findView(R.id.tv_type) as TextView
                //更新显示内容
                fun updateStyle() {
                    // A chip is highlighted only while its id equals fontType.
                    if (fontType == item.id) {
                        tvType.setBackgroundResource(R.drawable.round_2a8cff_radius_16dp)
                        tvType.setTextColor(ContextCompat.getColor(this, R.color.white))
                    } else {
                        tvType.setBackgroundResource(R.drawable.round_e5e5e5_radius_16)
                        tvType.setTextColor(ContextCompat.getColor(this, R.color.gray_666666))
                    }
                }
                tvType.text = item.name
                updateStyle()
                // Stores the tapped id, falling back to "1" for a null id. The whole adapter is
                // then refreshed so the previously selected chip loses its highlight, and the
                // preview is redrawn.
                holder.itemView.setSingleClickListener {
                    hideKeyboard()
                    fontType = item.id ?: "1"
                    updateStyle()
                    (rv_type.adapter as RBAdapter<ConfigInfo>).refresh()
                    refreshSaveState()
                }
            })
        rv_type.adapter = adapter
        adapter.refresh()
    }

    //隐藏键盘
    private fun hideKeyboard() =
        KeyboardUtil.hideSystemKeyboard(this@MixCustomActivity, tv_content)


    /**
     * Copies the template into the edit state and the views. A missing font type defaults to "1",
     * the same default onBackPressed uses when comparing.
     */
    private fun applyTemplate(template: MixTemplate) {
        bgColorInfo = template.bg_color_info
        val content = template.content
        fontColorInfo = template.font_color_info
        fontType = template.font_type_info?.id ?: "1"
        tv_bg.text = bgColorInfo?.name ?: ""
        tv_content.setText(content)
        tv_color.text = fontColorInfo?.name ?: ""
        templateId = template.template_id ?: ""
        // The button text is always set, but the button is shown only when the template has an id.
        // Tapping it asks for confirmation before deleteTemplate runs.
        titleBar.apply {
            setRightButtonText("删除")
            if (templateId.isNotBlank()) {
                showRightButton()
            }
            setRightClickListener(View.OnClickListener {
                DialogBuilder2(this@MixCustomActivity.mContext).setMessage("是否删除此模板？").hideTitleBar()
                    .setSureText2("删除").setSureColor(R.color.blue_2a8cff)
                    .setSureListener(View.OnClickListener {
                        deleteTemplate()
                    }).show3()
            })
        }
        refreshSaveState()
    }

    private fun bindTemplateConfig(config: TemplateConfig) {
        // Each colour row opens a popup with the current choice and the server's option list. The
        // callback stores the pick, shows its name and refreshes the preview.
        ll_bg_color.setSingleClickListener {
            hideKeyboard()
            MixPlateHelper.createColorPopup(
                this@MixCustomActivity,
                "车牌背景色",
                bgColorInfo,
                config.bg_color_info
            ) {
                bgColorInfo = it
                tv_bg.text = it.name
                refreshSaveState()
            }.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0)
        }
        ll_tv_color.setSingleClickListener {
            hideKeyboard()
            MixPlateHelper.createColorPopup(
                this@MixCustomActivity,
                "字体颜色",
                fontColorInfo,
                config.font_color_info
            ) {
                fontColorInfo = it
                tv_color.text = it.name
                refreshSaveState()
            }.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0)
        }
        tv_content.addTextChangedListener(ClearButtonWatcher(v_content_del))
        // Consumes the editor action only when its key event has code 66. A null event is passed
        // through.
        tv_content.setOnEditorActionListener { _, _, event -> event?.keyCode == 66 }
        v_content_del.setSingleClickListener {
            tv_content.setText("")
        }
        // Typing does not refresh the preview. It updates when the soft keyboard hides, which the
        // listener reports as false.
        setSoftInputListener(SoftInputAdjuster.SoftInputListener {
            if (!it) refreshSaveState()
        })
        tv_save.setSingleClickListener {
            hideKeyboard()
            // With showToast true, the first missing input is reported to the user and nothing is
            // sent.
            if (!validateInput(true)) return@setSingleClickListener
            submitTemplate()
        }
    }

    //提交模板
    private fun submitTemplate() {
        // template_id is blank for a new template and the existing id when editing. The colour ids
        // are non-null here because validateInput passed.
        HttpUtil.Builder("pro/v1/custom-license/submit-template").Params("bg_color", bgColorInfo?.id)
            .Params("content", tv_content.text.toString()).Params("font_color", fontColorInfo?.id)
            .Params("font_type", fontType).Params("template_id", templateId).Obpost()
            .applySchedulersLifeLoading(this).map { BaseModel(it) }
            .subscribe({
                if (!it.status) {
                    showMessage(it.msg)
                } else {
                    // This local templateId shadows the field. The id and name from the response
                    // are returned to the caller together with the message.
                    val templateId = it.data.getString2("template_id")
                    val templateName = it.data.getString2("template_name")
                    EventTracker(mContext).track("模板参数", templateName).track("保存自定义车牌模板")
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("template_id", templateId)
                        putExtra("template_name", templateName)
                        putExtra("msg", it.msg)
                    })
                    finish()
                }
            }, {
                HttpUtil.showError(mContext)
                it.printStackTrace()
            })
    }


    //返回拦截，提示是否保存
    override fun onBackPressed() {
        // For a new template, any chosen colour or non-blank content counts as a change, but a
        // style choice alone does not. For an existing template, each field is compared with
        // equals. Example: a template with font_type_info null and fontType "1" is unchanged.
        val mixTpl = intent.getParcelableExtra<MixTemplate>("template")
        var changed = false
        if (mixTpl.isNull()) {
            if (bgColorInfo.isNotNull() || !tv_content.text.isNullOrBlank() || fontColorInfo.isNotNull()) changed =
                true
        } else {
            if (mixTpl!!.bg_color_info != bgColorInfo || mixTpl.content != tv_content.text.toString() || mixTpl.font_color_info != fontColorInfo || (mixTpl.font_type_info?.id ?: "1") != fontType) {
                changed = true
            }
        }
        // Confirming the dialog runs the default back handling. Dismissing it keeps the screen
        // open.
        if (changed) {
            val dialogBuilder2 = DialogBuilder2(mContext)
            dialogBuilder2.hideTitleBar().setMessageGravity(Gravity.CENTER)
                .setMessage("此模板尚未保存，是否退出？").setSureText2("退出")
                .setSureColor(R.color.blue_2a8cff).setSureListener {
                    super.onBackPressed()
                }.create().show()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Checks background, content and font colour in that order and stops at the first missing one.
     * Only the save button passes true, so refreshSaveState stays silent.
     */
    private fun validateInput(showToast: Boolean): Boolean {
        if (bgColorInfo.isNull()) {
            if (showToast) showMessage("请选择车牌背景色")
            return false
        }
        if (tv_content.text.isNullOrBlank()) {
            if (showToast) showMessage("请输入车牌内容")
            return false
        }
        if (fontColorInfo.isNull()) {
            if (showToast) showMessage("请选择字体颜色")
            return false
        }
        return true
    }

    //刷新保存状态
    @Suppress("DEPRECATION")
    private fun refreshSaveState() {
        // The preview container and the hint are shown mutually exclusively, based on whether all
        // three inputs are present.
        val valid = validateInput(false)
        cl_content.showOrGone(valid)
        tv_pre_hint.showOrGone(!valid)
        if (!valid) return
        //显示模板预览
        tv_plate.text = tv_content.text
        // Color.parseColor throws on a malformed value. The exception is logged with both values,
        // and the preview keeps its previous colours. The white and black defaults apply only when
        // a chosen ConfigInfo has a null value.
        try {
            tv_plate.setTextColor(Color.parseColor(fontColorInfo?.value ?: "#ffffff"))
            tv_plate.setBackgroundDrawable(
                MixPlateHelper.createBackgroundDrawable(
                    this, Color.parseColor(
                        bgColorInfo?.value ?: "#000000"
                    )
                )
            )
        } catch (e: Exception) {
            Log.w(tag, "${fontColorInfo?.value}:${bgColorInfo?.value}")
            e.printStackTrace()
        }
        // Only id "2" is bold, so a missing or unknown id renders normal.
        if (fontType == "2") {
            tv_plate.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            tv_plate.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }


}

/*
 * Implements a screen for reporting a user: it reads the reported user's uuid from the intent,
 * loads the selectable reasons from the server into a single-choice list, and lets the user add
 * text and images. Submitting first runs local checks, then starts the image layout's upload; the
 * report is posted only when the image list comes back through showImages. Reason selection, the
 * required-text flag and the network-error flag live in fields that the list binder, the validator
 * and the keyboard listener all read. The load-error view offers a retry that reloads the reasons.
 */
package com.ralrevel.kotlin.modules.im

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.data.ReportReasonItem
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleView2
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.runDelayed
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcardType
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster.SoftInputListener
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.activity_report.*
import org.jetbrains.anko.dip

/**
 * Acts as the PeerCircleView2 callback target, so the image layout can hand its image list back to
 * this activity for posting.
 */
class ReportActivity : MVPActivity(), PeerCircleView2 {

    companion object {
        const val EXTRA_UUID = "uuid"
    }

    /**
     * Wraps the raw response string in a BaseModel so the subscriber can read its status, msg and
     * data fields.
     */
    private object ReportSubmitMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel = BaseModel(s)
    }

    private object ReportDescMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel = BaseModel(s)
    }

    /**
     * Sent as reported_uuid; when it is empty the screen closes shortly after opening.
     */
    private var reportedUuid = ""
    /**
     * Id of the chosen reason, sent as report_reason; it stays empty until a row is tapped.
     */
    private var reportReason = ""
    /**
     * Name of the chosen reason, used only as the tracking parameter after a successful submit.
     */
    private var reportDesc = ""
    /**
     * Set while binding the type "1" row, so it follows that row's selection only after the list
     * rebinds it.
     */
    private var customTextRequired = false
    /**
     * Read by the soft-input listener so that closing the keyboard does not bring the submit
     * button back over the error view.
     */
    private var noNetwork = false
    private lateinit var reasonAdapter: RPAdapter<ReportReasonItem>
    private var reasonItems = ArrayList<ReportReasonItem>()

    override fun getLayoutId(): Int = R.layout.activity_report

    override fun initData() {
        loadReasons()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("违规举报")

        reportedUuid = intent?.getStringExtra(EXTRA_UUID) ?: ""
        // Setup still runs after the toast; the 500 ms delay lets the toast appear before finish.
        if (reportedUuid.isEmpty()) {
            showToast("用户id不可为空")
            Handler().postDelayed({ finish() }, 500)
        }

        setupInputListeners()
        setupReasonList()

        setSoftInputListener(object : SoftInputListener {
            override fun change(isOpen: Boolean) {
                if (noNetwork) {
                    tv_submit.goneView()
                } else {
                    // Hides submit while the keyboard is open, so it does not sit above the
                    // keyboard.
                    tv_submit.showOrGone(!isOpen)
                }
            }
        })

        tv_submit.setSingleClickListener {
            validateAndSubmit()
        }

        tv_retry.setSingleClickListener {
            loadReasons()
        }
    }

    private fun setupReasonList() {
        reasonAdapter = RPAdapter<ReportReasonItem>(this)
                .withData(reasonItems)
                .setLayoutId(R.layout.layout_item_reason)
                .setConverter(object : PositionItemConverter<Any> {
                    override fun convert(holder: ViewHelper, o: Any, position: Int) {
                        val item = o as ReportReasonItem
                        // Update icon state
                        val icon = holder.findView(R.id.iv_reason_status) as ImageView
                        // The icon reads selection from reasonItems by position, while the text
                        // and the type check use the bound item.
                        if (reasonItems[position].selected) {
                            icon.setImageResource(R.drawable.ic_reason_selected)
                        } else {
                            icon.setImageDrawable(resources.getDrawable(R.drawable.bg_reason_circle))
                        }
                        holder.setText(R.id.tv_reason_content, item.name)

                        // Only a type "1" reason makes the text mandatory; the title and star are
                        // switched here, and validateReport relies on the same flag.
                        if (item.type == "1") {
                            if (item.selected) {
                                customTextRequired = true
                                tv_custom_reason_title.text = "文字说明"
                                tv_star.showView()
                            } else {
                                customTextRequired = false
                                tv_custom_reason_title.text = "文字说明（选填）"
                                tv_star.goneView()
                            }
                        }

                        holder.getItemView().setOnClickListener {
                            // Clears every row first, so the toggle on the next line always ends
                            // with this row selected; tapping the selected row again keeps it
                            // selected.
                            for (r in reasonItems) r.selected = false
                            item.selected = !item.selected
                            reportReason = item.id ?: ""
                            reportDesc = item.name ?: ""
                            reasonAdapter.refresh()
                        }
                    }

                })
        rv_reasons.adapter = reasonAdapter

        rv_reasons.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val dividerHeight = 1
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // This is the adapter position of the view, not a count; the first row gets no top
                // gap.
                val itemCount = parent.getChildAdapterPosition(view)
                if (itemCount == 0){
                    return
                }
                outRect.top = dividerHeight
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                paint.color = ContextCompat.getColor(this@ReportActivity, R.color.gray_f0f0f0)
                val cound = parent.childCount
                for (i in 0 until cound) {
                    val child = parent.getChildAt(i)
                    val position = parent.getChildAdapterPosition(child)
                    if (position == 0){
                        continue
                    }
                    // The divider starts 15dp in from the left padding and fills the 1px gap that
                    // getItemOffsets left above each row after the first.
                    val startX = parent.paddingLeft.toFloat() + this@ReportActivity.dip(15)
                    c.drawRect(startX,
                            (child.top - dividerHeight).toFloat(),
                            (parent.width - parent.paddingRight).toFloat(),
                            child.top.toFloat(), paint)
                }
            }
        })
        rv_reasons.layoutManager = LinearLayoutManager(this)
    }

    private fun setupInputListeners() {
        // 当文字区域存在滚动的区域时处理滚动事件
        et_reason.setOnTouchListener { v, event ->
            if (canScrollText(et_reason)) {
                // While the text can scroll, the parent is told not to take over the gesture;
                // releasing on ACTION_UP hands control back, and returning false lets the EditText
                // still handle the touch.
                v.getParent().requestDisallowInterceptTouchEvent(true)
            }
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        et_reason.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s ?: return
                val length = s.toString().length
                // Shows the remaining count out of 200, for example 35 characters gives 165; this
                // watcher only displays the number.
                tv_input_tip.text = (200 - length).toString()
            }
        })
    }

    override fun showImages(imgList: ArrayList<ImgInfo>) {
        // Drops ImgInfo.ADD entries, which are the add-button slots, so only real image URLs are
        // sent, as a JSON array string.
        var urls = imgList.filter { it.type != ImgInfo.ADD }.map { it.url }
        var imgPaths = ""
        if (urls.isNotEmpty()) {
            imgPaths = JsonUtils.toJson3(urls).toString()
        }
        postReport(imgPaths)
    }

    private fun postReport(imgPaths: String) {
        val text = et_reason.text.toString()

        // Optional fields are added only when non-empty, so a report with no images, text or
        // reason id sends just reported_uuid.
        val params = HashMap<String, String>()
        params["reported_uuid"] = reportedUuid
        if (imgPaths.isNotEmpty())
            params["img_info"] = imgPaths
        if (text.isNotEmpty())
            params["remark"] = text
        if (reportReason.isNotEmpty())
            params["report_reason"] = reportReason

        val http = HttpUtil.Builder("pro/v1/IM/report")
                .Params(params)
                .Obpost()
        http.applySchedulersLifeLoading(this).map(ReportSubmitMapper)
                .subscribe(object : Action1<BaseModel> {
                    override fun call(t: BaseModel) {
                        // A false status shows the server's msg and keeps the screen open so the
                        // user can try again.
                        if (!t.status) {
                            showToast(t.msg); return
                        }
                        showToast("已提交")
                        EventTracker(this@ReportActivity)
                                .putParam("举报原因", reportDesc)
                                .trackEvent("成功举报")
                        // Finishing after 500 ms leaves time for the toast and the tracking call.
                        this@ReportActivity.runDelayed(500L) { finish() }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        HttpUtil.showError(this@ReportActivity)
                        t.printStackTrace()
                    }
                })
    }

    private fun validateAndSubmit() {
        // validateReport returns true when a check fails, so true here stops the submit.
        if (validateReport()) return
        if (!img_layout.checkNoDuplicates()) return
        // Nothing is posted here; posting continues in showImages when the upload hands back its
        // image list.
        img_layout.startUpload()
    }

    private fun validateReport(): Boolean {
        // Fails when no reason is selected, and otherwise when a type "1" reason is selected and
        // the text is empty.
        if (reasonItems.none { it.selected }) {
            showToast("请选择举报原因")
            return true
        }
        if (customTextRequired) {
            if (et_reason.text.toString().isEmpty()) {
                showToast("请填写文字说明")
                return true
            }
        }
        return false
    }

    private fun loadReasons() {
        val http = HttpUtil.Builder("pro/v1/IM/get-report-desc")
                .Obget()
        http.applySchedulersLifeLoading(this).map(ReportDescMapper)
                .subscribe(object : Action1<BaseModel> {
                    override fun call(t: BaseModel) {
                        if (!t.status) {
                            // A false status still shows the content area, but no reasons are
                            // added.
                            updateNetworkState(false); return
                        }
                        updateNetworkState(false)
                        // A missing "list" falls back to "[]", so Gson parses an empty list
                        // instead of null text.
                        val listJson = JsonUtils.getString2(t.data, "list") ?: "[]"
                        val type = ReportReasonListToken().type
                        // Turns the token's generic type into a type Gson can use, taking the raw
                        // type when isWildcardType holds for it and otherwise removing wildcards.
                        val rawType: Type = if (type is ParameterizedType && isWildcardType(type)) {
                            type.rawType
                        } else {
                            removeWildcards(type)
                        }
                        var list = Gson().fromJson<List<ReportReasonItem>>(listJson, rawType)
                        // Adds the parsed reasons to the same list the adapter was built with,
                        // then refresh rebinds the rows.
                        reasonItems.addAll(list)
                        reasonAdapter.refresh()
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        // Any request failure switches to the no-network view, where tv_retry
                        // calls loadReasons again.
                        updateNetworkState(true)
                        t.printStackTrace()
                    }
                })
    }

    private fun updateNetworkState(hasError: Boolean) {
        // Toggles the content and submit views against ll_no_net, and stores the flag that the
        // keyboard listener reads.
        noNetwork = hasError
        if (hasError) {
            nsv.goneView()
            tv_submit.goneView()
            ll_no_net.showView()
        } else {
            nsv.showView()
            tv_submit.showView()
            ll_no_net.goneView()
        }
    }

    /**
     * 判断EditText的文字区域是否可以滚动
     */
    private fun canScrollText(editText: EditText): Boolean {
        val offset = editText.scrollY
        // The range is how far the laid-out text is taller than the space inside the compound
        // padding. For example, a layout 300 tall in a view 200 tall with 10 padding at top and
        // bottom gives 300 - 180 = 120; a layout 100 tall gives -80, and offset 0 then returns
        // false because 0 < -81 is false.
        val range = editText.layout.height - (editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom)
        if (range == 0) {
            return false
        }
        return if (offset > 0) true else offset < range - 1
    }

    override fun showMessage3(err: String?) {
    }

    /**
     * Subclassing TypeToken keeps List<ReportReasonItem> available at runtime, which loadReasons
     * reads through its type.
     */
    class ReportReasonListToken : TypeToken<List<ReportReasonItem>>()
}

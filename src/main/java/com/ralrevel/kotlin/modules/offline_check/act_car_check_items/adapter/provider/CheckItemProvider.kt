/*
 * Binds one third-level check node in a node-tree list. It sets up the add button and divider,
 * fills a non-scrolling three-column grid of selectable check items and loads the node's image. It
 * also edits an accident description capped at 50 characters. Toggling an item and leaving the
 * description field both save an OfflineCheckItem row: it is inserted when the node has no dbId,
 * with the returned id stored back, and updated otherwise. After a toggle, the parent SecondNode's
 * checked flag is recomputed and the whole node adapter is refreshed, which calls convert again
 * for the visible rows.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter.provider

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.imgloader.ImageLoader2
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralrevel.kotlin.data.VehicleItem
import com.ralrevel.kotlin.help.OfflineCheckDatabase
import com.ralrevel.kotlin.help.PopupHelper2
import com.ralrevel.kotlin.modules.offline_check.SurrogateCharFilter
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.SecondNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.ThirdNode
import com.ralrevel.kotlin.util.hideKeyboard
import com.ralrevel.kotlin.util.toLongOrZero
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.db.OfflineCheckItem
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

/**
 * getNodeAdapter() finds the parent SecondNode. When it or the parent lookup yields null, the
 * add-button and parent-checked updates are skipped.
 */
class CheckItemProvider(
    // item view type handled by this provider
    override val itemViewType: Int = 3,
    // layout resource of this provider
    override
    val layoutId: Int = R.layout.layout_offline_third_node
) : BaseNodeProvider() {

    @SuppressLint("ClickableViewAccessibility")
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // The unchecked cast throws if anything other than a ThirdNode is bound with this view
        // type.
        val data = item as ThirdNode

        val etDesc = helper.getView<EditText>(R.id.et_accident_desc)
        //处理添加按钮
        if (data.type == "1") {
            // For type "1" the divider shows only while some item is checked, and the add button
            // is always hidden.
            helper.setGone(R.id.v_third_node_line, data.itemList.none { it.checked })
            helper.setGone(R.id.tv_add_new, true)
        } else {
            helper.setGone(R.id.v_third_node_line, true)
            // For other types the add button shows only on the parent's last child, and only while
            // the parent has fewer than 10 children. For example, index 2 of 3 children shows it,
            // but any child of a parent with 10 children hides it.
            val posi = getNodeAdapter()?.findParentNode(data)
            if (posi != null) {
                val parentNode = getNodeAdapter()?.data?.get(posi) as? SecondNode
                if (parentNode != null) {
                    val forceAddIndex = parentNode.childNodeList.indexOf(data)
                    val isReachLimit = parentNode.childNodeList.size >= 10
                    helper.setGone(R.id.tv_add_new, forceAddIndex != parentNode.childNodeList.size - 1 || isReachLimit)
                }
            }
        }
        //根据三级栏目中内容的状态设置是否展示已上传图片框
        val rvCheckIds = helper.getView<RecyclerView>(R.id.rv_check_ids)
        setupNestedList(rvCheckIds, data)
        var haveCheckId = false
        data.itemList.forEach {
            if (it.checked) {
                haveCheckId = true
            }
        }
        // For type "1" the uploaded-image box appears only once an item is checked; other types
        // always show it.
        if (data.type == "1") {
            helper.setGone(R.id.rl_img_info_wrap, !haveCheckId)
        } else {
            helper.setGone(R.id.rl_img_info_wrap, false)
        }
        //dealing with img
        val ivCheckImg = helper.getView<ImageView>(R.id.iv_check_img)
        // Clearing the drawable on an empty local path stops a recycled view from keeping the
        // previous node's image.
        if (data.img.local.isEmpty()) {
            ivCheckImg.setImageDrawable(null)
        } else {
            ImageLoader2.asDrawable(context).model(data.img.local)
                .loadInto(ivCheckImg)
        }

        // The 50-character limit matches the "/50" counter below.
        etDesc.filters = arrayOf(SurrogateCharFilter(), InputFilter.LengthFilter(50))
        (etDesc.getTag(R.id.et_accident_desc) as? TextWatcher)?.let { etDesc.removeTextChangedListener(it) }
        etDesc.setText(data.img.desc)
        val tvLength = helper.getView<TextView>(R.id.tv_accident_desc_length)
        // The counter shows the stored length, for example "12/50" for a 12-character description.
        tvLength.text = "${data.img.desc.length}/50"
        val textWatch = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                tvLength.text = "${str.length}/50"
                // Typing updates only the in-memory node; the database is written when focus
                // leaves the field.
                data.img.desc = str
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        etDesc.setTag(R.id.et_accident_desc, textWatch)
        // The watcher is attached only while focused. This handles a view that is already focused
        // when rebound; otherwise the focus listener attaches it.
        if (etDesc.hasFocus()) {
            etDesc.addTextChangedListener(textWatch)
        }

        val InputFocusMonitor = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // On blur the watcher is detached, and the whole node, including the description,
                // is saved as one row.
                etDesc.removeTextChangedListener(textWatch)
                val item = OfflineCheckItem()
                item.commonId = PopupHelper2.IdStore.commonId
                item.orderId = data.orderId
                item.lv1Id = data.fid
                item.lv1Name = data.fname
                item.lv2Id = data.sid
                item.lv2Name = data.sname
                item.lv2Values = data.lv2Values
                item.type = data.type
                item.accidentDesc = data.img.desc
                item.imgRemote = data.img.remote
                item.imgLocal = data.img.local
                item.imgStatus = data.img.imgStatus
                // A non-empty dbId means the row already exists, so it is updated. Otherwise the
                // insert's returned id is kept so later saves update that row.
                if (data.dbId.isNotEmpty()) {
                    item.id = data.dbId.toLongOrZero()
                    OfflineCheckDatabase.daoSession.offlineCheckItemDao.update(item)
                } else {
                    val id = OfflineCheckDatabase.daoSession.offlineCheckItemDao.insert(item)
                    data.dbId = id.toString()
                }
            } else {
                etDesc.addTextChangedListener(textWatch)
            }
        }
        etDesc.onFocusChangeListener = InputFocusMonitor
        // While the finger is down or moving, the parent is asked not to intercept the gesture,
        // and this is released on ACTION_UP. Other actions leave the request unchanged. Returning
        // false leaves the event for the EditText to handle.
        etDesc.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_UP -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            false
        }
    }

    /**
     * Payload updates only delegate to the base class.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        super.convert(helper, item, payloads)
    }

    private fun setupNestedList(b: RecyclerView, c: ThirdNode) {
        // The three-column grid cannot scroll vertically, so it lays out all items inside the
        // outer list.
        b.layoutManager = object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // A new adapter over the node's itemList is built on each bind, so it reflects the current
        // checked flags.
        b.adapter = RBAdapter<VehicleItem>(context)
                .setLayoutId(R.layout.layout_item_offline_check)
                .withData(c.itemList)
                .setConverter(object : ItemConverter<VehicleItem> {
                    private fun bind(c_: ViewHelper, item: VehicleItem) {
                        val v = c_.findView<LinearLayout>(R.id.ll_check_item)
                        val tv = c_.findView<TextView>(R.id.tv_check_item_name)
                        tv.text = item.name
                        applyCheckedStyle(item.checked, v, tv)
                        // A click flips the item's checked flag, then saves the node with the
                        // updated selection.
                        v.setSingleClickListener {
                            context.hideKeyboard(b)
                            item.checked = !item.checked

                            val it = OfflineCheckItem()
                            if (c.dbId.isNotEmpty()) {
                                it.id = c.dbId.toLongOrZero()
                            }
                            it.commonId = PopupHelper2.IdStore.commonId
                            it.orderId = c.orderId
                            it.lv1Id = item.fid
                            it.lv1Name = c.fname
                            it.lv2Id = item.sid
                            it.lv2Name = c.sname
                            it.type = c.type
                            it.accidentDesc = c.img.desc
                            it.imgRemote = c.img.remote
                            it.imgLocal = c.img.local
                            it.imgStatus = c.img.imgStatus

                            // lv2Values holds comma-separated tids, and empty pieces are dropped.
                            // Kotlin's filter returns an ArrayList, so the cast holds. For
                            // example, "a,,b" becomes [a, b]; checking "c" gives "a,b,c", and
                            // unchecking "a" gives "b" alone.
                            val values =
                                if (c.lv2Values.isEmpty()) {
                                    arrayListOf<String>()
                                } else {
                                    c.lv2Values.split(",").filter {
                                        it.isNotEmpty()
                                    } as ArrayList<String>
                                }
                            if (item.checked) {
                                values.add(item.tid)
                            } else {
                                values.remove(item.tid)
                            }
                            it.lv2Values = values.joinToString(",")
                            // The node keeps the same string as the saved row, so the next toggle
                            // starts from it.
                            c.lv2Values = values.joinToString(",")
                            // Same insert-or-update rule as the blur path; a first insert records
                            // the new dbId on the node.
                            if (c.dbId.isEmpty()) {
                                val id = OfflineCheckDatabase.daoSession.offlineCheckItemDao.insert(it)
                                c.dbId = id.toString()
                            } else {
                                OfflineCheckDatabase.daoSession.offlineCheckItemDao.update(it)
                            }


                            // The parent SecondNode counts as checked while any of its rows
                            // still holds a checked item.
                            getNodeAdapter()?.findParentNode(c)?.let {
                                val node = (getNodeAdapter()?.data?.get(it) as? SecondNode)
                                node?.checked = node?.childNodeList?.any { child -> (child as? ThirdNode)?.lv2Values?.isNotEmpty() == true } == true
                            }
                            // A full refresh rebinds the visible rows, so the divider, image box
                            // and item styles follow the new selection.
                            getNodeAdapter()?.notifyDataSetChanged()
                        }
                    }

                    override fun convert(c: ViewHelper, item: VehicleItem) {
                        bind(c, item)
                    }

                })
    }

    /**
     * Checked items get the checked background with white text; unchecked items get the normal
     * background with dark text.
     */
    private fun applyCheckedStyle(z: Boolean, v: LinearLayout, tv: TextView) {
        if (z) {
            v.background = ContextCompat.getDrawable(context, R.drawable.bg_item_offline_check_checked)
            tv.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        } else {
            v.background = ContextCompat.getDrawable(context, R.drawable.bg_item_offline_check_normal)
            tv.setTextColor(ContextCompat.getColor(context, R.color._ff333333))
        }
    }

}

/*
 * Drives an offline vehicle inspection screen for one order: a left list of top-level categories
 * with counts, and a right tree of category, part and entry nodes. The tree is built once from
 * OfflineCheckManager.offlineCheckConfig, merged with rows already stored in the greenDAO table
 * for the same order, commonId and level ids. Clear, photo and add actions change ThirdNode image
 * data in place and write it back through saveItem, which inserts or updates a row and keeps the
 * row key in dbId. A data observer recounts each category whenever the tree adapter reports a full
 * change, so every edit path ends with notifyDataSetChanged. Submit validates entries, saves the
 * complete ones and opens the ranking screen.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.ralrevel.kotlin.data.CheckItemCount
import com.ralrevel.kotlin.data.Img
import com.ralrevel.kotlin.data.VehicleItem
import com.ralrevel.kotlin.help.OfflineCheckDatabase
import com.ralrevel.kotlin.help.PopupHelper2
import com.ralrevel.kotlin.modules.camera.CameraLandscapeActivity
import com.ralrevel.kotlin.modules.cars.PreviewActivity
import com.ralrevel.kotlin.modules.offline_check.OfflineCarRankActivity
import com.ralrevel.kotlin.modules.offline_check.OfflineCheckManager
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.FirstNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.SecondNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.ThirdNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter.NodeTreeAdapter
import com.ralrevel.kotlin.util.hideKeyboard
import com.ralrevel.kotlin.util.parseLongOrZero
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showToast
import com.ralrevel.price.R
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.data.db.OfflineCheckItem
import com.ralrevel.price.modules.MVPActivity
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.branerio.result.ActivityResultLauncher
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster
import greenDao.OfflineCheckItemDao
import kotlinx.android.synthetic.main.layout_offline_car_check.*
import org.jetbrains.anko.backgroundColor

class OfflineCarCheckActivity : MVPActivity() {
    /**
     * Left category list adapter, created in initTypeList; buildStructure pushes counts into it,
     * so it must exist before the tree is built.
     */
    private var typeAdapter: RBAdapter<CheckItemCount>? = null
    private var nodeTreeAdapter: NodeTreeAdapter? = null
    /**
     * When true, the title bar shows a report button that fetches the comparison for this order.
     */
    private var checkComp: Boolean = false
    private var orderId: String = ""
    /**
     * Read once when the activity is constructed and used as a filter when loading stored rows;
     * saveItem reads IdStore again instead of this field.
     */
    private val commonId: String = PopupHelper2.IdStore.commonId
    /**
     * One entry per top-level category, filled in buildStructure and recounted by the data
     * observer; the left list shows these counts.
     */
    private val checkItemCounts: ArrayList<CheckItemCount> = arrayListOf()
    /**
     * Id of the highlighted category; set to the first category on build, then changed by taps on
     * the left list and by tree scrolling.
     */
    private var selectedTypeId: String = ""

    override fun getLayoutId(): Int = R.layout.layout_offline_car_check

    override fun initViews(savedInstanceState: Bundle?) {
        // An order id is required; without one the screen finishes before any view is set up.
        orderId = intent?.getStringExtra("order_id") ?: ""
        if (orderId.isEmpty()) {
            finish()
            return
        }
        checkComp = intent?.getBooleanExtra("check_comp", false) ?: false
        initTitleBar()
        initTypeList()
        // Change animations are turned off on this list so the frequent full refreshes after edits
        // don't cross-fade rows.
        rvCheckItem.layoutManager = LinearLayoutManager(this)
        (rvCheckItem.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        nodeTreeAdapter = NodeTreeAdapter()
        rvCheckItem.adapter = nodeTreeAdapter
        nodeTreeAdapter?.setList(buildStructure())
        bindChildClick()
        // Registered after setList, so initial counts come from buildStructure and the observer
        // only recounts on later full refreshes.
        registerDataObserver()
        // Hides the submit button while the soft keyboard is shown.
        setSoftInputListener(object : SoftInputAdjuster.SoftInputListener {
            override fun change(isShown: Boolean) {
                showOrGone(tv_submit, !isShown)
            }
        })
        tv_submit.setSingleClickListener {
            submit()
        }
    }

    override fun initData() {
    }

    private fun initTypeList() {
        // Each row is bound through the converter below; the highlight depends on selectedTypeId,
        // so any change to it needs a notifyDataSetChanged.
        typeAdapter = RBAdapter<CheckItemCount>(mContext)
                .setLayoutId(R.layout.item_offline_check_step_2_left)
                .setConverter(object : ItemConverter<CheckItemCount> {
                    override fun convert(helper: ViewHelper, item: CheckItemCount) {
                        val b = item
                        val relativeLayout = helper.findView(R.id.rl_left_item) as RelativeLayout
                        val textView = helper.findView(R.id.tv_check_type_name) as TextView
                        // The selected row gets a white background with darker text; every other
                        // row gets a grey background with lighter text.
                        if (selectedTypeId == b.id) {
                            relativeLayout.backgroundColor = ContextCompat.getColor(mContext, R.color.white)
                            textView.setTextColor(ContextCompat.getColor(mContext, R.color._ff333333))
                        } else {
                            relativeLayout.backgroundColor = ContextCompat.getColor(mContext, R.color.c_f5f5f5)
                            textView.setTextColor(ContextCompat.getColor(mContext, R.color._ff666666))
                        }
                        helper.setText(R.id.tv_check_type_name, b.name)
                        // The count badge is checked only for a positive count, so a count of 0
                        // shows as unchecked while still showing "0".
                        helper.setChecked(R.id.tv_check_type_count, b.count > 0)
                        helper.setText(R.id.tv_check_type_count, b.count.toString())
                        // A tap selects the category, redraws the list and scrolls the tree so
                        // that category's FirstNode sits at the top.
                        helper.setOnClickListener(R.id.rl_left_item, View.OnClickListener {
                            hideKeyboard(contentView)
                            selectedTypeId = b.id
                            typeAdapter?.notifyDataSetChanged()
                            // indexOf works on the tree's flattened data list; -1 means the node
                            // wasn't found and no scroll happens.
                            val indexOf = nodeTreeAdapter?.data?.indexOf(b.fNode) ?: -1
                            val layoutManager = nodeTreeAdapter?.recyclerView?.layoutManager as? LinearLayoutManager
                            if (indexOf != -1) {
                                // scrollToPosition only brings the row into view;
                                // scrollToPositionWithOffset with 0 then pins it to the top edge.
                                nodeTreeAdapter?.recyclerView?.scrollToPosition(indexOf)
                                layoutManager?.scrollToPositionWithOffset(indexOf, 0)
                            }
                        })
                    }
                })
        rvCheckTypes.layoutManager = LinearLayoutManager(this)
        rvCheckTypes.adapter = typeAdapter
        // Keeps the left list in step with the tree: the selection changes only when the first
        // visible row is a FirstNode, so it stays put while part or entry rows are at the top.
        rvCheckItem.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = rvCheckItem.layoutManager as? LinearLayoutManager
                val index = layoutManager?.findFirstVisibleItemPosition()
                if (index != null) {
                    val b2 = nodeTreeAdapter?.data?.get(index)
                    if (b2 is FirstNode) {
                        selectedTypeId = b2.id
                        typeAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    private fun initTitleBar() {
        titleBar.setTitle("车辆检测")
        // Without check_comp the right button is hidden; with it, the button fetches the
        // comparison for this order.
        if (!checkComp) {
            titleBar.hideRightButton()
        } else {
            titleBar.setRightButtonText("车况报告")
            titleBar.setRightClickListener(View.OnClickListener {
                OfflineCheckManager.fetchComparison(this@OfflineCarCheckActivity, orderId)
            })
            titleBar.showRightButton()
        }
    }

    /**
     * Walks config categories, then parts, then vehicle options, and builds one FirstNode per
     * category, one SecondNode per part and one or more ThirdNodes per part. A null config gives
     * an empty tree and no counts.
     */
    private fun buildStructure(): Collection<BaseNode> {
        val rst: ArrayList<BaseNode> = arrayListOf()
        val offlineCheckConfig = OfflineCheckManager.offlineCheckConfig
        offlineCheckConfig?.also { check ->
            if (check.structure?.isNotEmpty() == true) {
                // Preselects the first category so the left list starts with a highlight.
                selectedTypeId = check.structure[0].id
            }
            check.structure.forEach { fItem ->
                val twoNodes: ArrayList<BaseNode> = arrayListOf()
                fItem.parts.forEach { sItem ->
                    val sId = sItem.id
                    val threeNodes: ArrayList<BaseNode> = arrayListOf()
                    // Loads stored rows for this order, commonId, category id and part id, so
                    // earlier edits are restored.
                    val itemLastDate: List<OfflineCheckItem> = OfflineCheckDatabase
                            .daoSession
                            .offlineCheckItemDao
                            .queryBuilder()
                            .where(
                                    OfflineCheckItemDao.Properties.OrderId.eq(orderId),
                                    OfflineCheckItemDao.Properties.CommonId.eq(commonId),
                                    OfflineCheckItemDao.Properties.Lv1Id.eq(fItem.id),
                                    OfflineCheckItemDao.Properties.Lv2Id.eq(sItem.id)
                            )
                            .build()
                            .list()
                    var mainItem: OfflineCheckItem? = null
                    val subInputList = arrayListOf<OfflineCheckItem>()
                    // A type "1" part uses the first stored row as its single entry; any other
                    // part type keeps only rows whose own type is "2".
                    if (itemLastDate?.isNotEmpty() == true) {
                        if (sItem.type == "1") { // 二级node 成单条数据结构
                            mainItem = itemLastDate[0]
                        } else { // 二级node 成多条数据结构
                            itemLastDate.forEach {
                                if (it.type == "2") {
                                    subInputList.add(it)
                                }
                            }
                        }
                    }
                    val itemList = arrayListOf<VehicleItem>()
                    // Every vehicle option becomes a VehicleItem, flagged when the main row's
                    // lv2Values contains the option id; with no main row, nothing is flagged.
                    sItem.vehicles.forEach tItem@{ vehicle ->
                        val itemImgLocal = mainItem != null && mainItem.lv2Values.contains(vehicle.id)
                        itemList.add(VehicleItem(fItem.id, sItem.id, vehicle.id, vehicle.name, itemImgLocal))
                    }
                    // Image data starts empty and is filled only from the main row, so it stays
                    // empty for parts that aren't type "1".
                    val img = Img("", "", 0, "")
                    if (mainItem != null) {
                        img.local = mainItem.imgLocal ?: ""
                        img.remote = mainItem.imgRemote ?: ""
                        img.imgStatus = mainItem.imgStatus
                        img.desc = mainItem.accidentDesc ?: ""
                    }
                    if (sItem.type == "1") { // 二级node 成单条数据结构
                        // With no stored row the entry gets an empty dbId, so its first save
                        // inserts a new row.
                        val id = mainItem?.id?.toString() ?: ""
                        val lv2Values = mainItem?.lv2Values ?: ""
                        val tNode = ThirdNode(orderId, fItem.id, fItem.name, sItem.id, sItem.name, img, itemList, sItem.type, id, lv2Values)
                        threeNodes.add(tNode)
                        // A single-entry part counts as checked, and starts expanded, only when
                        // its entry has selected values.
                        val sItem = SecondNode(sId, sItem.name, sItem.type, tNode.lv2Values.isNotEmpty(), threeNodes)
                        sItem.isExpanded = tNode.lv2Values.isNotEmpty()
                        twoNodes.add(sItem)
                    } else { // 二级node 成多条数据结构
                        if (subInputList?.isNotEmpty() == true) {
                            subInputList.forEach { item ->
                                val mImg = Img(item.imgLocal ?: "", item.imgRemote ?: "", item.imgStatus, item.accidentDesc ?: "")
                                // One entry per stored type "2" row, each with its own image and
                                // dbId but sharing the same option list.
                                threeNodes.add(ThirdNode(orderId, fItem.id, fItem.name, sItem.id, sItem.name, mImg, itemList, sItem.type, item.id?.toString()
                                        ?: "", item.lv2Values ?: ""))
                            }
                            var hasImg = false
                            threeNodes.forEach {
                                val t = it as ThirdNode
                                // A multi-entry part is checked when any entry has a local image,
                                // or a remote image with status 1; for example, a remote image
                                // with status 0 doesn't count.
                                if (t.img.local.isNotEmpty() || (t.img.remote.isNotEmpty() && t.img.imgStatus == 1)) {
                                    hasImg = true
                                }
                            }
                            val sItem = SecondNode(sId, sItem.name, sItem.type, hasImg, threeNodes)
                            sItem.isExpanded = true
                            twoNodes.add(sItem)
                        } else {
                            // With no stored rows, a multi-entry part still gets one blank entry
                            // with an empty dbId and starts unchecked.
                            val mImg = Img("", "", 0, "")
                            threeNodes.add(ThirdNode(orderId, fItem.id, fItem.name, sItem.id, sItem.name, mImg, itemList, sItem.type, "", ""))
                            val sItem = SecondNode(sId, sItem.name, sItem.type, false, threeNodes)
                            sItem.isExpanded = true
                            twoNodes.add(sItem)
                        }
                    }
                }
                val fNode = FirstNode(fItem.id, fItem.name, twoNodes)
                fNode.isExpanded = true
                rst.add(fNode)
                // Initial count is the number of checked parts. The observer later caps categories
                // whose last part is type "2" at 1; for example, 3 checked parts show 3 here and 1
                // after the first refresh.
                var inputCount = 0
                twoNodes.forEach {
                    val b = it as SecondNode
                    if (b.checked) inputCount++
                }
                checkItemCounts.add(CheckItemCount(fItem.id, fItem.name, fNode, inputCount))
            }
        }
        // Hands the counts to the left list; this relies on typeAdapter already being created.
        typeAdapter?.setData(checkItemCounts)
        return rst
    }

    private fun bindChildClick() {
        // The click position passed to the listener is an index into the adapter's flattened data,
        // not a position inside a part.
        nodeTreeAdapter?.addChildClickViewIds(R.id.tv_add_new, R.id.ivClearImgInfo, R.id.iv_check_img)
        nodeTreeAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(apt: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when (view.id) {
                    R.id.ivClearImgInfo -> handleItemAction(apt, i)
                    R.id.iv_check_img -> {
                        val node = apt.data[i]
                        pickImage(node as? ThirdNode)
                    }
                    R.id.tv_add_new -> {
                        addSubItem(i)
                    }
                }
            }
        })
    }

    private fun handleItemAction(adapter: BaseQuickAdapter<*, *>, index: Int) {
        hideKeyboard(contentView)
        val node = adapter.data[index] as? ThirdNode
        // For type "1" the entry's image and description are wiped in place but its selected
        // values stay. The row is saved only if it already exists (dbId non-empty), so a
        // never-stored entry isn't inserted as an empty row.
        node?.also { item ->
            when (item.type) {
                "1" -> {
                    (adapter.data[index] as? ThirdNode)?.img?.also { realImg ->
                        realImg.local = ""
                        realImg.remote = ""
                        realImg.imgStatus = 0
                        realImg.desc = ""
                    }
                    nodeTreeAdapter?.notifyDataSetChanged()
                    if (item.dbId.isNotEmpty()) {
                        saveItem(item)
                    }
                }
                "2" -> {
                    // For type "2" a part always keeps at least one entry: the last remaining one
                    // is cleared and its parent unchecked, while any other entry is removed from
                    // the tree.
                    nodeTreeAdapter?.findParentNode(index)?.also {
                        val parent = nodeTreeAdapter?.data?.get(it) as? SecondNode
                        parent?.also { pNode ->
                            if (pNode.childNodeList.size == 1) {
                                (adapter.data[index] as? ThirdNode)?.img?.also { realImg ->
                                    realImg.local = ""
                                    realImg.remote = ""
                                    realImg.imgStatus = 0
                                    realImg.desc = ""
                                }
                                // Unchecking here matters because the observer's recount after the
                                // refresh depends on the parent's checked flag.
                                pNode.checked = false
                                nodeTreeAdapter?.notifyDataSetChanged()
                                if (item.dbId.isNotEmpty()) {
                                    OfflineCheckDatabase.daoSession.offlineCheckItemDao.deleteByKey(parseLongOrZero(item.dbId))
                                    // Clearing dbId after the delete makes a later save of this
                                    // same node insert a new row rather than update a missing one.
                                    item.dbId = ""
                                }
                            } else {
                                // The removed node is gone from the tree, so its stored row is
                                // deleted by key and its dbId is no longer needed.
                                nodeTreeAdapter?.nodeRemoveData(pNode, item)
                                nodeTreeAdapter?.notifyDataSetChanged()
                                if (item.dbId.isNotEmpty()) {
                                    OfflineCheckDatabase.daoSession.offlineCheckItemDao.deleteByKey(parseLongOrZero(item.dbId))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun pickImage(b: ThirdNode?) {
        b ?: return
        hideKeyboard(contentView)
        // An entry that already has a local image opens the preview screen; otherwise permissions
        // are requested and the camera opens.
        if (b.img.local.isNotEmpty()) {
            val imgs = arrayListOf<ImgInfo>()
            imgs.add(ImgInfo(b.img.local))
            // The preview screen gets the one image, with rotation on and "firstEnable" off, and
            // returns a possibly edited "list".
            QQResult.with(this, org.jetbrains.anko.internals.AnkoInternals.createIntent(this, PreviewActivity::class.java, arrayOf("list" to imgs,
                    "rotateEnable" to true,
                    "firstEnable" to false)))
                    .startForResult(object : OnResultListener {
                        override fun onResult(data: Intent?) {
                            val chooseModelImgs = data?.getParcelableArrayListExtra<ImgInfo>("list")
                            // A returned path replaces the local image and resets remote and
                            // status. An empty or missing list clears the image, and the result is
                            // saved either way, which inserts a row when dbId is empty.
                            if (chooseModelImgs?.isNotEmpty() == true) {
                                b.img.local = chooseModelImgs[0].path
                                b.img.remote = ""
                                b.img.imgStatus = 0
                            } else {
                                b.img.local = ""
                                b.img.remote = ""
                                b.img.imgStatus = 0
                            }
                            saveItem(b)
                            nodeTreeAdapter?.notifyDataSetChanged()
                        }
                    }, NoopResultCallback)
        } else {
            // Camera and both storage permissions must be granted before the camera opens; a
            // refusal goes to IgnoreRefuseCallback, so nothing happens.
            PermissionRequest.of(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).prepare().ask(object : PermitCallback {
                override fun permit() {
                    // The result stream is bound to the activity's DESTROY event, mapped to the
                    // first returned path, and any error, such as a missing path list, is dropped.
                    ActivityResultLauncher.of(this@OfflineCarCheckActivity)
                            .request(Intent(this@OfflineCarCheckActivity, CameraLandscapeActivity::class.java),
                                    "maskRes" to -1
                            )
                            .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                            .map(IntentToPathListMapper)
                            .map(FirstPathMapper).subscribe({ path ->
                                b.img.local = path
                                // A new photo replaces any remote image, so its status is reset to
                                // 0.
                                b.img.remote = ""
                                b.img.imgStatus = 0
                                // The parent is marked checked before the refresh so the
                                // observer's recount includes it.
                                markNodeChecked(b)
                                saveItem(b)
                                nodeTreeAdapter?.notifyDataSetChanged()
                            }, IgnoreErrorAction)
                }
            }, IgnoreRefuseCallback)
        }
    }

    /**
     * Sets the checked flag on the node's parent part; the caller must refresh the adapter for
     * counts to change.
     */
    private fun markNodeChecked(c: ThirdNode?) {
        c ?: return
        val pId = nodeTreeAdapter?.findParentNode(c)
        pId?.also {
            val pNode = nodeTreeAdapter?.data?.get(it) as? SecondNode
            pNode?.also { p ->
                p.checked = true
            }
        }
    }

    private fun registerDataObserver() {
        // Shared across every onChanged call; entries are overwritten per category id on each
        // pass.
        val idCountMap = hashMapOf<String, Int>()
        // Only onChanged is overridden, so counts update only on a full notifyDataSetChanged,
        // which is why every edit path ends with one.
        nodeTreeAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                val nodes = nodeTreeAdapter?.data ?: return
                nodes.forEach { b2 ->
                    if (b2 is FirstNode) {
                        // sType ends as the type of the category's last part. For example, checked
                        // flags true, false, true give 2 when that last type is "1", and 1 when it
                        // is "2".
                        var sType = "1"
                        var count = 0
                        b2.childNodeList?.forEach { b ->
                            val bp = (b as SecondNode)
                            sType = bp.type
                            if (bp.checked) count++
                        }
                        if (sType == "2") {
                            idCountMap[b2.id] = if (count > 0) 1 else 0
                        } else {
                            idCountMap[b2.id] = count
                        }
                    }
                }
                // Writes each recount into the matching CheckItemCount by id, then redraws the
                // left list.
                idCountMap.forEach { entry ->
                    checkItemCounts.forEach {
                        if (it.id == entry.key) {
                            it.count = entry.value
                        }
                    }
                }
                typeAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * i is the position of the tapped entry. A blank entry with the same ids, names, option list
     * and type is appended after its part's last entry.
     */
    private fun addSubItem(i: Int) {
        val parentNode = nodeTreeAdapter?.data?.get(i) as ThirdNode
        val itemList = parentNode.itemList
        val pType = parentNode.type
        nodeTreeAdapter?.findParentNode(i)?.also {
            val pNode = nodeTreeAdapter?.data?.get(it) as? SecondNode
            pNode?.run {
                // A part holds at most 10 entries; at 10 the tap adds nothing.
                if (this.childNodeList.size < 10) {
                    val sNodes = arrayListOf<BaseNode>()
                    val img = Img("", "", 0, "")
                    sNodes.add(ThirdNode(orderId, parentNode.fid, parentNode.fname, parentNode.sid, parentNode.sname, img, itemList, pType, "", ""))
                    // The new entry has an empty dbId and isn't saved until it is edited or passes
                    // submit.
                    nodeTreeAdapter?.nodeAddData(this, this.childNodeList.size, sNodes)
                }
            }
        }
        // The full refresh also triggers the observer's recount.
        nodeTreeAdapter?.notifyDataSetChanged()
    }

    /**
     * Runs three passes over the tree: a blocking check on single-entry parts, a blocking check on
     * multi-entry entries, then saving every entry that has content.
     */
    private fun submit() {
        val nodes = nodeTreeAdapter?.data
        nodes?.also { its ->
            val threeNodes: ArrayList<ThirdNode> = arrayListOf()
            // Every entry is collected for the later passes, but the `return` below exits submit
            // itself, so the first failure stops everything, including the toast and navigation.
            its.forEach { fn ->
                if (fn is FirstNode) {
                    fn.childNodeList?.forEach { sn ->
                        if (sn is SecondNode) {
                            sn.childNodeList?.forEach { tn ->
                                threeNodes.add(tn as ThirdNode)
                                // Fails a checked type "1" entry that has selected values but no
                                // description, no local image and image status 0; for example, a
                                // stored remote image with status 1 passes.
                                if (sn.checked && tn.type == "1" && tn.lv2Values.isNotEmpty() && tn.img.desc.isEmpty() && tn.img.local.isEmpty() && tn.img.imgStatus == 0) {
                                    val indexOf = nodeTreeAdapter?.data?.indexOf(sn) ?: -1
                                    if (indexOf != -1) {
                                        nodeTreeAdapter?.recyclerView?.scrollToPosition(indexOf)
                                        val layoutManager = nodeTreeAdapter?.recyclerView?.layoutManager as? LinearLayoutManager
                                        layoutManager?.scrollToPositionWithOffset(indexOf, 0)
                                    }
                                    showMessage("${tn.sname}缺少图片或描述信息")
                                    return
                                }
                            }
                        }
                    }
                }
            }
            // Only multi-entry (type "2") entries go through the second check.
            val subInputThreeNodes: ArrayList<ThirdNode>? = threeNodes.filter {
                it.type == "2"
            } as ArrayList<ThirdNode>?
            subInputThreeNodes?.also { snodes ->
                snodes.forEach {
                    // Entries with neither description nor local image are skipped; any other
                    // entry needs both an image and a description.
                    if (it.img.desc.isNotEmpty() || it.img.local.isNotEmpty()) {
                        // An image counts when it is local, or remote with status 1; for example,
                        // desc "x" with remote set and status 0 fails with the missing-image
                        // message.
                        val hImg = !(it.img.local.isEmpty() && (it.img.remote.isEmpty() || it.img.imgStatus != 1))
                        val hDesc = it.img.desc.isNotEmpty()
                        if (!(hImg && hDesc)) {
                            val indexOf = nodeTreeAdapter?.data?.indexOf(it) ?: -1
                            if (indexOf != -1) {
                                nodeTreeAdapter?.recyclerView?.scrollToPosition(indexOf)
                                val layoutManager = nodeTreeAdapter?.recyclerView?.layoutManager as? LinearLayoutManager
                                layoutManager?.scrollToPositionWithOffset(indexOf, 0)
                            }
                            if (!hImg) {
                                showMessage("补充内容缺少图片")
                            }
                            if (!hDesc) {
                                showMessage("补充内容缺少描述信息")
                            }
                            return
                        }
                    }
                }
            }
            // Entries that fail these tests are simply not saved; rows stored earlier for them are
            // left as they are.
            threeNodes.forEach { tb ->
                val hImgOrDesc: Boolean = if (tb.type == "2") {
                    // A type "2" entry is saved only with both a counted image and a description.
                    !((tb.img.local.isEmpty() && (tb.img.remote.isEmpty() || tb.img.imgStatus != 1)) || tb.img.desc.isEmpty())
                } else {
                    // A type "1" entry is saved whenever it has selected values, whether or not
                    // its part is checked.
                    tb.lv2Values.isNotEmpty()
                }
                if (hImgOrDesc) {
                    saveItem(tb)
                }
            }
        }
        // Runs even when the tree has no data, so the toast and the ranking screen for this order
        // always follow a pass that doesn't return early.
        showToast("校验 & 保存已完成")
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, OfflineCarRankActivity::class.java, arrayOf("order_id" to orderId))
    }

    private fun saveItem(b: ThirdNode?) {
        b ?: return
        // Copies the node's ids, names, selected values, image fields, description and type into a
        // new row object.
        val item = OfflineCheckItem().apply {
            orderId = b.orderId
            // commonId is read from IdStore at save time, not from the activity's field.
            commonId = PopupHelper2.IdStore.commonId
            lv1Id = b.fid
            lv1Name = b.fname
            lv2Id = b.sid
            lv2Name = b.sname
            lv2Values = b.lv2Values
            imgLocal = b.img.local
            imgRemote = b.img.remote
            imgStatus = b.img.imgStatus
            accidentDesc = b.img.desc
            type = b.type
        }
        // A non-empty dbId updates the row with that parsed key, so repeated saves of one node
        // reuse its row.
        if (b.dbId.isNotEmpty()) {
            item.id = parseLongOrZero(b.dbId)
            OfflineCheckDatabase.daoSession.offlineCheckItemDao.update(item)
        } else {
            // Otherwise a new row is inserted and its key is kept in dbId, so the next save of
            // this node becomes an update.
            val dbId = OfflineCheckDatabase.daoSession.offlineCheckItemDao.insert(item)
            b.dbId = dbId.toString()
        }
    }
}

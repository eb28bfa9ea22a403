package com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean

import com.ralrevel.kotlin.data.Img
import com.ralrevel.kotlin.data.VehicleItem
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * @property orderId 订单ID
 * @property fid 大分类ID
 * @property fname 大分类名称
 * @property sid 小分类ID
 * @property sname 小分类名称
 * @property img item图片
 * @property itemList list
 * @property type 类型
 * @property dbId 数据库中的数据id
 */
class ThirdNode(val orderId: String,
                val fid: String,
                val fname: String,
                val sid: String,
                val sname: String,
                val img: Img,
                val itemList: List<VehicleItem>,
                val type: String,
                var dbId: String,
                var lv2Values: String
) : BaseExpandNode() {

    /**
     * Leaf level: returning null means this node never has children to expand, even though it
     * extends BaseExpandNode.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null

}

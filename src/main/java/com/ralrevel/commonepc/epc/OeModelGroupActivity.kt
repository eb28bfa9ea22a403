/*
 * Shows the ModelGroup entries received as the "list" extra in a vertically divided list, each row
 * showing the group's cata_name and oe. Tapping a row logs the event through HostPlugin and routes
 * to that group's oe_list_url.
 */
package com.ralrevel.commonepc.epc

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.data.ModelGroup
import com.ralrevel.commonepc.image.routeFromActivity
import com.ralrevel.commonepc.plugin.HostPlugin
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.adapter.RBAdapter

/**
 * OEM模式选择组别页面
 */
class OeModelGroupActivity:EpcBaseActivity(){
    override fun getLayoutId(): Int {
      return R.layout.epc_activity_oe_model_group
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar?.setTitle("选择组别")
        val list= intent.getParcelableArrayListExtra<ModelGroup>("list")
        // A null or empty extra leaves the screen with only its title, and the list gets no layout
        // manager or adapter.
        if (list.isNullOrEmpty()) return
        findViewById<RecyclerView>(R.id.rl_model_group).layoutManager=
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_model_group).addItemDecoration(
            DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.rl_model_group).adapter=RBAdapter<ModelGroup>(this)
            .withData(list)
            .setLayoutId(R.layout.epc_item_model_group)
            .setConverter(object : ItemConverter<ModelGroup> {
                override fun convert(holder: ViewHelper, item: ModelGroup) {
                    holder.setText(R.id.tv_name,item.cata_name)
                    holder.setText(R.id.tv_oe,item.oe)

                    holder.itemView.singleClick {
                        HostPlugin.zhuge("来源","OEM适用车型选择组别页","进入配件列表页")
                        // A missing oe_list_url is routed as an empty string; each row's handler
                        // captures its own item.
                        routeFromActivity(this@OeModelGroupActivity,item.oe_list_url?:"")

                    }
                }
            })
    }
}

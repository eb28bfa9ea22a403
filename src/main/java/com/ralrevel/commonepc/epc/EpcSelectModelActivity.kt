/*
 * Lists the models of an EpcOrderDetailInfo received as the "EpcOrderDetail" extra, one row per
 * model name. Tapping a row records that row's index in the detail object and passes the same
 * object on to EpcBusActivity. A separate "tv_diff" view routes to the detail's params_url for
 * configuration comparison.
 */
package com.ralrevel.commonepc.epc

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.kotlin.ext.isNull
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.data.EpcOrderDetailInfo
import com.ralrevel.commonepc.data.EpcOrderModel
import com.ralrevel.commonepc.image.routeFromActivity
import com.ralrevel.commonepc.plugin.HostPlugin
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.adapter.RPAdapter

import org.jetbrains.anko.startActivity

/**
 * 选择车型
 */
class EpcSelectModelActivity:EpcBaseActivity(){
    override fun getLayoutId(): Int {
      return R.layout.epc_activity_select_model
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar?.setTitle("选择车型")
        val epc=intent.getParcelableExtra<EpcOrderDetailInfo>("EpcOrderDetail")
        // When the extra is missing or has no models, the list gets no adapter and tv_diff gets no
        // click handler.
        if (epc==null||isNull(epc)||epc.models.isNullOrEmpty()) return
        findViewById<RecyclerView>(R.id.rl_select).layoutManager=
                LinearLayoutManager(this)
        // The empty-list fallback never takes effect here, because models was checked non-empty
        // above.
        findViewById<RecyclerView>(R.id.rl_select).adapter= RPAdapter<EpcOrderModel>(this)
            .withData(epc.models?: arrayListOf<EpcOrderModel>())
            .setLayoutId(R.layout.epc_item_model)
            .setConverter(object : PositionItemConverter<EpcOrderModel>{
                override fun convert(holder: ViewHelper, item: EpcOrderModel, position: Int) {
                    holder.setText(R.id.tv_name,item.model_name)
                    holder.itemView.singleClick {
                        // Every tap overwrites position on the shared detail object, so the index
                        // sent is the row last tapped, e.g. 2 for the third model.
                        epc.position=position
                        HostPlugin.zhuge("来源","EPC锁VIN查询选择车型页","进入EPC查询一级目录")
                        this@EpcSelectModelActivity.startActivity<EpcBusActivity>("EpcOrderDetail" to epc)
                    }
                }
            })
        //跳转到配置对比页面
        findViewById<TextView>(R.id.tv_diff).singleClick {
            HostPlugin.zhuge("来源","EPC锁VIN查询选择车型页","车型识别进入配置对比")
            // A null params_url is routed as an empty string.
            routeFromActivity(this,epc.params_url?:"")
        }
    }

}

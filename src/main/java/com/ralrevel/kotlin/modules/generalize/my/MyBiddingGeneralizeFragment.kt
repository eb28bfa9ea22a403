/*
 * Loads bidding info from the presenter and shows its ad types as a two-column grid with exactly
 * one selected item. It sends the selected item, the shared bidding times and the success records
 * to a child info fragment. loadBiddingData parses the JSON, stores the shared fields and
 * refreshes the adapter. The adapter's converter then marks the selection and calls updateInfo,
 * which sets the editable flag and button text that the click handler reads. An empty response
 * swaps the container for a normal generalize fragment instead.
 */
package com.ralrevel.kotlin.modules.generalize.my

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity
import com.ralrevel.kotlin.util.getStringArgument
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.generalize.MyGeneralizeBiddingInfo
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.utillibrary.EventTracker

import rx.functions.Action1

import java.lang.reflect.ParameterizedType

import kotlinx.android.synthetic.main.fragment_my_bidding_generalize.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class MyBiddingGeneralizeFragment : MvpFragment(){

  override fun getLayoutId() = R.layout.fragment_my_bidding_generalize
  private lateinit var generalizeInfoFragment: MyBiddingGeneralizeInfoFragment
  private lateinit var presenter: BiddingInfoPresenter
  override fun initData() {}
  /**
   * The presenter is assigned before super.initView() runs, so it is already set if the superclass
   * reaches code that uses it.
   */
  override fun initView() { initPresenter(); super.initView() }
  fun initPresenter() { presenter= BiddingInfoPresenter(this)}
  private var editable=false
  override fun initViews() {
    // When the argument is absent, selectedType stays "", and "" makes the converter select the
    // item at position 0.
    selectedType=getStringArgument("selectedType",selectedType)
    // This fragment must exist before any bind of a selected item, because updateInfo calls
    // showBiddingInfo on it.
    generalizeInfoFragment=MyBiddingGeneralizeInfoFragment()
    generalizeInfoFragment.setParentFragment(this)
    childFragmentManager.beginTransaction().apply {
      replace(R.id.fl_bidding_generalize_info, generalizeInfoFragment)
    }.commit()
    // 点击事件在协程中处理
    tv_change_price.onClick {
      // Hours from 22 onward are blocked. The toast wording follows
      // editable, which updateInfo sets from the selected item's rank.
      if(presenter.currentHour()>=22){
        showToast("竞价时间为0:00-22:00，请于0:00之后${if(editable)"编辑竞价" else "参与竞价"}")
      }else{
        if(editable){
          EventTracker(context)
            .addParam("来源","我的推广_竞价推广_编辑竞价")
            .track("进入我要推广_竞价推广")
        }else{
          EventTracker(context)
            .addParam("来源","我的推广_竞价推广_立即竞价")
            .track("进入我要推广_竞价推广")
        }
        // Passes the current selectedType so the next screen opens on the type chosen here.
        requireActivity().startActivity<NeedGeneralizeActivity>("pager" to 2,"selectedType" to selectedType)

      }

    }
    // The grid never scrolls vertically on its own.
    val layoutManager=object :GridLayoutManager(context,2){
      override fun canScrollVertically(): Boolean =false
    }
    rv_bidding_type.layoutManager=layoutManager
    rv_bidding_type.addItemDecoration(ItemColorDecoration(requireActivity().dip(15)))
    rv_bidding_type.adapter=RBAdapter<MyGeneralizeBiddingInfo.AdsTypeBean>(context).apply {
      setLayoutId(R.layout.item_generalize_bidding)
      setConverter{holder: ViewHelper, item: MyGeneralizeBiddingInfo.AdsTypeBean->
        holder.setText(R.id.tv_ads_name,"${item.name_fir}\n${item.name_sec}")
        // indexOf searches the adapter data, so if two items are equal the first match's index is
        // used.
        val position=(rv_bidding_type.adapter as RBAdapter<MyGeneralizeBiddingInfo.AdsTypeBean>).data.indexOf(item)
        // With selectedType "", only index 0 is selected, and its type is then stored so later
        // binds compare against it; with selectedType "B", only the item whose type is "B" is
        // selected.
        holder.itemView.isSelected= if (position==0&&selectedType==""){
          true
        }else{
          (selectedType == item.type)
        }
        // Every rebind of the selected item refreshes the info panel again and re-records its
        // position and type.
        if(holder.itemView.isSelected){
          updateInfo(biddingTimes,item,bidsSucRecords)
          selectedPosition=position
          selectedType=item.type
        }
        holder.itemView.onClick {
          // The old holder may be off screen (null). In that case its rebind happens later, after
          // selectedType has changed, so the converter clears its selection.
          val selectHolder=rv_bidding_type.findViewHolderForLayoutPosition(selectedPosition)
          if(selectHolder!=null){
             selectHolder.itemView.isSelected=false
          }else{
            rv_bidding_type.adapter!!.notifyItemChanged(selectedPosition)
          }
          selectedPosition=position
          selectedType=item.type
          holder.itemView.isSelected=true
          updateInfo(biddingTimes,item,bidsSucRecords)

        }
      }
    }
    loadBiddingData(true)
  }

  private var selectedPosition=0
  private var selectedType=""
  private fun updateInfo(biddingTimes:String,bean:MyGeneralizeBiddingInfo.AdsTypeBean,bidsSucRecord:List<MyGeneralizeBiddingInfo.BidsSucRecord>){
    generalizeInfoFragment.showBiddingInfo(biddingTimes,bean,bidsSucRecord)
    // For example, rank "3" gives edit mode and sets editable to true, while rank "0" or an empty
    // rank gives "立即竞价" with editable set to false.
    if(!isEmptyStr(bean.rank)&&bean.rank != "0"){
      tv_change_price.text="编辑竞价"
      editable=true
    }else{
      tv_change_price.text="立即竞价"
      editable=false
    }
  }

  override fun dismissDialog() {  }
  fun reloadData(){
    loadBiddingData(true)
  }

  private var biddingTimes=""
  private  var bidsSucRecords= listOf<MyGeneralizeBiddingInfo.BidsSucRecord>()

  fun loadBiddingData(isFirstLoad:Boolean){
    presenter.biddingInfo
      .filter {
        // The loading indicator is hidden for every emission, before the emptiness check.
        hideLoading()
        // An empty string, "[]" or "{}" stops the chain here, so neither map nor the success
        // action runs.
        val isContinue=if (isEmptyStr(it)||it=="[]"||it=="{}"){
          //没有竞价信息 使用普通推广
          showNormalGeneralize()
          false
        }else{
          true
        }
        isContinue
      }
      .map {
        val gs=Gson()
        var type = object : TypeToken<MyGeneralizeBiddingInfo>() {}.type

        // A wildcarded parameterized type falls back to its raw type; any other type has its
        // wildcards removed before Gson parses.
        if (type is ParameterizedType && type.isWildcard()) {
          type = (type as ParameterizedType).rawType
        } else {
          type = type.removeTypeWildcards()
        }

        gs.fromJson<MyGeneralizeBiddingInfo>(it, type)
      }
      .subscribe(Action1 {
         // Both fields are stored before refresh because the converter passes them to updateInfo
         // while binding.
         biddingTimes=it.bidding_times
         bidsSucRecords=it.bids_suc_record
        (rv_bidding_type.adapter as RBAdapter<*>)
          .withData(it.ads_type)
          .refresh()
      },Action1 {
        // On error, the trace is logged, a network toast is shown and the bad-network view is
        // displayed.
        it.printStackTrace()
        showToast("网络开小差，请检查网络！")
        showBadNetwork()
      })

  }

  private fun showNormalGeneralize(){
    // All views are cleared from the container before the normal fragment replaces its content
    // with pagerType set to biddingType.
    ll_container.removeAllViews()
    val fragment=MyGeneralizeNormalFragment()
    val bundle=Bundle()
    bundle.putInt("pagerType",MyGeneralizeNormalFragment.biddingType)
    fragment.arguments=bundle
    childFragmentManager.beginTransaction()
      .replace(R.id.ll_container, fragment)
      .commit()
  }

}

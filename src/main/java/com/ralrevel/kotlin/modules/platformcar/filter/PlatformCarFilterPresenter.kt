/*
 * Fetches the number of matching cars for the current filter parameters and reports it to
 * PlatformCarFilterView. loadCount rewrites the ignoreCity parameter, sends a GET to the mix-count
 * endpoint tied to the view's lifecycle, and wraps the reply in a BaseModel through
 * BaseModelMapper4. A failed status goes to showError3, and a transport error goes to
 * LoadCountErrorLogger.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import android.content.Context
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import rx.functions.Action1

class PlatformCarFilterPresenter(
  val mContext: Context,
  val mView: PlatformCarFilterView
) {
  fun loadCount(paramMap: Map<String, String>) {
    // Copies every entry except ignoreCity in insertion order, then appends ignoreCity last with
    // prov_id renamed to prov and city_id to city. For example, "prov_id:1,city_id:2" becomes
    // "prov:1,city:2". When isNotEmptyStr is false, the key is dropped.
    val paramMap = LinkedHashMap<String, String>().let { map ->
      LinkedHashMap<String, String>().let { map2 ->
        paramMap.forEach { (k, v) ->
          if("ignoreCity" != k) {
            map2.set(k, v)
          }
        }
        map.putAll(map2)
      }
      paramMap.get("ignoreCity").let { str ->
        if (str.isNotEmptyStr()) {
          map.set("ignoreCity", str!!.replace("prov_id", "prov").replace("city_id", "city"))
        }
      }
      map
    }
    HttpUtil.Builder().Url("pro/v2/platform-car/mix-count").Params(paramMap).Obget().applySchedulersWithLife(mView).map(BaseModelMapper4)
    .subscribe(Action1<BaseModel> {
      if(!it.status) {
        this@PlatformCarFilterPresenter.mView.showError3(it.msg)
      } else {
        val map = it.data
        // A missing count falls back to "0" and a missing type to an empty string, so showCount
        // always receives non-null values.
        val count = JsonUtils.getString2(map, "count") ?: "0"
        val s = JsonUtils.getString2(map, "type") ?: ""
        this@PlatformCarFilterPresenter.mView.showCount(count, s)
      }
    } , LoadCountErrorLogger)
  }
}

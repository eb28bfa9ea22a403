/*
 * Caches a server list of highlight configs in shared preferences together with its version and an
 * on/off flag. updateVersionIfNewer fetches only when the server version exceeds the stored one.
 * ConfigResponseHandler parses the reply, stores it as JSON, then saves the version. getConfigs
 * and the id/name lookups re-parse that stored string on every call.
 */
package com.ralrevel.kotlin.modules.platformcar

import android.content.Context
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.getSharedBoolean
import com.ralrevel.kotlin.util.getSharedInt
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.gson.isWildcard
import com.ralrevel.kotlin.util.gson.removeTypeWildcards
import com.ralrevel.kotlin.util.putInt
import com.ralrevel.kotlin.util.putSharedBoolean
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.price.data.PlatformCarConfig
import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import rx.functions.Action1
import java.lang.reflect.ParameterizedType

object HighlightConfigStore {
  const val KEY_VERSION = "highlight_config_version"     // 存储版本号的key
  const val KEY_STATUS = "highlight_config_status"      // 存储状态的key
  const val KEY_DATA = "highlight_config_data"          // 存储配置的key

  fun updateVersionIfNewer(context: Context, serverVersion: Int) {
    // The stored version defaults to 0. For example, with stored 3 a server version of 3 returns
    // here, while 4 fetches. The version only changes after a successful reply, so a failed fetch
    // is retried on a later call.
    if (serverVersion <= readVersion(context)) {
      return
    }

    fetchRemoteConfigs(context, serverVersion)
  }

  private fun readVersion(context: Context): Int {
    return context.getSharedInt(KEY_VERSION, 0)
  }

  private fun writeVersion(context: Context, version: Int) {
    context.putInt(KEY_VERSION, version)
  }

  fun isHighlightEnabled(context: Context): Boolean {
    return context.getSharedBoolean(KEY_STATUS,false)
  }

  fun setHighlightEnabled(context: Context, enabled: Boolean) {
    context.putSharedBoolean(KEY_STATUS, enabled)
  }

  fun getConfigs(context: Context): List<PlatformCarConfig> {
    val str = context.getSharedString(KEY_DATA)
    // Null or blank data, including the "" stored for an empty server list, yields an empty list.
    if (str.isNullOrBlank()) {
      return ArrayList()
    }
    val type = PlatformCarConfigTypeToken().type
    val listType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
    return Gson().fromJson(str, listType)
  }

  fun getIdByName(context: Context, name: String): String {
    val dataList = getConfigs(context)
    if (dataList.isEmpty()) {
      return ""
    }
    // The first exact name match wins; a miss returns "", the same as an entry whose id is "".
    val data = dataList.filter { it.name == name }
    return if (data.isEmpty()) {
      ""
    } else {
      data[0].id
    }
  }

  fun getNameById(context: Context, id: String): String {
    val dataList = getConfigs(context)
    if (dataList.isEmpty()) {
      return ""
    }
    val data = dataList.filter { it.id == id }
    return if (data.isEmpty()) {
      ""
    } else {
      data[0].name
    }
  }

  private fun writeData(context: Context, str: String) {
    context.putSharedString(KEY_DATA, str)
  }

  /**
   * Errors go to ErrorLogger and leave all stored values unchanged.
   */
  private fun fetchRemoteConfigs(context: Context, version: Int) {
    HttpUtil.Builder("pro/v1/car/highlight-config")
        .Obget()
        .applySchedulers()
        .map(BaseModelMapper)
        .subscribe(ConfigResponseHandler(context, version), ErrorLogger)
  }

  class ConfigResponseHandler(
      private val context: Context,
      private val version: Int
  ) : Action1<BaseModel> {

    override fun call(it: BaseModel) = handleResponse(it)

    fun handleResponse(it: BaseModel) {
      // A false status stores nothing, so the same server version is fetched again next time.
      if (it.status) {
        val listJson = JsonUtils.getString(it.data, "list") ?: "[]"
        val type = ConfigListTypeToken().type
        val listType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
        val configList = Gson().fromJson<List<PlatformCarConfig>>(listJson, listType)
        // An empty list is stored as "", yet the version is still saved and highlighting is
        // enabled.
        if (configList.isNullOrEmpty()) {
          writeData(context, "")
          writeVersion(context, version)
          setHighlightEnabled(context, true)
          return
        }
        val resultList = ArrayList(configList)
        // A placeholder built from "" and "不限" goes to index 0, so two server entries are stored
        // as three.
        resultList.add(0, PlatformCarConfig("", "不限"))
        writeData(context, JsonUtils.toJson(resultList) ?: "")
        writeVersion(context, version)
        setHighlightEnabled(context, true)
      }
    }
  }

}

/*
 * Wraps the detection-order HTTP calls in one singleton, and each call reports back through a
 * toast, the clipboard, a web page or a Boolean callback. fetchConfigs fills the shared
 * offlineCheckConfig field, which stays null until a successful response arrives.
 * fetchPlatformColors checks that the server's colour list is not empty and then hands the raw
 * response data to saveColorCache. saveColorCache writes it to a file in the app cache directory,
 * and readColorCache reads the same file back later. Network calls subscribe without keeping the
 * subscription, so results arrive asynchronously after each method returns.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.content.Context
import android.widget.Toast
import com.ralrevel.basic_utils.FileIOUtils
import com.ralrevel.basic_utils.FileUtil2
import com.ralrevel.basic_utils.JsonUtils
import com.ralrevel.kotlin.data.OfflineCheckConfig
import com.ralrevel.kotlin.data.OfflineColor
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.type.typeToken
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.json.getString2
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.startActivity

/**
 * 线下车况检测业务
 */
object OfflineCheckManager {
    /**
     * Shared result of fetchConfigs, readable anywhere but written only here; each successful
     * fetch replaces the previous value.
     */
    var offlineCheckConfig: OfflineCheckConfig? = null
        private set
    /**
     * Only the file name is stored; both cache methods join it onto context.cacheDir to build the
     * full path.
     */
    private var colorFileName = "offline_color_file"
    /**
     * 获取用户电话
     */
    public fun fetchUserTel( iBaseView: BaseView, orderId: String) {
         HttpUtil.Builder("/pro/v1/home/get-user-tel")
            .Params("from", "1")
            .Params("id", orderId)
            .Params("sign", Crypt.b(iBaseView.hostActivity, "from1id$orderId"))
            .Obget().applySchedulersLifeLoading(iBaseView)
            .map { BaseModel(it) }
            .filter { it.trueStatus(iBaseView.hostActivity) }
            .subscribe({
                // Reached only for responses that pass trueStatus, because the filter drops the
                // others without calling either handler.
                val tel = JsonUtils.getString(it.data, "tel")
                ClipboardUtils.copy(iBaseView.hostActivity, tel)
            }, { it.printStackTrace() })
     }

    /**
     * 更改订单状态
     * @param orderId   # 工单号
     * @param status     # 更新状态
     */
    public fun  changeDetectionStatus(orderId: String, status: Int,
                                      view: BaseView,
                                      success: () -> Unit) {
        // If trueStatus rejects the response, the filter drops it, so success is never called and
        // nothing else signals the failure.
        HttpUtil.Builder("/pro/v1/detection/change-status")
            .Params("order_id", orderId)
            .Params("status", status.toString())
            .Obpost()
            .applySchedulersLifeLoading(view)
            .map { BaseModel(it) }
            .filter { it.trueStatus(view.hostActivity) }
            .subscribe({ success() },{ it.printStackTrace() });
    }

    /**
     * 获取服务端配置
     */
    fun fetchConfigs(context: Context, f: (Boolean) -> Unit){
        HttpUtil.Builder("pro/v1/detection/configs")
            .Obget()
             .applySchedulers().map { BaseModel(it) }
            .subscribe({
                // Every outcome, including network errors, calls f exactly once, so callers can
                // rely on a single callback.
                if (it.status) {
                    val data = it.data
                    offlineCheckConfig = Gson().fromJson(data, typeToken<OfflineCheckConfig>())
                    f(true);
                } else {
                    Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                    f(false);
                }
            }, {
                HttpUtil.showError(context)
                f(false);
                it.printStackTrace()
            })
    }

    /**
     * 获取车况报告
     */
    fun fetchComparison(context: Context, orderId: String){
        HttpUtil.Builder("pro/v1/detection/comp")
            .Params("order_id", orderId)
            .Obget()
             .applySchedulers().map { BaseModel(it) }
            .subscribe({
                if (it.status) {
                    // A missing status becomes "-1" and shows the failure toast; any other
                    // unmatched value, such as "1", gives no feedback at all.
                    val status = it.data.getString2("status") ?: "-1"
                    val report_url = it.data.getString2("report_url") ?: ""
                    when (status) {
                        "2"//已生成（查看报告）
                        -> {
                            // With status "2" but no report_url, nothing happens.
                            if (report_url.isNotEmpty()) {
                                context.startActivity<SimpleWebViewActivity>("url" to report_url)
                            }
                        }
                        "3"//生成中
                        -> {
                            Toast.makeText(context, "车况报告正在查询中", Toast.LENGTH_SHORT).show()
                        }
                        "-1"
                        -> {
                            Toast.makeText(context, "车况报告查询失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                }
            }, {
                HttpUtil.showError(context)
                it.printStackTrace()
            })
    }

    fun getColorFileName(): String {
        return colorFileName
    }

    /**
     * 获取颜色配置
     */
    fun fetchPlatformColors(context: Context, f: (Boolean) -> Unit){
        HttpUtil.Builder("pro/v1/platform-car/color")
            .Params("from", "1")
            .Obget()
             .applySchedulers().map { BaseModel(it) }
            .subscribe({ model ->
                if (model.status) {
                    val list_str = model.data.getString2("list")
                    // A missing list is parsed as "[]", which gives an empty list and takes the
                    // failure branch below.
                    val list_color = Gson().fromJson<List<OfflineColor>>(list_str ?: "[]", typeToken<List<OfflineColor>>())
                    if(list_color.isEmpty()){
                        Toast.makeText(context, model.msg, Toast.LENGTH_SHORT).show()
                        f(false);
                    }else{
                        // Caches the whole data string, not only the list, and passes the write
                        // result on to f.
                        saveColorCache(context, model.data, f)
                    }
                } else {
                    Toast.makeText(context, model.msg, Toast.LENGTH_SHORT).show()
                    f(false);
                }
            }, {
                HttpUtil.showError(context)
                f(false);
                it.printStackTrace()
            })
    }

    /**
     * 读取颜色配置缓存
     */
     fun readColorCache( context: Context): String {
            var json_str = ""
            val fileName = context.cacheDir.path + "/" + colorFileName
            // The file is read only when createFile returns true; otherwise the method returns an
            // empty string.
            if (FileUtil2.createFile(fileName)) {
                json_str = FileIOUtils.readFile2String(fileName)
            }
            return json_str
    }

    /**
     * 保存颜色配置 到 缓存文件
     */
    public fun saveColorCache( context: Context, colorJson: String, f: (Boolean) -> Unit) {
        // Must build the same path as readColorCache, or cached colours would not be found.
        val fileName = context.cacheDir.path + "/" + colorFileName
        if (FileUtil2.createFile(fileName)) {
            // f gets true only if writeText reports success.
            f( FileIOUtils.writeText(fileName, colorJson));
        } else {
            f(false);
        }
    }
}

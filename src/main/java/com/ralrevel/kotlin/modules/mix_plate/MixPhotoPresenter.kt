/*
 * Posts lists of image paths, with template and car ids, to two server endpoints and turns the
 * replies into calls on the MixPlateCallback. replaceImages posts a replace task. On a true
 * status, each returned Pic's status picks a callback. A false status or a request error sends
 * every submitted path to onTextSelected. loadOriginImages reads origin_img_info from the reply
 * and hands the parsed path list to onImagesChanged, or shows a message through the BaseView. Both
 * request chains pass through scheduler extensions that take iBaseView.
 */
package com.ralrevel.kotlin.modules.mix_plate

import androidx.annotation.Keep
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import java.lang.reflect.ParameterizedType

class MixPhotoPresenter (val mView: MixPlateCallback, val iBaseView: BaseView) {

    fun replaceImages(list: List<String>, template_id: String, car_id: String, type: String) {
        //向服务端提交替换图片数据，等待处理完毕后调用view的相应回调更新列表状态（更换模板，打标签，设为文字）
        postReplaceTask(list, template_id, car_id, type)
    }

    private fun postReplaceTask(list: List<String>, templateId: String, carId: String, type: String) {
        // An empty list or blank template id returns before any request, so the view gets no
        // callback at all for that call.
        if (list.isEmpty() || templateId.isBlank()) {
            return
        }
        val url = "pro/v1/custom-license/replace-task-info"
        //下面创建且订阅一个可观察的对象
        HttpUtil.Builder(url).Params("template_id", templateId).Params("img_info", JsonUtils.toJson3(list) ?: "")
            .Params("car_id", carId).Params("type", type).Obpost()
            .applySchedulersWithLife(iBaseView).map { BaseModel(it) }.subscribe({
                // A false status reverts every submitted path through deleteImages, the same
                // handling as a request error.
                if (!it.status) {
                    deleteImages(list)
                    return@subscribe
                }
                val content = it.data
                // 带通配符的参数化类型直接取原始类型，否则去掉类型中的通配符
                val picsType = object : TypeToken<List<Pic>>() {}.type
                // Gson gets the raw List type when isWildcard holds; otherwise it gets the type
                // with wildcards removed.
                val rawType = if (picsType is ParameterizedType && picsType.isWildcard()) picsType.rawType else picsType.removeTypeWildcards()
                val pics: List<Pic> = Gson().fromJson(content, rawType)
                for (pic in pics) {
                    // "2" swaps the original path for the replacement, while "3" and every other
                    // value, empty included, fall through to onTextSelected.
                    when (pic.status) {
                        "1" -> mView.onTagSelected(pic.origin_img_path)
                        "2" -> mView.onTemplateChanged(pic.origin_img_path, pic.replace_img_path)
                        "3" -> mView.onTextSelected(pic.origin_img_path)
                        else -> mView.onTextSelected(pic.origin_img_path)
                    }
                }
            }, {
                //请求失败时删除已加入列表的图片
                deleteImages(list)
                it.printStackTrace()
            })
    }

    /**
     * Used only on failure paths, it sends each path to onTextSelected, so the whole submitted
     * list is affected even if the server handled some of them.
     */
    private fun deleteImages(list: List<String>) {
        for (imageUrl in list) {
            mView.onTextSelected(imageUrl)
        }
    }

    /**
     * Unlike replaceImages, this has no guard for an empty list or blank template id, and the type
     * argument is never sent.
     */
    fun loadOriginImages(list: List<String>, template_id: String, car_id: String, type: String) {
        val url = "pro/v1/custom-license/get-origin-img"
        val obj =  HttpUtil.Builder(url).Params("template_id", template_id).Params("img_info", JsonUtils.toJson3(list) ?: "")
            .Params("car_id", car_id).Obpost()
        obj.applySchedulersLifeLoading(iBaseView).map { BaseModel(it) }.subscribe({
            if (!it.status) {
                iBaseView.showMessage(it.msg)
                return@subscribe
            }
            val content = it.data
            // data中返回一个字段 origin_img_info
            // 对应所有原图结果
            val imgInfo = JsonUtils.getString2(content, "origin_img_info") ?: run { "[]" }
            // 带通配符的参数化类型直接取原始类型，否则去掉类型中的通配符
            val listType = object : TypeToken<List<String>>() {}.type
            val rawType = if (listType is ParameterizedType && listType.isWildcard()) listType.rawType else listType.removeTypeWildcards()
            val list: List<String> = Gson().fromJson(imgInfo, rawType)
            mView.onImagesChanged(list)
        }, {
            iBaseView.showMessage("获取原图失败")
            it.printStackTrace()
        })
    }

    @Keep
    data class Pic(var origin_img_path: String, var status: String, var replace_img_path: String)
}

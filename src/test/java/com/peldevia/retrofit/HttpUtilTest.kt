package com.peldevia.retrofit

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import com.privetor.retrofit.ApiClient
import com.privetor.retrofit.interceptor.ParamsInterceptor
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

@RunWith(HostRunner::class)
class HttpUtilTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun postedParamsReachTheServerAndComeBackParsed() {
        val posted = BaseModel(HttpUtil.Builder("pro/v1/article/post-comment")
            .Params("article_id", "7").Params("comment", "车况不错").Obpost().toBlocking().first())
        assertTrue(posted.status)
        assertEquals("评论成功", posted.msg)

        val listed = BaseModel(HttpUtil.Builder("pro/v1/article/comments").Params("article_id", "7")
            .Obget().toBlocking().first())
        assertTrue(listed.status)
        val comments = JSONArray(listed.data)
        assertEquals(1, comments.length())
        assertEquals("车况不错", comments.getJSONObject(0).getString("comment"))
        assertEquals("[]", BaseModel(HttpUtil.Builder("pro/v1/article/comments").Params("article_id", "8")
            .Obget().toBlocking().first()).data)
    }

    @Test
    fun failedStatusIsParsedWithTheServerMessage() {
        val model = BaseModel(HttpUtil.Builder("pro/v1/article/del-comment").Params("comment_id", "99")
            .Obpost().toBlocking().first())
        assertFalse(model.status)
        assertEquals("评论不存在", model.msg)
    }

    @Test
    fun httpErrorGoesToTheErrorCallbacks() {
        var error: Array<out Any?>? = null
        HttpUtil.Builder("pro/v1/no-such-path").Success { throw AssertionError(it) }.Error { error = it }.post()
        var failure: Pair<Int, ProxyInfo?>? = null
        HttpUtil.get("pro/v1/no-such-path", mapOf("a" to "b"), object : ResultCallBack() {
            override fun onSuccess(url: String, json: String) = throw AssertionError(json)
            override fun onFailure(code: Int, msg: String, throwable: Throwable?, proxyInfo: ProxyInfo?) {
                failure = code to proxyInfo
            }
        })
        val end = System.currentTimeMillis() + 5000
        while ((error == null || failure == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(error!![0] is HttpException)
        assertEquals("no such path: pro/v1/no-such-path", error!![1])
        assertEquals(404, failure!!.first)
        assertEquals("b", failure!!.second!!.params["a"])
    }

    @Test
    fun apiClientSendsTheParamsTheInterceptorAdds() {
        ApiClient.setParamsInterceptor(ParamsInterceptor { it.apply { put("article_id", "9") } })
        try {
            val body = ApiClient.HttpUtilBuilder("pro/v1/article/post-comment").addParam("comment", "好车")
                .buildPostCall().execute().body()
            assertTrue(BaseModel(body).status)
        } finally {
            ApiClient.setParamsInterceptor(null)
        }
        val listed = BaseModel(HttpUtil.Builder("pro/v1/article/comments").Params("article_id", "9")
            .Obget().toBlocking().first())
        assertEquals("好车", JSONArray(listed.data).getJSONObject(0).getString("comment"))
    }
}

package com.ralrevel.kotlin.modules.im

import com.ralrevel.stubserver.HostRunner
import android.Manifest
import android.os.Looper
import android.widget.TextView
import com.ralrevel.kotlin.modules.dealer.DealerCardRepository
import com.ralrevel.kotlin.modules.job_log.LocalContactsActivity
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleRepo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import com.ralrevel.stubserver.waitFor

/** Social calls through the app's own code against the server stand-in; a plain screen hosts them. */
@RunWith(HostRunner::class)
class SocialTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Before
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    private fun host() = Robolectric.buildActivity(LocalContactsActivity::class.java).setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun <T> stored(key: String) = server.store[key] as T

    @Test
    fun followingAUserIsStoredAndTheButtonSaysSo() {
        val host = host()
        val button = TextView(host)
        ContactRepository.toggleFollow(host, host, "mail_list", "u7", "1", button)
        waitFor { button.text == "已关注" }
        assertEquals("已关注", button.text)
        assertTrue(stored<Map<String, Map<String, Boolean>>>("social.follows")[""]!!.containsKey("u7"))
        ContactRepository.toggleFollow(host, host, "mail_list", "u7", "0", button)
        waitFor { button.text == "+ 关注" }
        assertFalse(stored<Map<String, Map<String, Boolean>>>("social.follows")[""]!!.containsKey("u7"))
    }

    @Test
    fun chatPeerOfAUserComesFromTheServer() {
        stored<MutableMap<String, Any>>("social.users")["u8"] = mapOf("identify" to "13800000008", "nick_name" to "老王")
        var peer: Pair<String, String>? = null
        IMManager.identifyUser(host(), "13", "u8", "") { identify, nick -> peer = identify to nick }
        waitFor { peer != null }
        assertEquals("13800000008" to "老王", peer)
    }

    @Test
    fun peerCirclePagesListTheNewestPostFirst() {
        val posts = stored<MutableList<Map<String, Any>>>("social.posts")
        posts.add(mapOf("id" to "2", "content" to "收一台二手卡罗拉"))
        posts.add(mapOf("id" to "1", "content" to "本店新到宝马3系"))
        var data: String? = null
        PeerCircleRepo.fetchCircleIndex(host(), "", "0", null, "", "", 1, "square") { ok, json -> if (ok) data = json }
        waitFor { data != null }
        val list = JSONObject(data!!).getJSONArray("list")
        assertEquals(2, list.length())
        assertEquals("收一台二手卡罗拉", list.getJSONObject(0).getString("content"))
    }

    @Test
    fun dealerCardIsReadForItsUuid() {
        stored<MutableMap<String, Any>>("social.cards")["d1"] = mapOf("name" to "张三", "tel" to "13900000001")
        var card: com.ralrevel.price.data.CarDealerCard? = null
        DealerCardRepository.fetchDealerCard("d1", host()).subscribe({ card = it }, { it.printStackTrace() })
        waitFor { card != null }
        assertEquals("张三", card!!.name)
        assertEquals("13900000001", card!!.tel)
    }

    @Test
    fun localContactsScreenOpensWithAnEmptyBook() {
        val screen = host()
        waitFor { !screen.loadingDialog.isShowing }
        assertEquals("手机联系人", screen.titleBar.title)
    }
}

package com.ralrevel.kotlin.modules.im

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.ralrevel.price.R
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMManager

/**
 * The user's IM conversations; a tap opens the chat with that peer. isMain: shown as a tab of the
 * main screen (SessionActivity, a screen of its own, passes false).
 */
class SessionFragment(val isMain: Boolean = false) : Fragment() {

    private lateinit var adapter: RPAdapter<TIMConversation>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter = RPAdapter<TIMConversation>(requireContext())
                .setLayoutId(R.layout.item_session)
                .setConverter { h, conversation, _ ->
                    h.setText(R.id.tv_name, conversation.peer)
                    h.itemView.setOnClickListener {
                        startActivity(Intent(requireContext(), ChatActivity::class.java)
                                .putExtra("peer", conversation.peer).putExtra("name", conversation.peer))
                    }
                }
        return RecyclerView(requireContext()).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
    }

    /** Reloads on every return, so a chat opened meanwhile is listed. */
    override fun onResume() {
        super.onResume()
        adapter.setData(TIMManager.getInstance().conversationList)
    }
}

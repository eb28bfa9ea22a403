/*
 * Shows a non-cancelable dialog that recommends contacts in a three-column grid, with every
 * contact pre-checked and a group avatar built from the non-empty portraits. newInstance stores a
 * JSON string under "data", onCreate parses its "list" field into contacts, and onCreateView hands
 * them to the adapter. The adapter and sendSelectedUuids share the selected array, keyed by grid
 * position, which the checkboxes update. Tapping OK sends the checked uuids to PeerCircleRepo and
 * dismisses the dialog once the repo calls back.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.GroupAvatarView
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.data.ContactDialogItem
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.google.gson.Gson
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ContactRecomDialog : DialogFragment() {
    /**
     * Filled lazily by getCachedView and emptied in onDestroyView, so it never holds views from a
     * destroyed layout.
     */
    private var viewCache: HashMap<Int, View>? = null  //View的缓存

    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headView = itemView.findViewById<ImageView>(R.id.iv_head_portrait)
        val nameView = itemView.findViewById<TextView>(R.id.tv_contact_name)
        val sourceView = itemView.findViewById<TextView>(R.id.tv_contact_src)
        val checkBox = itemView.findViewById<CheckBox>(R.id.cb_contact_selected)
    }

    /**
     * Owns the displayed list but writes check state into the dialog's selected array, so the two
     * must stay index-aligned.
     */
    private inner class ContactAdapter : RecyclerView.Adapter<ContactViewHolder>() {
        var contacts: ArrayList<ContactDialogItem> = ArrayList()

        /**
         * Resets the selection so that keys 0..n-1 all start true, and each key equals an adapter
         * position; sendSelectedUuids relies on this when it reads keys by index.
         */
        fun updateContacts(userList: ArrayList<ContactDialogItem>) {
            contacts = userList
            selected.clear()
            userList.forEachIndexed { index, it -> selected.put(index, true) }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return contacts.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_contact_dialog, parent, false)
            return ContactViewHolder(view)
        }

        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            val user = contacts[position]
            ImageLoaderProvider.getLoader().loadImage(
                holder.headView.context, user.head_portrait ?: "",
                R.drawable.head_default, holder.headView
            )
            holder.nameView.text = user.nick_name ?: ""
            holder.sourceView.text = user.desc ?: ""
            // The tag is set before isChecked, so a listener left on a recycled holder reads the
            // new position and rewrites the value that position already holds.
            holder.checkBox.tag = position
            holder.checkBox.isChecked = selected.get(position)
            // Records each toggle under the tagged position rather than the captured one, because
            // recycled holders are rebound.
            holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                val pos = buttonView.tag as Int
                selected.put(pos, isChecked)
            }
            setSingleClickListener(holder.itemView) {
                val uuid: String = SharedUtil.getString(context, "uuid_key") ?: ""
                // Compares the stored login uuid with this contact's uuid to choose between the
                // own-card title and the other-person title for the card screen.
                val title = if (uuid != user.uuid) {
                    "TA的名片"
                } else {
                    "我的名片"
                }
                AnkoInternals.internalStartActivity(
                    requireActivity(), DealerCardActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "uuid" to user.uuid,
                        "title" to title
                    )
                )
            }
        }
    }

    /**
     * Position-to-checked map shared by the adapter bindings and sendSelectedUuids.
     */
    private val selected = SparseBooleanArray()
    private var contacts: ArrayList<ContactDialogItem> = ArrayList()
    private lateinit var adapter: ContactAdapter

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.attributes = it.attributes.apply {
                gravity = Gravity.CENTER
                context?.let { ctx ->
                    width = ctx.dip(290)
                }
            }
        }
        // Back presses and outside taps cannot close the dialog, so only the close icon or a
        // completed OK call dismisses it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the lookup returns null, "[]" is used instead, so contacts becomes an empty list.
        val list = JsonUtils.getString2(arguments?.getString("data") ?: "", "list") ?: "[]"
        val type: Type = ContactListToken().type
        // A parameterized type is replaced by its raw ArrayList type only when TypeUtils says so;
        // otherwise TypeUtils resolves the type.
        val rawType: Type = if (type is ParameterizedType && TypeUtils.shouldUseRawType(type)) {
            type.rawType
        } else {
            TypeUtils.resolveType(type)
        }
        contacts = Gson().fromJson(list, rawType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.layout_dialog_contact_recommend, null)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val tvOk = view.findViewById<TextView>(R.id.tv_ok)
        val rvContacts = view.findViewById<RecyclerView>(R.id.rv_contacts)
        val gav = view.findViewById<GroupAvatarView>(R.id.gav)
        setSingleClickListener(ivClose) {
            this@ContactRecomDialog.dismissAllowingStateLoss()
        }
        setSingleClickListener(tvOk) {
            context?.let {
                EventTracker(it)
                    .addParam("来源", " APP首页-推荐关注弹框-一键关注")
                    .track("点击关注")
            }

            sendSelectedUuids()
        }

        adapter = ContactAdapter()
        // contacts must already be parsed in onCreate, which runs before onCreateView.
        adapter.updateContacts(contacts)
        rvContacts.adapter = adapter
        rvContacts.layoutManager = GridLayoutManager(context, 3)
        adjustListHeight(rvContacts)
        // Only contacts with a non-null, non-empty portrait contribute to the group avatar, so it
        // may show fewer images than the grid has contacts.
        contacts.filter {
            it.head_portrait.isNullOrEmpty().not()
        }.let {
            gav.setData(ArrayList(it.map { item ->
                item.head_portrait ?: ""
            }))
        }
        return view
    }

    private fun sendSelectedUuids() {
        val uuids = ArrayList<String>()
        // Walks keys 0..size-1, which match adapter positions because updateContacts inserts one
        // key per contact.
        for (i in 0 until selected.size()) {
            if (selected.get(i)) {
                // A contact with a null uuid contributes an empty entry.
                uuids.add(adapter.contacts[i].uuid ?: "")
            }
        }
        // With uuids a, b and c where b is unchecked, this gives "a,c"; when nothing is checked,
        // an empty string is still sent.
        val sendString = uuids.joinToString(separator = ",")
        context?.let {
            // The dialog is dismissed only in the repo callback, so it stays open until that call
            // reports back.
            PeerCircleRepo.markUuidsRead(it, sendString) {
                dismissAllowingStateLoss()
            }
        }
    }

    private fun adjustListHeight(list: RecyclerView) {
        list.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lp = list.layoutParams
                // Removed on the first callback, so the height is measured and fixed only once.
                list.viewTreeObserver.removeGlobalOnLayoutListener(this)
                // cap the list height at 235dp
                val maxHeight = requireActivity().dip(235)
                // At density 2, the cap is 470px: a 600px list is set to 470px, and a 300px list
                // keeps 300px.
                if (list.height < maxHeight)
                    lp.height = list.height
                else lp.height = maxHeight
                list.layoutParams = lp
            }
        })
    }

    fun showIn(activity: FragmentActivity) {
        // The flag is set before the transaction, so callers see the dialog as shown even while
        // the add is still pending.
        isShown = true
        val trans = activity.supportFragmentManager.beginTransaction()
        trans.add(this, TAG)
        // Allowing state loss lets the add go through after the activity has saved its state,
        // instead of throwing.
        trans.commitAllowingStateLoss()
    }


    /**
     * Returns null before the fragment's view exists; otherwise it looks up the id once and serves
     * later calls from the map.
     */
    fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var v = viewCache!![resId]
        if (v == null) {
            val view = view ?: return null
            v = view.findViewById(resId)
            viewCache!![resId] = v
        }
        return v
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        private var TAG: String = "ContactRecomDialog"
        /**
         * Static, so it is shared by every instance of the dialog.
         */
        var isShown: Boolean = false
        fun getTagName(): String {
            return TAG
        }

        /**
         * The raw string is stored unparsed; onCreate extracts its "list" field.
         */
        fun newInstance(data: String): ContactRecomDialog {
            val args = Bundle()
            args.putString("data", data)
            val fragment = ContactRecomDialog()
            fragment.arguments = args
            return fragment
        }
    }
}

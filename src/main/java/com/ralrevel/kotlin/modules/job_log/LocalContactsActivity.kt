/*
 * Shows the phone's contacts as an indexed list and returns the tapped contact's name and phone to
 * the caller as an activity result. initViews shows a loading dialog and configures the list.
 * initData then asks for the contacts permission and, once it is granted, loads contacts on an IO
 * thread. The map step fills the contacts and letters fields there and moves the "#" group to the
 * end. The main-thread subscriber then hands both lists to the side bar and the adapter.
 */
package com.ralrevel.kotlin.modules.job_log

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ListView
import android.widget.Toast
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.toc.helper.ContactsUtil
import com.branerio.permission.PermitCallback
import com.branerio.permission.PermissionRequest
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.viewlibrary.SlideBar
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_local_contacts.*

class LocalContactsActivity : MVPActivity() {
    // Distinct index keys in side-bar order, written on the IO thread in map and read on the main
    // thread only after observeOn.
    private val letters = mutableListOf<String>()
    // Contacts in display order, non-"#" keys first and then "#", filled in the same map step.
    private val contacts = mutableListOf<LocalContact>()

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("手机联系人")
        loadingDialog.show()
        refresh_layout.setAdapter(PositionListViewAdapter<LocalContact>(mContext)
                .setLayoutId(R.layout.layout_item_local_contact).setConverter(PositionItemConverter<LocalContact> { holder, data, positon ->
            val j = data
            holder.setText(R.id.tv_contact_letter, j.key)
            holder.setText(R.id.tv_contact_name, j.name)
            holder.setText(R.id.tv_contact_phone, j.phone)
            if (positon != 0) {
                // A letter header shows only where the key changes from the previous row, so keys
                // A, A, B show headers at positions 0 and 2; rows are grouped correctly only if
                // equal keys sit next to each other.
                if ((refresh_layout.list[positon] as LocalContact).key == (refresh_layout.list[positon - 1] as LocalContact).key) {
                    holder.setChecked(R.id.tv_contact_letter, false)
                } else
                    holder.setChecked(R.id.tv_contact_letter, true)
            } else {
                holder.setChecked(R.id.tv_contact_letter, true)
            }
            // Each bind sets a new listener that captures that row's contact; a tap returns its
            // phone and name under these extras and closes the activity.
            holder.itemView.setSingleClickListener {
                val intent = Intent()
                intent.putExtra("contact_phone", j.phone)
                intent.putExtra("contact_name", j.name)
                setResult(Activity.RESULT_OK, intent)
                this.finish()
            }
        }
        ))
                .setEmptyTitle("您的联系人列表是空的")
                .setEmptyImage(R.drawable.no_follow_data)
                .setRefreshEnabled(false)
                .setLoadMoreEnabled(false)
        setupSideBar()
    }

    private fun setupSideBar() {
        slide_bar.setOnTouchLetterChangeListenner(object : SlideBar.OnLetterChangeListener {
            override fun onTouchLetter(event: MotionEvent, s: String) {
                // Only lifting the finger scrolls the list, so dragging along the bar does not
                // move it until the touch ends.
                if (event.action == MotionEvent.ACTION_UP) {
                    val listView = refresh_layout.listView as ListView
                    listView.setSelection(findLetterPosition(s))
                }
            }
        })
    }

    private fun findLetterPosition(letter: String): Int {
        for (i in refresh_layout.list.indices) {
            if ((refresh_layout.list[i] as LocalContact).key == letter)
                return i
        }
        // If no contact has this letter, the list jumps to the top.
        return 0
    }

    override fun initData() {
        PermissionRequest.with(this, "android.permission.READ_CONTACTS").request(object : PermitCallback {
            override fun permit() {
                Observable.create(Observable.OnSubscribe<List<LocalContact>> { subscriber ->
                    subscriber.onNext(ContactsUtil.loadContactIndexItems(mContext))
                })
                        .subscribeOn(Schedulers.io())
                        .map({
                            // Input order is kept within each part, so "#" contacts end up after
                            // all the others.
                            val nomals: List<LocalContact> = it.filter { it.key != "#" }
                            contacts.addAll(nomals)

                            val special: List<LocalContact> = it.filter { it.key == "#" }
                            contacts.addAll(special)

                            val set = hashSetOf<String>()
                            it.forEach {
                                // 添加基础分组
                                set.add(it.key)
                                (it.key + "-" + it.name + "-" + it.phone).ignore()
                            }
                            val groups = mutableListOf<String>()
                            set.forEach { g -> groups.add(g) }
                            if (groups.size > 1) {
                                groups.sortWith(LetterComparator())
                            }
                            // 放到列表第一
                            val des = groups.filter { it != "#" }
                            letters.addAll(des)

                            // 放到列表末尾
                            val dus = groups.filter { it == "#" }
                            letters.addAll(dus)
                            it
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss()
                            // This runs on the main thread after map has filled both fields;
                            // letters go to the side bar before the contacts are appended and the
                            // list is redrawn.
                            slide_bar.setLetters(letters.toTypedArray())
                            refresh_layout.adapter.appendData(contacts)
                            refresh_layout.adapter.refresh()
                        }, {
                            // An error from the load or the map step lands here; the dialog is
                            // closed and a short toast is shown.
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss()
                            Toast.makeText(mContext, "联系人加载失败", Toast.LENGTH_SHORT).show()
                        })
            }
        })
    }

    override fun getLayoutId() = R.layout.layout_local_contacts

    private class LetterComparator : Comparator<String> {
        /**
         * Uses natural String ordering, which is case-sensitive and does not depend on locale.
         */
        override fun compare(o1: String, o2: String) = compareValues(o1, o2)
    }

}

/*
 * Shows a settings screen that lists system permissions described by the server, with each row
 * marked by whether the app holds it on this device. initViews builds the list around an adapter
 * whose rows are drawn by bindPermissionData. initData fetches the server's permission list,
 * parses it into Permission items and hands them to that adapter. onResume redraws the rows so
 * their state matches changes made in the system settings. The adapter field is lateinit, so
 * initViews must assign it before initData or onResume touch it.
 */
package com.ralrevel.kotlin.modules.setting

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.data.Permission
import com.ralrevel.kotlin.modules.im.ContactRepository
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.singleClick
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.getString2
import kotlinx.android.synthetic.main.activity_permission.*
import org.jetbrains.anko.dip

class PermissionActivity : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_permission

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("系统权限")
        adapter = RBAdapter<Permission>(context)
                .setLayoutId(R.layout.item_setting_permission)
                .setConverter { helper, item -> bindPermissionData(helper as Holder, item) }
        rv_permission.adapter = adapter
        rv_permission.layoutManager = LinearLayoutManager(context)
        rv_permission.addItemDecoration(ItemColorDecoration(dip(1), ContextCompat.getColor(context, R.color.line)))
    }

    override fun initData() {
        HttpUtil.Builder("pro/v1/home/system-privileges").Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                            if (it.status) {
                                // A missing key falls back to "[]", so Gson yields an empty list
                                // rather than null.
                                val perJson = it.data.getString2("privileges_info") ?: "[]"
                                val permissions = Gson().fromJson<List<Permission>>(perJson, object : TypeToken<List<Permission>>() {}.type)

                                val title = it.data.getString2("title") ?: ""
                                tv_title.text = title

                                // The list stays empty until the data is set and then refreshed.
                                adapter.withData(permissions)
                                adapter.refresh()
                            } else
                                showToast(it.msg)
                        }, {
                            hideLoading()
                            HttpUtil.showError(this)
                        }
                )
    }

    override fun onResume() {
        super.onResume()
        // Rows are redrawn on every resume, so a permission granted on the app settings page shows
        // as allowed once the user comes back.
        adapter.refresh()
    }

    fun bindPermissionData(holder: Holder, item: Permission) {
        holder.setText(R.id.tv_title, item.title)
        // The server's description gets a blue "see details" suffix; flag 0 is HtmlCompat's legacy
        // parsing mode.
        val htmlDesc = HtmlCompat.fromHtml("${item.desc} <font color='#2a8cff'>查看详情></font>", 0)
        holder.getView<TextView>(R.id.tv_desc).also {
            it.text = htmlDesc
            // Tapping the description opens the item's jump_url through the router, and tapping
            // the setting label opens the app's system settings.
            it.singleClick { _ ->
                Router.build(item.jump_url).go(this@PermissionActivity)
            }
        }
        holder.getView<TextView>(R.id.tv_setting).also {
            it.singleClick { _ ->
                ContactRepository.openAppSettings(this@PermissionActivity)
            }
        }
        // A server key missing from permissionMap maps to an empty array, which counts as not
        // granted and leaves the state label blank.
        val hasPermission = hasPermission(permissionMap[item.key] ?: emptyArray())
        holder.setText(R.id.tv_state, if (hasPermission) "已允许" else "")
    }

    lateinit var adapter: RBAdapter<Permission>

    /**
     * Returns true only when every listed permission is held; for example "address" needs both
     * fine and coarse location.
     */
    fun hasPermission(permission: Array<String>): Boolean {
        // An empty array is treated as not granted.
        if (permission.size == 0) return false
        // The "notification" marker is checked against the app's notification switch instead of
        // the runtime permission check.
        if (permission[0] == "notification") {
            return NotificationManagerCompat.from(this).areNotificationsEnabled()
        } else {
            return permission.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        }
    }

    // "notification" is not a runtime permission; it stands for the app's notification switch
    val permissionMap = hashMapOf(
            "message_remind" to arrayOf("notification"),
            "contact" to arrayOf(Manifest.permission.READ_CONTACTS),
            "address" to arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            "camera" to arrayOf(Manifest.permission.CAMERA),
            "storage" to arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            "telephone" to arrayOf(Manifest.permission.CALL_PHONE),
            "voice" to arrayOf(Manifest.permission.RECORD_AUDIO)
    )
}

package com.ralrevel.kotlin.component.update

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.ralrevel.price.data.UpdateInfo

/** The new-version prompt: its title and notes; "update" opens the download link, and closing it tells the callback. */
class UpdateDialog : DialogFragment() {

    interface UpdateCallback {
        fun onDismiss()
    }

    private var callback: UpdateCallback? = null

    fun setCallback(callback: UpdateCallback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val info = requireArguments().getSerializable("info") as UpdateInfo
        return AlertDialog.Builder(requireActivity())
            .setTitle(info.version)
            .setMessage(info.desc)
            .setPositiveButton("立即更新") { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.update_url)))
            }
            .setNegativeButton("以后再说", null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDismiss()
    }

    companion object {
        fun newInstance(info: UpdateInfo) = UpdateDialog().apply { arguments = Bundle().apply { putSerializable("info", info) } }
    }
}

package com.ralrevel.kotlin.modules.correct_migration

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.modules.MVPActivity
import org.jetbrains.anko.startActivity

/**
 * Correction of a car's migration limit (the emission standard that decides where it may be registered):
 * the VIN comes from the "vin" extra or is typed in, the user gives the standard he knows and a note, and the
 * correction is posted for review. The rules page is the agreement page named by [from].
 */
class CorrectMigrationActivity : MVPActivity() {

    private val etVin by lazy { findViewById<EditText>(R.id.et_vin) }
    private val etStandard by lazy { findViewById<EditText>(R.id.et_standard) }
    private val etDesc by lazy { findViewById<EditText>(R.id.et_correct_desc) }

    override fun getLayoutId(): Int = R.layout.activity_correct_migration

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title") ?: from)
        etVin.setText(intent.getStringExtra("vin") ?: "")
        findViewById<TextView>(R.id.tv_agreement).setSingleClickListener {
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.getAgreementUrl(from))
        }
        findViewById<TextView>(R.id.tv_submit).setSingleClickListener { submit() }
    }

    override fun initData() {
    }

    /** A 17-character VIN and the standard are needed; the note may be empty. */
    private fun submit() {
        val vin = etVin.text.toString().trim().toUpperCase()
        val standard = etStandard.text.toString().trim()
        when {
            vin.length != 17 -> showMessage("请输入正确的车架号")
            standard.isEmpty() -> showMessage("请输入排放标准")
            !findViewById<CheckBox>(R.id.checkbox).isChecked -> showMessage("您需要先同意并勾选用户协议")
            else -> HttpUtil.Builder("pro/v1/correct/migration")
                .Params("vin", vin)
                .Params("order_id", intent.getStringExtra("order_id") ?: "")
                .Params("standard", standard)
                .Params("desc", etDesc.text.toString().trim())
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    showMessage(it.msg)
                    if (it.status) finish()
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(this)
                })
        }
    }

    companion object {
        const val from = "限迁修正"
    }
}

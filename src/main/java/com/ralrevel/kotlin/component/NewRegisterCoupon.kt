/*
 * Shows a centered dialog that cannot be cancelled by back press or outside taps. It collects a
 * person's name and a company or shop name, checks their lengths, and claims a registration coupon
 * through two posted requests. newInstance puts title and tip in the arguments, onCreate reads
 * them back, and onCreateView renders title as HTML and hides the tip line when tip is empty. Each
 * input has a clear icon whose visibility follows the field's text and focus. The confirm button
 * runs submit, then checkCoupon, then registerCoupon only when the server reports no ticket, and
 * results reach the caller through the TextCallback given to setTextCallback.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralrevel.price.R
import com.ralrevel.price.event.MineInfoRefreshEvent
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.setSingleClickListener
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import org.greenrobot.eventbus.EventBus

class NewRegisterCoupon : DialogFragment() {

    /**
     * Set by setTextCallback; while null, the onText and onClear calls are skipped without notice.
     */
    private var listener: TextCallback? = null
    /**
     * Filled in onCreate; becomes null when no arguments bundle is set, because bundle?.getString
     * then yields null.
     */
    private var title: String? = ""
    private var tip: String? = ""
    /**
     * Sizes the window once it exists: width is 75% of the display width, so 1080 px gives (1080 *
     * 0.75).toInt() = 810, and height wraps content. Throws NullPointerException when the dialog
     * has no window.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
                ?: throw NullPointerException()
        // Removes the default window background, so only the inflated layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val metrics = DisplayMetrics()
        // If activity is null, metrics stay at their defaults, so widthPixels is 0 and the
        // computed width is 0.
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = (metrics.widthPixels * 0.75).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        title = bundle?.getString("title", "")
        tip = bundle?.getString("tip", "")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Runs before the view is returned, so the dialog is built without a title bar.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated with a null parent, so the root's layout params are dropped; the window width
        // is set in onStart instead.
        val view = inflater.inflate(R.layout.layout_new_register_coupon, null)
        val nameDel: ImageView = view.findViewById(R.id.iv_name_del)
        val companyDel: ImageView = view.findViewById(R.id.iv_company_del)
        val description: TextView = view.findViewById(R.id.tvDescription)
        // title is parsed as HTML, so any tags in it format the description text.
        description.text = Html.fromHtml(title)
        val tvTip: TextView = view.findViewById(R.id.tvTip)
        if (!TextUtils.isEmpty(tip)) {
            tvTip.text = tip
        } else {
            tvTip.visibility = View.GONE
        }

        val etName: TextView = view.findViewById(R.id.etName)
        val etCompanyName: TextView = view.findViewById(R.id.etCompanyName)
        // Losing focus removes the key listener, so the field takes no typed input and shows long
        // text ellipsized. Gaining focus restores a plain key listener and shows the clear icon
        // only if the field holds text.
        etName.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    etName.keyListener = null
                    etName.ellipsize = TextUtils.TruncateAt.END//设置这句是为了失去焦点时能让它显示省略号
                    nameDel.visibility = View.GONE
                } else {
                    etName.ellipsize = null
                    //设置可编辑
                    etName.keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false)
                    if (etName.text.toString().isNotEmpty()) {
                        nameDel.visibility = View.VISIBLE
                    } else {
                        nameDel.visibility = View.GONE
                    }
                }
            }

        }
        // beforeTextChanged reads the text before the edit and afterTextChanged reads it after.
        // The icon's final visibility after each edit therefore comes from afterTextChanged.
        etName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (etName.text.toString().isNotEmpty()) {
                    nameDel.visibility = View.VISIBLE
                } else {
                    nameDel.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (etName.text.toString().isNotEmpty()) {
                    nameDel.visibility = View.VISIBLE
                } else {
                    nameDel.visibility = View.GONE
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Same focus handling as the name field, applied to the company field and its clear icon.
        etCompanyName.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    etCompanyName.keyListener = null
                    etCompanyName.ellipsize = TextUtils.TruncateAt.END//设置这句是为了失去焦点时能让它显示省略号
                    companyDel.visibility = View.GONE
                } else {
                    etCompanyName.ellipsize = null
                    //设置可编辑
                    etCompanyName.keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false)
                    if (etCompanyName.text.toString().isNotEmpty()) {
                        companyDel.visibility = View.VISIBLE
                    } else {
                        companyDel.visibility = View.GONE
                    }
                }
            }

        }
        etCompanyName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (etCompanyName.text.toString().isNotEmpty()) {
                    companyDel.visibility = View.VISIBLE
                } else {
                    companyDel.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (etCompanyName.text.toString().isNotEmpty()) {
                    companyDel.visibility = View.VISIBLE
                } else {
                    companyDel.visibility = View.GONE
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        val subscribe: TextView = view.findViewById(R.id.tvGetCoupon)
        // Passes the button itself, so submit can use its window token to hide the keyboard.
        subscribe.setSingleClickListener {
            submit(subscribe)
        }
        val cancel: TextView = view.findViewById(R.id.tvCancel)
        // Cancel reports onClear before closing. dismissAllowingStateLoss also closes after the
        // fragment state has been saved, without throwing.
        cancel.setSingleClickListener {
            listener?.onClear()
            dismissAllowingStateLoss()
        }

        // Setting empty text fires afterTextChanged, which hides this icon again.
        nameDel.setSingleClickListener {
            etName.text = ""
        }
        companyDel.setSingleClickListener {
            etCompanyName.text = ""
        }
        return view
    }

    /**
     * Reads both fields from the fragment's view, so it needs onCreateView to have returned a
     * view. Checks run in order and stop at the first failure, each with its own toast: name
     * empty, shorter than 2, longer than 10; then company empty, shorter than 3, longer than 30.
     * Example: name "Li" (2) with company "ABCD" (4) reaches checkCoupon, while "Li" with "AB"
     * stops at the company-too-short toast.
     */
    private fun submit(view: TextView) {
        val etName: EditText = requireView().findViewById(R.id.etName)
        val name: String = etName.text.toString()
        val etCompanyName: EditText = requireView().findViewById(R.id.etCompanyName)
        val companyName: String = etCompanyName.text.toString()

        if (name.isEmpty()) {
            ToastUtil2.show(activity, "请输入姓名")
        } else if (name.length < 2) {
            ToastUtil2.show(activity, "姓名太短")
        } else if (name.length > 10) {
            ToastUtil2.show(activity, "姓名最长10字")
        } else if (companyName.isEmpty()) {
            ToastUtil2.show(activity, "请输入公司/店铺名称")
        } else if (companyName.length < 3) {
            ToastUtil2.show(activity, "公司/店铺名称太短")
        } else if (companyName.length > 30) {
            ToastUtil2.show(activity, "公司/店铺名最长30字")
        } else if (name.length >= 2 && companyName.length >= 3) {
            hideKeyboard(view)
            checkCoupon(name, companyName)
        }
    }

    private fun hideKeyboard(view: View) {
        // Needs the fragment attached, because the non-null cast throws when activity is null.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Step two of the claim: posts name and shop_name and wraps each raw response in BaseModel
     * after applySchedulers. When status is true and has_ticket is false, it posts a
     * MineInfoRefreshEvent and passes the server msg to listener.onText; in every other case it
     * toasts msg. Every success callback dismisses the dialog. A request error leaves the dialog
     * open with a network-error toast.
     */
    private fun registerCoupon(
            name: String,
            companyName: String
    ) {
        val h = HttpUtil.Builder("/pro/v1/home/get_register_gift")
                .Params("name", name)
                .Params("shop_name", companyName)
                .Obpost()
        h.applySchedulers().map {
            BaseModel(it)
        }.subscribe({
            if (it.status) {
                val hasTicket = JsonUtil.getBoolean(it.data, "has_ticket")
                if (!hasTicket) {
                    //刷新
                    EventBus.getDefault().post(MineInfoRefreshEvent())
                    listener?.onText(it.msg)
                } else {
                    ToastUtil2.show(activity, it.msg)
                }
            } else {
                ToastUtil2.show(activity, it.msg)
            }
            dismissAllowingStateLoss()
        }, {
            it.printStackTrace()
            ToastUtil2.show(activity, "网络异常，请稍后重试")
        })
    }

    /**
     * Step one of the claim: gift_config is asked first, and get_register_gift is posted only when
     * has_ticket is false. A failed request prints the stack trace, shows a toast and leaves the
     * dialog open.
     */
    private fun checkCoupon(
            name: String,
            companyName: String
    ) {
        val h = HttpUtil.Builder("/pro/v1/home/gift_config")
                .Obpost()
        h.applySchedulers().map {
            BaseModel(it)
        }.subscribe({
            if (it.status) {
                val hasTicket = JsonUtil.getBoolean(it.data, "has_ticket")
                if (!hasTicket) {
                    // Chains into the second request; the dialog stays open until that request
                    // completes.
                    registerCoupon(name, companyName)
                } else {
                    ToastUtil2.show(activity, "此账号已领过券")
                    dismissAllowingStateLoss()
                }
            } else {
                ToastUtil2.show(activity, it.msg)
                dismissAllowingStateLoss()
            }
        }, {
            it.printStackTrace()
            ToastUtil2.show(activity, "网络异常，请稍后重试")
        })
    }

    /**
     * Must be called before the user acts, because listener is read only when cancel is pressed or
     * registration completes.
     */
    fun setTextCallback(listener: TextCallback) {
        this.listener = listener
    }

    /**
     * isShown lives in the companion, so all instances share it. Once any instance has been shown,
     * later calls on any instance return without showing.
     */
    fun showDialog(supportFragmentManager: FragmentManager) {
        if (isShown) {
            return
        }
        // Added under the fixed companion tag.
        this.show(supportFragmentManager, NewRegisterCoupon.tag)
        isShown = true
    }

    companion object {
        val tag: String = "NewRegisterCoupon"
        var isShown: Boolean = false

        /**
         * Builds the arguments bundle that onCreate reads back under the keys title and tip.
         */
        fun newInstance(title: String, tip: String): NewRegisterCoupon {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("tip", tip)
            val registerCoupon = NewRegisterCoupon()
            registerCoupon.arguments = bundle
            return registerCoupon
        }
    }
}

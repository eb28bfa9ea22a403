/*
 * Collects a merchant's certification form (shop name, merchant type, city and up to three photos)
 * and submits it. The merchant types arrive as a JSON array in the intent, and an optional info
 * JSON pre-fills the form. The chosen type's pic_type is passed to showStep, which decides which
 * photo slots are visible and which are already marked as satisfied. Each photo comes from the
 * camera or the gallery, is compressed and uploaded, and the returned URL is stored on its photo
 * view. submit checks the fields in a fixed order using each view's photoChecked flag, then posts
 * the form and routes onward on success.
 */
package com.ralrevel.kotlin.modules.auth

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.component.NameAuthPhotoView
import com.ralrevel.kotlin.component.PhotoSelDialog
import com.ralrevel.kotlin.component.StringCallback
import com.ralrevel.kotlin.data.UserTypeItem
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.ImageLoaderEngine
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.kotlin.help.toCityObservable
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImageWithPlaceholder
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.help.PopupHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.branerio.imui.ui.show
import com.branerio.permission.GrantedCallback
import com.branerio.permission.Permissions
import com.branerio.result.ExtrasResultLauncher
import com.branerio.result.ActivityResultStarter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.json.toJson
import com.peldevia.viewlibrary.Activity.BaseActivity
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster
import com.trello.rxlifecycle.android.ActivityEvent

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_user_auth_new.*

class UserAuthActivityNew : MVPActivity() {

	// Filled once in initData from the intent extra. It maps between the display names shown in
	// the popup and each type's id and pic_type; every lookup is by name or id.
	private var userTypes = ArrayList<UserTypeItem>()
	// True until the keyboard hides for the first time. That first hide only restores the submit
	// button and does not lock the name field.
	private var firstEditPending = true
	// Holds the URL read from info. submit sends the view's photoUrl, not this field.
	private var licensePic: String = ""
	private var doorPic: String = ""

	override fun initViews(savedInstanceState: Bundle?) {
		setTitleText("用户认证")
		tvUserLoc.text = CityHelp.getSelectedCityName(mContext)
		// Starts the city picker with showPlate set and drops null results. The error handler is
		// empty, so a failed pick leaves the label unchanged.
		userLoc.setSingleClickListener {
			val cityResult = ActivityResultStarter.with(this)
				.request(Intent(this, GetCityActivity::class.java), "showPlate" to true)
				.filter { it != null }
			cityResult.toCityObservable().subscribe({
				// A null city clears the label, which makes submit stop at the city check.
				tvUserLoc.text = if (it.isNull()) "" else it.city_name
			}, {})
		}

		// Each photo slot opens the same selection dialog with its own HTML tip, title and
		// illustration drawable. The drawable is passed as the ocrTypeCode argument.
		viewId.setViewClickListener(object : NameAuthPhotoView.ClickListener {
			override fun onClick() {
				showPhotoDialog(viewId, "<span style=\"color:#ffffff\">拍摄</span><span style=\"color:#ff6600\">本人身份证</span><br/><span style=\"color:#ffffff\">文字清晰可见</span>", "身份证拍摄说明", R.drawable.shoot_id)
			}
		})

		viewLicense.setText("营业执照")
		viewLicense.setViewClickListener(object : NameAuthPhotoView.ClickListener {
			override fun onClick() {
				showPhotoDialog(viewLicense, "<span style=\"color:#ffffff\">拍摄</span><span style=\"color:#ff6600\">本店营业执照</span><br/><span style=\"color:#ffffff\">文字清晰可见</span>", "营业执照拍摄说明", R.drawable.shoot_license)
			}
		})

		viewShop.setText("店面门头")
		viewShop.setViewClickListener(object : NameAuthPhotoView.ClickListener {
			override fun onClick() {
				showPhotoDialog(viewShop, "<span style=\"color:#ffffff\">拍摄</span><span style=\"color:#ff6600\">本店门头照片</span><br/><span style=\"color:#ffffff\">文字清晰可见</span><br/><span style=\"color:#ffffff\">门头完整</span>", "店面门头拍摄说明", R.drawable.shoot_shop)
			}
		})

		tvNameAuthSubmit.setSingleClickListener {
			submit()
		}

		// Hides the submit button while the keyboard is up and shows it again when the keyboard
		// closes.
		setSoftInputListener(object : SoftInputAdjuster.SoftInputListener {
			override fun change(shown: Boolean) {
				if (shown) {
					tvNameAuthSubmit.goneView()
				} else {
					tvNameAuthSubmit.show()
					if (firstEditPending) {
						firstEditPending = false
						return
					}
					// After the first hide, removing the key listener makes the name field
					// read-only and ellipsized. It becomes editable again only when the focus
					// handler below reinstalls a listener.
					etUsername.isFocusable = false
					etUsername.isFocusableInTouchMode = true
					etUsername.keyListener = null
					etUsername.ellipsize = TextUtils.TruncateAt.END
					iv_clear.goneView()
				}
			}

		})

	}

	// Intent extra key for the JSON array of merchant types, each item with id, name and pic_type.
	companion object {
		const val USER_TYPE_EXTRA = "user_type"
	}

	override fun initData() {
		// Each array element is turned back into a string so its fields can be read one by one. A
		// missing or empty extra leaves userTypes empty, so the type popup has no choices.
		if (!intent.getStringExtra(USER_TYPE_EXTRA).isEmptyStr()) {
			val arr = JsonUtil.toJSONArray(intent.getStringExtra(USER_TYPE_EXTRA))
			(0 until arr.length()).forEach { i ->
				val item = arr[i].toString()
				val id = JsonUtil.getString(item, "id")
				val name = JsonUtil.getString(item, "name")
				val picType = JsonUtil.getString(item, "pic_type")
				userTypes.add(UserTypeItem(id, name, picType))
			}
		}
		// Keeps the same order as userTypes, so the popup lists types in the order they were
		// received.
		val typeNames = ArrayList<String>()
		for (item in userTypes) {
			typeNames.add(item.name)
		}

		userType.setSingleClickListener {
			// Closes the keyboard before the popup opens at the bottom of the screen.
			val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			manager.hideSoftInputFromWindow(etUsername.windowToken, 0)
			// The current label is passed along with the names. Choosing a name runs showStep for
			// every type with that name.
			val popupWindow = PopupHelper.createColorPopup(this, tvTypeName.text.toString(), typeNames, object : PopupHelper.ChoiceListener {
				override fun chose(s: String) {
					tvTypeName.text = s
					for (item in userTypes) {
						if (item.name == s) {
							showStep(item.pic_type)
						}
					}
				}
			})
			popupWindow.showAtLocation(tagListLayout, Gravity.BOTTOM, 0, 0)
		}

		// Optional JSON with earlier form data. If it is absent or empty, the form starts blank
		// apart from the default city.
		val info = intent.getStringExtra("info")
		if (!info.isEmptyStr()) {
			var shop_name = JsonUtil.getString(info, "shop_name")
			// One specific shop name is treated as empty, so the user must type their own.
			if (shop_name == "示例专业版商家") {
				shop_name = ""
			}
			etUsername.setText(shop_name)
			val user_type = JsonUtil.getString(info, "user_type")
			if (!user_type.isNullOrEmpty()) {
				for (item in userTypes) {
					// Matches the stored type id against each type. A match sets the label and
					// applies the visibility rules for its pic_type.
					if (item.id == JsonUtil.getString(info, "user_type")) {
						tvTypeName.text = item.name
						showStep(item.pic_type)
					}
				}
			}
			// city_id is read from the nested location JSON. If the name lookup returns null or
			// empty, the label is cleared.
			val city_id = JsonUtil.getInt(JsonUtil.getString(info, "location"), "city_id")
			val cityNameById: String? = CityHelp.getCityNameById(city_id.toInt())
			tvUserLoc.text = if (cityNameById.isNullOrEmpty()) "" else cityNameById
			val idUrl = JsonUtil.getString(info, "id_no_pic")
			// The literal text "null" is treated as a missing picture, the same as an empty
			// string.
			if (idUrl.isNotEmpty() && idUrl != "null") {
				viewId.getImg().loadImageWithPlaceholder(idUrl)
				viewId.photoUrl = idUrl
				viewId.photoChecked = true
			}
			licensePic = JsonUtil.getString(info, "license_pic")
			if (licensePic.isNotEmpty() && licensePic != "null") {
				viewLicense.getImg().loadImageWithPlaceholder(licensePic)
				viewLicense.photoUrl = licensePic
				viewLicense.photoChecked = true
			}
			doorPic = JsonUtil.getString(info, "door_pic")
			if (doorPic.isNotEmpty() && doorPic != "null") {
				viewShop.getImg().loadImageWithPlaceholder(doorPic)
				viewShop.photoUrl = doorPic
				viewShop.photoChecked = true
			}
		}
		// Switches the name field between display mode and edit mode. Gaining focus installs a
		// TextKeyListener with no auto-capitalisation, shows the clear icon if there is text, and
		// requests the keyboard 200 ms later instead of at once.
		etUsername.setOnFocusChangeListener { _, hasFocus ->
			if (!hasFocus) {//失去焦点
				etUsername.keyListener = null
				etUsername.ellipsize = TextUtils.TruncateAt.END
				iv_clear.goneView()
			} else {
				etUsername.ellipsize = null
				etUsername.keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false)
				if (etUsername.text.toString().isNotEmpty()) {
					iv_clear.show()
				}
				etUsername.isFocusable = true
				etUsername.isFocusableInTouchMode = true
				etUsername.requestFocus()
				etUsername.postDelayed({
					val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					im.showSoftInput(etUsername, 0)
				}, 200)
			}
		}

		// The clear icon is visible only while the field has text. Both callbacks read the field's
		// current content, not the arguments passed to them.
		etUsername.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				if (etUsername.text.toString().isNotEmpty()) {
					iv_clear.show()
				} else {
					iv_clear.goneView()
				}
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
				if (etUsername.text.toString().isNotEmpty()) {
					iv_clear.show()
				} else {
					iv_clear.goneView()
				}
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

			}
		})

		iv_clear.setSingleClickListener {
			etUsername.setText("")
		}

	}

	// For pic_type "0" and any unknown value, the photo section is hidden and all three photos are
	// marked done, so submit skips the photo checks. "1" shows all three slots and resets the
	// licence and shop flags to whether a URL is present; the ID flag keeps its value. "2" shows
	// only the ID slot: the licence slot stays INVISIBLE (it keeps its space), the shop row is
	// GONE, and both hidden photos are marked done. Example: after switching from "2" to "1" with
	// no licence URL, the licence flag turns false and submit stops at the licence check.
	private fun showStep(s: String) {
		when (s) {
			"0" -> {
				tv_info_title.goneView()
				first_container.goneView()
				divider.goneView()
				viewLicense.photoChecked = true
				viewShop.photoChecked = true
				viewId.photoChecked = true
			}
			"1" -> {//显示三张图
				viewId.visibility = View.VISIBLE
				viewLicense.visibility = View.VISIBLE
				ll_shop.visibility = View.VISIBLE
				viewLicense.photoChecked = !viewLicense.photoUrl.isNullOrEmpty()
				viewShop.photoChecked = !viewShop.photoUrl.isNullOrEmpty()
				tv_info_title.show()
				first_container.show()
				divider.show()
			}
			"2" -> {
				viewId.visibility = View.VISIBLE  //只显示身份证
				viewLicense.visibility = View.INVISIBLE
				ll_shop.visibility = View.GONE
				viewLicense.photoChecked = true
				viewShop.photoChecked = true
				tv_info_title.show()
				first_container.show()
				divider.show()
			}
			else -> {//隐藏全部
				tv_info_title.goneView()
				first_container.goneView()
				divider.goneView()
				viewLicense.photoChecked = true
				viewShop.photoChecked = true
				viewId.photoChecked = true
			}
		}
	}

	// A completely empty form closes straight away. Otherwise a confirmation dialog appears, and
	// only its confirm button finishes the activity.
	override fun onBackPressed() {
		if (isFormEmpty()) {
			super.onBackPressed()
		} else {
			DialogBuilder2(mContext).hideTitleBar().setMessage("是否放弃本次认证？")
				.setSureText2("放弃").setSureColor(R.color.blue_00aeff)
				.setSureListener(object : View.OnClickListener {
					override fun onClick(v: View) {
						finish()
					}
				}).create().show()
		}
	}

	// True only when every text field is empty and no photo is marked done.
	private fun isFormEmpty(): Boolean {
		return etUsername.text.isEmpty()
			&& tvTypeName.text.isEmpty()
			&& tvUserLoc.text.isEmpty()
			&& !viewId.photoChecked
			&& !viewLicense.photoChecked
			&& !viewShop.photoChecked
	}

	private fun submit() {
		// Checks run in this order: name present, name length from 3 to 30 inclusive, type, city,
		// then the ID, licence and shop photos. Example: a 2-character name shows the too-short
		// toast, and a 31-character name shows the 30-character limit.
		if (etUsername.text.isEmpty()) {
			showToast("请输入商家名称")
			return
		}
		if (etUsername.text.length < 3) {
			showToast("商家名称太短")
			return
		}
		if (etUsername.text.length > 30) {
			showToast("商家名称最长30字")
			return
		}
		if (tvTypeName.text.isEmpty()) {
			showToast("请选择商家类型")
			return
		}
		if (tvUserLoc.text.isEmpty()) {
			showToast("请选择商家所在地")
			return
		}
		if (!viewId.photoChecked) {
			showToast("请上传本人身份证")
			return
		}
		if (!viewLicense.photoChecked) {
			showToast("请上传营业执照")
			return
		}
		if (!viewShop.photoChecked) {
			showToast("请上传店面门头")
			return
		}

		// The city is looked up again by its display name.
		val cityName: String = tvUserLoc.text.toString()
		val city: City? = CityHelp.findCityByName(cityName)
		var local_id: String = ""
		// The loop does not break, so the last type whose name matches the label sets local_id. If
		// none matches, local_id stays empty.
		for (item in userTypes) {
			if (item.name == tvTypeName.getText().toString()) {
				local_id = item.id
			}
		}
		// The photo URLs are passed in the order ID, shop, licence. The response is wrapped in
		// BaseModel so its status and message can be read.
		AuthRepository.submitCert(this, etUsername.text.toString(), local_id,
			city.toJson().toString(), viewId.photoUrl!!, viewShop.photoUrl!!, viewLicense.photoUrl!!)
			.map { BaseModel(it) }
			.subscribe({
				// On success, two tracking events are sent, then the next screen is chosen from
				// the certification state and this screen closes. Network errors show the generic
				// HTTP error instead.
				if (it.status) {
					EventTracker(mContext).put("来源", "认证填写页").track("提交认证申请")
					EventTracker(mContext).put("商家类型", tvTypeName.text.toString()).track("提交认证申请")
					AuthRepository.loadCertAndRoute(mContext, this)
					finish()
				} else {
					showToast(it.msg)
				}
			}, {
				it.printStackTrace()
				HttpUtil.showError(this)
			})
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_user_auth_new
	}

	// The dialog reports either "take_photo" or "album"; any other value does nothing. Both flows
	// end in uploadPhoto for the slot that opened the dialog.
	private fun showPhotoDialog(photoView: NameAuthPhotoView, tip: String = "", ocrType: String = "", ocrTypeCode: Int = -1) {
		val dialog = PhotoSelDialog.newInstance(ocrTypeCode, tip, ocrType)
		dialog.setOnSelectListener(object : StringCallback {
			override fun onText(type: String) {
				if (type == "take_photo") {
					// The camera flow needs camera and storage permissions. It uses the first path
					// in the returned pathList, compresses it, and stops delivering once the
					// activity is destroyed.
					Permissions.with(this@UserAuthActivityNew, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).prepare()
						.ask(object : GrantedCallback {
							override fun permit() {
								ActivityResultStarter.with(this@UserAuthActivityNew)
									.request(Intent(this@UserAuthActivityNew, CameraPortraitActivity::class.java), "maskRes" to -1)
									.compose(bindUntilEvent(ActivityEvent.DESTROY))
									.map {
										it.getStringArrayListExtra("pathList")
									}.map {
										LubanImageCompressor.compressImage(this@UserAuthActivityNew, it[0])
									}.subscribe({
										uploadPhoto(photoView, File(it))
									}, {
										HttpUtil.showError(this@UserAuthActivityNew)
									})
							}
						})

				} else if (type == "album") {
					// The gallery flow asks only for storage permissions and allows a single
					// image. The first picked path is compressed before upload.
					Permissions.with(this@UserAuthActivityNew, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).prepare()
						.ask(object : GrantedCallback {
							override fun permit() {
								val selection = Matisse.from(this@UserAuthActivityNew)
									.choose(MimeType.ofImage()).countable(true).maxSelectable(1)
									.imageEngine(ImageLoaderEngine())
									.thumbnailScale(0.85f).createIntent()
								ExtrasResultLauncher.with(this@UserAuthActivityNew).startForResult(selection)
									.map {
										Matisse.obtainPathResult(it)
									}.map {
										LubanImageCompressor.compressImage(this@UserAuthActivityNew, it[0])
									}.compose(bindUntilEvent(ActivityEvent.DESTROY))
									.subscribe({
										uploadPhoto(photoView, File(it))
									}, {
									})
							}
						})
				}

			}
		})
		dialog.show(supportFragmentManager, "PhotoSelDialog")
	}

	// On success, the URL is built by joining domain and pic directly; for example, domain "img/"
	// and pic "a.jpg" give "img/a.jpg". The photo is then shown fit-centred and the slot is marked
	// done. An empty response changes nothing, upload progress is ignored, and an IOException only
	// shows a toast.
	private fun uploadPhoto(photoView: NameAuthPhotoView, file: File) {
		val uploadFile = UploadFile(file, 1)
		UploadHelper.uploadFile(application, uploadFile, object : UploadCallback {
			override fun onSuccess(json: String) {
				if (json.isNotEmpty()) {
					val domain = JsonUtils.getString3(json, "domain")
					val pic = JsonUtils.getString3(json, "pic")
					val url = domain + pic
					photoView.getImg().scaleType = ImageView.ScaleType.FIT_CENTER
					photoView.getImg().loadImageWithPlaceholder(url)
					photoView.photoChecked = true
					photoView.photoUrl = url
				}
			}

			override fun onProgress(progress: Float) {
			}

			override fun onError(e: IOException) {
				showToast("图片上传失败")
			}
		})
	}


}

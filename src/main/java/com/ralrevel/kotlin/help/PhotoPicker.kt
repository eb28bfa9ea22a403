/*
 * Shows a bottom popup that lets the user choose between the camera and the gallery, then hands
 * the resulting image paths to a callback. Each show function wraps its callback in a chooser that
 * implements PopupHelper.ChoiceListener. When the user picks "0", the chooser starts a camera
 * activity and reads the "pathList" extra from its result. Any other choice opens the Matisse
 * gallery, compresses the picked files on the computation scheduler and delivers them on the main
 * thread. Every Rx chain is bound to the activity's DESTROY event. Separately, loadImage reads a
 * local or http image, rotates it 90 degrees, saves it to the cache directory and passes on the
 * saved path.
 */
package com.ralrevel.kotlin.help

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.modules.camera.CameraLandscapeActivity
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.matisse.Matisse
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.help.PopupHelper
import com.peldevia.utillibrary.FileUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.doAsync

/**
 * Holds no state, because each show call builds a fresh chooser, so several pickers never share
 * callbacks or settings.
 */
@SuppressLint("InlinedApi")
object PhotoPicker {
	/**
	 * Anchors the popup to the bottom of parent's window with zero offsets. maskRes, which
	 * defaults to -1, goes unchanged to the camera activity as the "maskRes" extra, and only the
	 * first captured path reaches f.
	 */
	fun showLandscapePicker(
		parent: View,
		mView: BaseView,
		maskRes: Int = -1,
		f: (String) -> Unit
	) {
		PopupHelper.createCameraPopup(mView.activity2, LandscapeChooser(mView, maskRes, f)).showAtLocation(
			parent,
			Gravity.BOTTOM,
			0,
			0
		)
	}

	/**
	 * Behaves the same as the landscape picker, but its camera branch first asks for CAMERA and
	 * storage permissions.
	 */
	fun showPortraitPicker(
		parent: View,
		mView: BaseView,
		maskRes: Int = -1,
		f: (String) -> Unit
	) {
		PopupHelper.createCameraPopup(mView.activity2, PortraitChooser(mView, maskRes, f)).showAtLocation(
			parent,
			Gravity.BOTTOM,
			0,
			0
		)
	}

	/**
	 * maxSize caps how many images the gallery lets the user select and is sent to the camera as
	 * "maxCount". multi only decides which camera activity opens, since the gallery branch ignores
	 * it.
	 */
	fun showMultiImagePicker(parent: View, mView: BaseView, maxSize: Int = 1, multi: Boolean = true, f: (List<String>) -> Unit) {
		PopupHelper.createCameraPopup(mView.activity2, MultiChooser(mView, multi, maxSize, f)).showAtLocation(
			parent,
			Gravity.BOTTOM,
			0,
			0
		)
	}

	private class PortraitChooser(
		private val mView: BaseView,
		private val maskRes: Int,
		private val f: (String) -> Unit
	) :
		PopupHelper.ChoiceListener {
		// "0" takes a photo with the camera, anything else picks from the gallery
		override fun chose(s: String) {
			if (s == "0") {
				// If permission is denied, PortraitRefuseCallback runs and f is never called.
				com.branerio.permission.Permissions.with(
					mView.activity2,
					Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				).prepare()
					.ask(object : com.branerio.permission.GrantedCallback {
						override fun permit() {
							val context: Context = mView.activity2
							com.branerio.result.ActivityResultStarter.with(context)
								.request(Intent(context, CameraPortraitActivity::class.java), "maskRes" to maskRes)
								.compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
								.map {
									// The camera activity returns its captured files as a string
									// list under the "pathList" key.
									return@map it.getStringArrayListExtra("pathList")
								}
								.map {
									// Only the first path is kept. An empty list throws inside
									// map, and that error ends up in the printStackTrace handler,
									// not in f.
									return@map it[0]
								}
								.subscribe({
									f(
										it
									)
								}, { it.printStackTrace() })
						}
					}, PortraitRefuseCallback)
			} else {

				// Picking from the gallery needs only storage permissions, and no denied callback
				// is passed here.
				com.branerio.permission.Permissions.with(
					mView.activity2,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				).prepare()
					.ask(object : com.branerio.permission.GrantedCallback {
						override fun permit() {
							// Opens Matisse limited to a single countable image with thumbnails at
							// 0.85 scale, then converts its result intent into a list of file
							// paths.
							com.branerio.result.ExtrasResultLauncher.with(mView.activity2)
								.startForResult(
									Matisse.from(mView.activity2)
										.choose(com.ralrevel.matisse.MimeType.ofImage())
										.countable(true)
										.maxSelectable(1)
										.imageEngine(ImageLoaderEngine())
										.thumbnailScale(0.85f)
										.createIntent()
								)
								.map {
									return@map Matisse.obtainPathResult(it)
								}
								.observeOn(rx.schedulers.Schedulers.computation())
								.map {
									return@map LubanImageCompressor.compressImage(mView.activity2, it[0])
								}
								.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
								.subscribe({ f(it) }, { it.printStackTrace() })
						}

					})
			}
		}

		object PortraitRefuseCallback : com.branerio.permission.DeniedCallback {
			/**
			 * Empty, so a denied permission is silently ignored.
			 */
			override fun refuse(list: MutableList<String>) {
			}

		}
	}

	private class MultiChooser(
		private val mView: BaseView,
		private val multi:Boolean,
		private val maxCount:Int,
		private val f: (List<String>) -> Unit
	) : PopupHelper.ChoiceListener {
		// "0" takes photos with the camera, anything else picks from the gallery
		override fun chose(s: String) {
			if (s == "0") {
				com.branerio.permission.Permissions.with(
					mView.activity2,
					Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				).prepare().ask(object : com.branerio.permission.GrantedCallback {
					override fun permit() {
						// true opens CameraLandscapeActivity and false opens
						// CameraPortraitActivity. Both receive "maxCount" and no mask.
						if (multi) {
							val context: Context = mView.activity2
							com.branerio.result.ActivityResultStarter.with(context)
								.request(Intent(context, CameraLandscapeActivity::class.java), "maxCount" to maxCount)
								.compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
								.map { it.getStringArrayListExtra("pathList") }
								.subscribe({
									f(it)
								}, { it.printStackTrace() })
						} else {
							val context: Context = mView.activity2
							com.branerio.result.ActivityResultStarter.with(context)
								.request(Intent(context, CameraPortraitActivity::class.java), "maxCount" to maxCount)
								.compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
								.map { it.getStringArrayListExtra("pathList") }
								.subscribe({
									f(it)
								}, { it.printStackTrace() })
						}
					}
				}, MultiRefuseCallback)

			} else {
				com.branerio.permission.Permissions.with(
					mView.activity2,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				).prepare().ask(object : com.branerio.permission.GrantedCallback {
					override fun permit() {
						com.branerio.result.ExtrasResultLauncher.with(mView.activity2)
							.startForResult(
								Matisse.from(mView.activity2)
									.choose(com.ralrevel.matisse.MimeType.ofImage())
									.countable(true)
									.maxSelectable(maxCount)
									.imageEngine(ImageLoaderEngine())
									.thumbnailScale(0.85f)
									.createIntent()
							)
							.map {
								// The message is shown as the result arrives, before compression
								// starts. hideLoading later clears it in onNext, again on
								// completion and on error, so it can run twice for one successful
								// pick.
								mView.showError("图片压缩中")
								return@map Matisse.obtainPathResult(it)
							}
							// compress off the main thread, deliver results back on it
							.observeOn(rx.schedulers.Schedulers.computation())
							.map {
								// Compresses every selected path in order, so for example three
								// picks give three compressed paths in the same order.
								it.map { p ->
									return@map LubanImageCompressor.compressImage(mView.activity2, p)
								}
							}
							.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
							.doOnCompleted(rx.functions.Action0 {
								mView.hideLoading()
							})
							.doOnError(rx.functions.Action1<Throwable> { mView.hideLoading() })
							.subscribe({
								mView.hideLoading()
								f(it)
							}, { it.printStackTrace() })
					}

				})
			}
		}

		object MultiRefuseCallback : com.branerio.permission.DeniedCallback {
			/**
			 * Empty, so denial leaves the popup choice without any result.
			 */
			override fun refuse(list: MutableList<String>) {
			}

		}
	}

	private class LandscapeChooser(
		private val mView: BaseView,
		private val maskRes: Int,
		private val f: (String) -> Unit
	) :
		PopupHelper.ChoiceListener {

		// "0" takes a photo with the camera, anything else picks from the gallery
		override fun chose(s: String) {
			if (s == "0") {
				// This camera branch starts the activity directly, without first asking for
				// permissions.
				val context: Context = mView.activity2
				com.branerio.result.ActivityResultStarter.with(context)
					.request(Intent(context, CameraLandscapeActivity::class.java), "maskRes" to maskRes)
					.compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
					.map {
						return@map it.getStringArrayListExtra("pathList")
					}
					.map {
						return@map it[0]
					}
					.subscribe({ f(it) }, { it.printStackTrace() })
			} else {

				com.branerio.permission.Permissions.with(
					mView.activity2,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				).prepare()
					.ask(object : com.branerio.permission.GrantedCallback {
						override fun permit() {
							com.branerio.result.ExtrasResultLauncher.with(mView.activity2)
								.startForResult(
									Matisse.from(mView.activity2)
										.choose(com.ralrevel.matisse.MimeType.ofImage())
										.countable(true)
										.maxSelectable(1)
										.imageEngine(ImageLoaderEngine())
										.thumbnailScale(0.85f)
										.createIntent()
								)
								.map {
									return@map Matisse.obtainPathResult(it)
								}
								.observeOn(rx.schedulers.Schedulers.computation())
								.map {
									return@map LubanImageCompressor
										.compressImage(mView.activity2, it[0])
								}
								.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
								.subscribe({ f(it) }, { it.printStackTrace() })
						}

					})

			}
		}

	}

	// Rotates the bitmap by 90 degrees (keeping the original if that fails) and saves it to the cache directory
	private fun rotateAndSave(bitmap: Bitmap,mView: BaseView):String{
		// Records the original size. A 90-degree rotation swaps the two sides, so a 400x300 bitmap
		// becomes 300x400.
		val w = bitmap.width
		val h = bitmap.height
		val m = Matrix()
		val fa = 90f
		m.setRotate(fa)
		var nb = bitmap
		try {
			// filter = true smooths the resampling. If createBitmap throws, nb still holds the
			// unrotated input, so a file is still saved.
			nb = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true)
		} catch (e: Exception) {
			e.printStackTrace()
		}

		// Writes into the app's cache directory and returns whatever path the compressor reports.
		return BitmapCompressor.saveBitmap(nb, FileUtils.cacheDir(mView.activity2))
	}

	/**
	 * f defaults to a no-op. Both branches rotate and save the image before calling back, and an
	 * empty string tells the caller that no image was read.
	 */
	fun loadImage(
		mView: BaseView,
		path: String,
		f: (String) -> Unit = {}
	) {
		// The prefix test also matches "https", and any such path is fetched on a background
		// thread behind a loading indicator.
		if(path.startsWith("http")){
			mView.showLoading()
			doAsync{
				val b = FileUtils.readBitmap(path)
				val result = rotateAndSave(b,mView) ?: ""
				// The callback and hideLoading must run on the UI thread, because doAsync runs its
				// block on a worker thread.
				mView.activity2.runOnUiThread {
					mView.hideLoading()
					if(result.isEmpty()){
						f("")
					}else{
						f(result)
					}
				}
			}
		}else{
			// This path decodes synchronously on the caller's thread. decodeFile returns null for
			// a missing or undecodable file, and that case goes to f(""), not to a rotation.
			val bitmap = BitmapFactory.decodeFile(path)
			if (bitmap == null) {
				f("")
			} else {
				f(rotateAndSave(bitmap,mView))
			}
		}
	}

}

/*
 * Runs the network calls behind the auth screens, each starting with an HttpUtil request and
 * chaining the small RxJava functions and actions from this package. fetchCertInfo parses the
 * response into a BaseModel and keeps it only if CertStatusFilter passes. It then takes the data
 * string and has CertRouter turn it into an Intent. loadCertAndRoute subscribes to that stream,
 * shows and hides loading around it and starts the resulting activity. The avatar and manage-edit
 * calls report through an AuthCallback, while submitCert returns its Observable for the caller to
 * subscribe.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Context
import android.content.Intent
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isNotNull
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.Observable

/**
 * Authentication data layer.
 */
object AuthRepository {

    /**
     * Fetch the user's certification status and return a [Intent]
     * pointing to the appropriate screen.
     */
    fun fetchCertInfo(context: Context): Observable<Intent> {
        // Province and city ids are sent only when a selected city is stored; otherwise the
        // request carries no location parameters.
        val params = HashMap<String, String>().also {
            if (CityHelp.loadSelectedCity(context).isNotNull()) {
                it["prov_id"] = CityHelp.loadSelectedCity(context)?.prov_id.toString()
                it["city_id"] = CityHelp.loadSelectedCity(context)?.city_id.toString()
            }
        }

        // When CertStatusFilter rejects the model the stream completes without emitting, so no
        // Intent is built and nothing is started.
        return HttpUtil.Builder("/pro/v2/home/cert-info")
            .Params(params)
            .Obget()
            .applySchedulers()
            .map(CertInfoMapper)
            .filter(CertStatusFilter(context))
            .map(DataExtractor)
            .map(CertRouter(context))
            .applySchedulers()
    }

    /**
     * Show loading → fetch cert info → hide loading → start activity.
     */
    fun loadCertAndRoute(context: Context, view: BaseView) {
        // Loading is hidden on both completion and error, so the indicator also clears when the
        // filter drops the response.
        fetchCertInfo(context)
            .doOnSubscribe(ShowLoadingAction(view))
            .doOnCompleted(HideLoadingAction(view))
            .doOnError(HideLoadingOnError(view))
            .subscribe(StartActivityAction(context), ErrorToastAction(view))
    }

    /**
     * Upload an avatar for user authentication.
     */
    fun uploadAvatar(
        avatarUrl: String,
        view: BaseView,
        callback: AuthCallback
    ) {
        HttpUtil.Builder("/pro/v1/home/upload-user-pic")
            .Params("", avatarUrl)
            .Obpost()
            .map(AvatarMapper)
            .applySchedulersLifeLoading(view)
            .subscribe(AvatarUploadSubscriber(callback), AvatarErrorIgnorer)
    }

    /**
     * Edit business management IDs.
     */
    fun editManageIds(
        manageIds: String,
        view: BaseView,
        callback: AuthCallback
    ) {
        // Errors go to ManageEditErrorIgnorer, so the callback hears only about responses that
        // were received and parsed.
        HttpUtil.Builder("/pro/v1/home/manage-edit")
            .Params("manage_ids", manageIds)
            .Obpost()
            .applySchedulersLifeLoading(view)
            .map(ManageEditMapper)
            .subscribe(ManageEditSubscriber(callback), ManageEditErrorIgnorer)
    }

    /**
     * Submit user certification with photos and details.
     */
    fun submitCert(
        view: BaseView,
        shopName: String,
        userType: String,
        loc: String,
        idPicUrl: String,
        doorPicUrl: String,
        licensePicUrl: String
    ) = HttpUtil.Builder("/pro/v3/home/submit-cert")
        .Params("shop_name", shopName)
        .Params("user_type", userType)
        .Params("location", loc)
        .Params("", idPicUrl)
        .Params("", doorPicUrl)
        .Params("license_pic", licensePicUrl)
        .Obpost()
        .applySchedulersLifeLoading(view)
}

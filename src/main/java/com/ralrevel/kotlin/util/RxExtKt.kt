package com.ralrevel.kotlin.util

import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.OpenModel
import com.peldevia.viewlibrary.mvp.BaseView
import e.h_2
import e.o
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// 绑定 view 生命周期，切换线程，结果回到主线程
fun <T> h_2<T>.applySchedulersWithLife(view: BaseView): h_2<T> {
    return this.a(view.bindToLifecycle()).d(e.i.c_2.e())
        .g(e.i.c_2.e()).a(e.a.b.a_2.a())
}

// 切换线程，结果回到主线程
fun <T> h_2<T>.applySchedulers(): h_2<T> {
    return this.d(e.i.c_2.e()).g(e.i.c_2.e())
        .a(e.a.b.a_2.a())
}

// 在上面的基础上显示、隐藏加载框
fun <T> h_2<T>.applySchedulersLifeLoading(view: BaseView): h_2<T> {
    return this.a(view.bindToLifecycle())
        .d(e.i.c_2.e())
        .g(e.i.c_2.e())
        .a(e.a.b.a_2.a())
        .b(e.d.b_2 { view.showLoading() })
        .a(e.d.b_2 { view.hideLoading() })
        .b(e.d.c_2<Throwable> {
            // Also hidden on error, otherwise the loading view would stay up after a failure.
            view.hideLoading()
        })
}

fun h_2<String>.applySchedulersLifeLoadingSuccess(view: BaseView): h_2<String> {
    return this.a(view.bindToLifecycle())
        .d(e.i.c_2.e())
        .g(e.i.c_2.e())
        .a(e.a.b.a_2.a())
        .b(e.d.b_2 { view.showLoading() })
        .a(e.d.b_2 { view.hideLoading() })
        .b(e.d.c_2<Throwable> {
            view.hideLoading()
        }).r(e.d.p<String, BaseModel> {
            // 解析
            BaseModel(it)
        }).l(e.d.p<BaseModel, Boolean> {
            if (it.status) {
                true
            } else {
                // A false status shows the response's msg here and yields false for that response.
                view.showMessage(it.msg)
                false
            }
        }).r(e.d.p<BaseModel, String> {
            it.data
        })
}

fun h_2<String>.applyViewLifeSchedulersOpenSuccess(view: BaseView): h_2<String> {

    // Same lifecycle, thread and loading setup as the BaseModel variant. Only the response is
    // parsed as OpenModel.
    return applySchedulersLifeLoading(view)
        .r(e.d.p<String, OpenModel> {
            OpenModel(it)
        }).l(e.d.p<OpenModel, Boolean> {
            if (it.status) {
                true
            } else {
                view.showMessage(it.msg)
                false
            }
        }).r(e.d.p<OpenModel, String> {
            it.data
        })
}


fun <T> h_2<T>.subscribeError(onNext: ((T) -> Unit), view: BaseView): o {
    return b(e.d.c_2<T>(onNext), e.d.c_2<Throwable> {
        // Every error, not only network ones, shows the same network message.
        it.printStackTrace()
        // 统一处理异常
        view.showMessage("网络开小差，请检查网络！")
    })
}

// 出错时返回 null
suspend inline fun <T> h_2<T>.awaitData() = suspendCancellableCoroutine<T?> { cont ->
    b(e.d.c_2<T> { data ->
        cont.resume(data)
    }, e.d.c_2<Throwable> {
        // Errors resume with null, which callers cannot tell apart from a null data item.
        cont.resume(null)
        it.printStackTrace()
    })
}

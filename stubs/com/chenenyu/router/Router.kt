// Stand-in for chenenyu Router 1.6.5 (com.chenenyu.router.Router): resolves route names and uris to activities and starts them.
package com.chenenyu.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.chenenyu.router.matcher.AbsExplicitMatcher
import com.chenenyu.router.template.RouteTable
import com.ralrevel.rxresult.ActivityResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object Router {
    private val routes = LinkedHashMap<String, Class<*>>()
    private val matchers = ArrayList<AbsExplicitMatcher>()

    @JvmStatic
    fun build(path: String?): IRouter = RealRouter(RouteRequest(Uri.parse(path ?: "")))

    @JvmStatic
    fun handleRouteTable(table: RouteTable) = table.handle(routes)

    @JvmStatic
    fun registerMatcher(matcher: AbsExplicitMatcher) {
        matchers.add(matcher)
        matchers.sortByDescending { it.priority }
    }

    /** A route name (query parameters become extras) first, then the registered matchers in priority order. */
    internal fun resolve(context: Context, request: RouteRequest): Intent? {
        val uri = request.uri
        routes[uri.toString().substringBefore('?')]?.let { target ->
            if (uri.isHierarchical && uri.query != null) {
                val extras = request.extras ?: Bundle()
                uri.queryParameterNames.forEach { extras.putString(it, uri.getQueryParameter(it)) }
                request.extras = extras
            }
            return Intent(context, target)
        }
        for (matcher in matchers) {
            for ((route, target) in routes) {
                if (matcher.match(context, uri, route, request)) return matcher.generate(context, uri, target) as? Intent
            }
        }
        Log.w("Router", "no route for $uri")
        return null
    }
}

private class RealRouter(private val request: RouteRequest) : IRouter {
    override fun with(bundle: Bundle?): IRouter = apply {
        if (bundle != null) request.extras = (request.extras ?: Bundle()).apply { putAll(bundle) }
    }

    override fun addFlags(flags: Int): IRouter = apply { request.flags = request.flags or flags }

    override fun requestCode(requestCode: Int): IRouter = apply { request.requestCode = requestCode }

    override fun getIntent(context: Context): Intent? {
        val intent = Router.resolve(context, request) ?: return null
        request.extras?.let { intent.putExtras(it) }
        if (request.flags != 0) intent.addFlags(request.flags)
        return intent
    }

    override fun go(context: Context?) {
        if (context == null) return
        val intent = getIntent(context) ?: return
        if (context is Activity && request.requestCode >= 0) {
            context.startActivityForResult(intent, request.requestCode)
        } else {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun goRxResult(context: Context): Observable<ActivityResult> =
        result(context, (context as FragmentActivity).supportFragmentManager)

    override fun goRxResult(fragment: Fragment?): Observable<ActivityResult> =
        result(fragment!!.requireContext(), fragment.childFragmentManager)

    private fun result(context: Context, fm: FragmentManager): Observable<ActivityResult> = Observable.create { emitter ->
        val intent = getIntent(context)
        if (intent == null) {
            emitter.onComplete()
        } else {
            val holder = RouterResultFragment()
            holder.emitter = emitter
            fm.beginTransaction().add(holder, "router_result").commitNow()
            holder.startActivityForResult(intent, maxOf(request.requestCode, 0))
        }
    }
}

/** Headless fragment that receives the started activity's result and hands it to the subscriber. */
class RouterResultFragment : Fragment() {
    internal var emitter: ObservableEmitter<ActivityResult>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        emitter?.onNext(ActivityResult(requestCode, resultCode, data))
        emitter?.onComplete()
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}

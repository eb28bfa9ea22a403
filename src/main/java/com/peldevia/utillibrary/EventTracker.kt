package com.peldevia.utillibrary

import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * Analytics event builder: parameters are added first, then one call records the event with them.
 * No analytics server is served, so events are written to the log (tag "EventTracker").
 * The callers use many names for the same two steps; each name below is one of them.
 */
open class EventTracker(context: Context?) {
    private val params = LinkedHashMap<String, Any?>()

    /** Adds one parameter; an empty key is not recorded. */
    fun put(key: String?, value: Any?): EventTracker {
        if (!key.isNullOrEmpty()) params[key] = value
        return this
    }

    fun addParam(key: String?, value: Any?) = put(key, value)
    fun putParam(key: String?, value: Any?) = put(key, value)
    fun param(key: String?, value: Any?) = put(key, value)
    fun setParam(key: String?, value: Any?) = put(key, value)
    fun addProperty(key: String?, value: Any?) = put(key, value)
    fun putProperty(key: String?, value: Any?) = put(key, value)
    fun addCustomParam(key: String?, value: Any?) = put(key, value)
    fun add(key: String?, value: Any?) = put(key, value)
    fun addEvent(key: String?, value: Any?) = put(key, value)
    fun setEvent(key: String?, value: Any?) = put(key, value)
    fun logEvent(key: String?, value: Any?) = put(key, value)
    fun setPage(key: String?, value: Any?) = put(key, value)
    fun addPage(key: String?, value: Any?) = put(key, value)
    fun trackEventParam(key: String?, value: Any?) = put(key, value)
    fun track(key: String?, value: Any?) = put(key, value)
    fun log(key: String?, value: Any?) = put(key, value)
    fun trackEvent(key: String?, value: Any?) = put(key, value)

    /** Records the event with the parameters added so far; an empty name records nothing. */
    fun track(event: String?) {
        if (event.isNullOrEmpty()) return
        Log.i(TAG, event + " " + JSONObject(params as Map<*, *>).toString())
    }

    fun onEvent(event: String?) = track(event)
    fun sendEvent(event: String?) = track(event)
    fun send(event: String?) = track(event)
    fun trackEvent(event: String?) = track(event)
    fun log(event: String?) = track(event)
    fun logEvent(event: String?) = track(event)
    fun eventS(event: String?) = track(event)
    fun click(event: String?) = track(event)
    fun trackClick(event: String?) = track(event)
    fun add(event: String?) = track(event)
    fun report(event: String?) = track(event)
    fun achieveEvent(event: String?) = track(event)
    fun event(event: String?) = track(event)
    fun setLabel(event: String?) = track(event)
    fun property_value(event: String?) = track(event)

    companion object {
        const val TAG = "EventTracker"
    }
}

/** The same builder under the names some screens use. */
class EventStat(context: Context?) : EventTracker(context)

class EventReporter(context: Context?) : EventTracker(context)

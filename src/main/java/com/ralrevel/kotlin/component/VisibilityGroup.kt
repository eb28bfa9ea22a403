/*
 * An invisible helper view that copies its own visibility to other views named by id in an XML
 * attribute. The constructor parses a comma-separated id string into referencedIds. setVisibility
 * then finds each view under the parent or grandparent, caches it as a tag keyed by its id, and
 * applies the visibility to it. Ids that cannot be found are dropped. A one-shot global layout
 * listener replays the visibility once the siblings are attached.
 */
package com.ralrevel.kotlin.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver

import androidx.annotation.IdRes

import com.ralrevel.price.R

import java.util.Arrays
import java.util.HashMap

class VisibilityGroup : View, ViewTreeObserver.OnGlobalLayoutListener {
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The !! makes a null context throw here, and the id string is read from index 0 of the
        // VisibilityGroup styleable.
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.VisibilityGroup)
        val referenceIds = array.getString(0)
        parseIds(referenceIds)
        array.recycle()
    }

    private fun parseIds(referenceIds: String?) {
        if (referenceIds == null) {
            Log.w("VisibilityGroup", "undefined app:group_referenced_ids")
            return
        }
        // Splits on commas. For "a,b,c" the loop resolves a and b, and the tail after the last
        // comma gives c. With no comma, prevIndex stays 0 and the single-id warning is logged.
        var prevIndex = 0
        var index: Int = referenceIds.indexOf(',', prevIndex)
        while (index != -1) {
            val idString: String = referenceIds.substring(prevIndex, index)
            prevIndex = index + 1
            index = referenceIds.indexOf(',', prevIndex)
            val id = resolveId(idString)
            setTag(id, null)
        }
        val lastId = referenceIds.substring(prevIndex)
        setTag(resolveId(lastId), null)
        if (prevIndex == 0) {
            Log.w("VisibilityGroup", "app:group_referenced_ids=\"${referenceIds}\" ,only one ID")
        }
    }

    /**
     * 存储tagId
     */
    private var referencedIds: IntArray = IntArray(16)

    //id 数量
    private var idCount: Int = 0

    override fun setTag(key: Int, tag: Any?) {
        // resolveId returns 0 for an unknown name, so that value is never recorded.
        if (key == 0) return
        // Only views are stored as real tags; parseIds passes null just to register the id.
        if (tag is View) {
            super.setTag(key, tag)
        }
        if (!referencedIds.contains(key)) {
            if (idCount >= referencedIds.size) {
                referencedIds = Arrays.copyOf(referencedIds, referencedIds.size * 2)
            }
            referencedIds[idCount++] = key
        }
    }

    private fun resolveId(idString: String?): Int {
        if (idString == null) return 0
        val trim = idString.trim()
        var id = 0
        try {
            // Tries the R.id field by reflection with the name as given, then
            // Resources.getIdentifier with the trimmed name in the context's package; 0 means
            // neither matched.
            val idField = R.id::class.java.getField(idString)
            id = idField.getInt(null)
        } catch (ignored: Exception) {
        }
        if (id == 0 && context != null) {
            val res = context.getResources()
            id = res.getIdentifier(trim, "id", context.getPackageName())
        }
        if (id == 0) {
            Log.w("VisibilityGroup", "undefined ID R.id.$trim")
        }
        return id
    }

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas?) {
        // Intentionally overridden with no action.
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        var needTrim = false
        for (i in referencedIds.indices) {
            // Ids are packed from the front, so a zero marks the end of the filled slots.
            if (referencedIds[i] == 0) {
                break
            }
            var view: View? = getTag(referencedIds[i]) as View?
            if (view == null) {
                // On a cache miss the view is searched for under the parent's subtree, then the
                // grandparent's, and a hit is cached as a tag.
                view = findViewInAncestors(getParent(), referencedIds[i], 1)
                if (view != null) {
                    super.setTag(referencedIds[i], view)
                } else {
                    val missingId = referencedIds[i]
                    // The id is zeroed here and squeezed out by trimIds after the loop, so later
                    // calls stop searching for it.
                    referencedIds[i] = 0
                    idCount--
                    needTrim = true
                    Log.w("VisibilityGroup", "ID $missingId cannot be found in layout")
                }
            }
            view?.setVisibility(visibility)
        }
        if (needTrim) trimIds()
    }

    private fun trimIds() {
        val size = referencedIds.size
        var delta = 0
        val trimIds = IntArray(size)
        // Shifts every positive id left past the zeros, keeping order and array size: [5, 0, 7, 0]
        // becomes [5, 7, 0, 0].
        for (i in 0 until size) {
            val id = referencedIds[i]
            if (id <= 0) {
                delta++
                continue
            }
            trimIds[i - delta] = id
        }
        referencedIds = trimIds
        Log.i("VisibilityGroup", "trimIdsArr id count: $idCount")
    }

    private fun findViewInAncestors(parent: ViewParent?, @IdRes target: Int, intStack: Int): View? {
        // intStack starts at 1 and the search stops at 3, so at most two ancestors are searched.
        if (intStack >= 3) {
            Log.w("VisibilityGroup", "findView: In-stack methods count == 3")
            return null
        }
        if (parent is ViewGroup) {
            return parent.findViewById<View>(target) ?: findViewInAncestors(parent.getParent(), target, intStack + 1)
        }
        return null
    }

    override fun onGlobalLayout() {
        // Removing itself first makes this run only once, on the first layout after inflation.
        getViewTreeObserver().removeOnGlobalLayoutListener(this)
        setVisibility(visibility)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        getViewTreeObserver().addOnGlobalLayoutListener(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.setMeasuredDimension(0, 0)
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(viewId: Int): View? {
        viewCache = viewCache ?: HashMap()
        var childView = viewCache!![viewId]
        if (null == childView) {
            childView = findViewById(viewId)
            viewCache!![viewId] = childView
        }
        return childView
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }
}

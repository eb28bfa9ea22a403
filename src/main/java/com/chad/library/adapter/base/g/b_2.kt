package com.chad.library.adapter.base.g

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.BaseProviderMultiAdapter

abstract class b_2 : a_2<com.chad.library.adapter.base.c.a.b_2>() {

    override fun b(): BaseProviderMultiAdapter<com.chad.library.adapter.base.c.a.b_2>? = g()

    open fun g(): BaseNodeAdapter? {
        // Null when the attached adapter is not a BaseNodeAdapter or is gone.
        return super.b() as? BaseNodeAdapter
    }
}

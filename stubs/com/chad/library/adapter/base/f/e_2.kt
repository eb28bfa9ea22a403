// Stand-in: obfuscated name of BaseRecyclerViewAdapterHelper's LoadMoreModule.
package com.chad.library.adapter.base.f

typealias e_2 = com.chad.library.adapter.base.module.LoadMoreModule

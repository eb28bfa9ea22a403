// Stand-in: obfuscated name of BaseRecyclerViewAdapterHelper's OnItemChildClickListener.
package com.chad.library.adapter.base.d

typealias e_2 = com.chad.library.adapter.base.listener.OnItemChildClickListener

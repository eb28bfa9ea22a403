// Stand-in: obfuscated name of BaseRecyclerViewAdapterHelper's BaseNode.
package com.chad.library.adapter.base.c.a

typealias b_2 = com.chad.library.adapter.base.entity.node.BaseNode

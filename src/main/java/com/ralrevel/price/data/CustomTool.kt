package com.ralrevel.price.data

import com.ralrevel.price.data.home.HomeInfo

/** The tool-customising page: the user's own tools, the groups to pick from, and the count limits. */
class CustomTool {
    var mine: ToolGroup = ToolGroup()
    var btns: MutableList<ToolGroup> = ArrayList()
    var max_count: Int = 7
    var min_count: Int = 3

    class ToolGroup {
        var name: String = ""
        var lists: MutableList<HomeInfo.ToolsBtnBean> = ArrayList()
    }
}

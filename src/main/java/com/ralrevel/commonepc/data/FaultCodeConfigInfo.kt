/*
 * Holds the fault-code page config: a banner with its image and tip text, plus the example report
 * address.
 */
package com.ralrevel.commonepc.data

/**
 * 故障代码配置
 */
data class FaultCodeConfigInfo(
    val banner: Banner? =  Banner(),
    val report_example: String? = "",  //故障代码示例报告地址
) {
    data class Banner(
        val pic_url: String? = "", //背景图
        val tip: String? = "", //提示语
    )
}

package com.ralrevel.commonepc.base

/**
 * EPC 接口路径配置。
 * EPC API path configuration.
 *
 * @property catalogPath 类目查询路径。Catalog query path.
 * @property oeSearchPath OE 搜索路径。OE search path.
 * @property oeDetailPath OE 详情路径。OE detail path.
 * @property applicableModelsPath 适用车型路径。Applicable models path.
 * @property oeReplaceNumberPath 替换号查询路径。OE replace number path.
 * @property modelInfoPath 车型信息路径。Model info path.
 * @property oeModelGroupsPath OE 车型分组路径。OE model groups path.
 * @property oeBrandPath OE 品牌路径。OE brand path.
 * @property createOrderPath 创建订单路径。Create order path.
 * @property recentOrdersPath 近期订单路径。Recent orders path.
 * @property orderListPath 订单列表路径。Order list path.
 * @property brandsPath 品牌列表路径。Brands path.
 * @property seriesByBrandPath 按品牌查车系路径。Series by brand path.
 * @property modelBySeriesPath 按车系查车型路径。Model by series path.
 * @property orderDetailPath 订单详情路径。Order detail path.
 * @property deleteOrderPath 删除订单路径。Delete order path.
 * @property configsPath EPC 配置路径。EPC configs path.
 * @property createOrderAliasPath 创建订单兼容路径。Create order alias path.
 * @property orderListAliasPath 订单列表兼容路径。Order list alias path.
 * @property orderDetailAliasPath 订单详情兼容路径。Order detail alias path.
 * @property deleteOrderAliasPath 删除订单兼容路径。Delete order alias path.
 * @property recentOrdersAliasPath 近期订单兼容路径。Recent orders alias path.
 * @property obdConfigsPath OBD 配置路径。OBD configs path.
 */
interface ApiPaths {
    /**
     * Values are relative paths with no leading slash, as ProApiPaths shows.
     */
    val catalogPath: String
    val oeSearchPath: String
    val oeDetailPath: String
    val applicableModelsPath: String
    val oeReplaceNumberPath: String
    val modelInfoPath: String
    val oeModelGroupsPath: String
    val oeBrandPath: String
    /**
     * Order operations are split into main and alias paths, and each is read separately.
     */
    val createOrderPath: String
    val recentOrdersPath: String
    val orderListPath: String
    val brandsPath: String
    val seriesByBrandPath: String
    val modelBySeriesPath: String
    val orderDetailPath: String
    val deleteOrderPath: String
    val configsPath: String
    /**
     * An alias may hold the same value as its main path; ProApiPaths makes them identical, so
     * nothing can rely on them differing.
     */
    val createOrderAliasPath: String
    val orderListAliasPath: String
    val orderDetailAliasPath: String
    val deleteOrderAliasPath: String
    val recentOrdersAliasPath: String
    val obdConfigsPath: String

    /** The paths under the names the EPC requests call them by. */
    fun baseUrl() = catalogPath
    fun oemSearchUrl() = oeSearchPath
    fun oeDetailUrl() = oeDetailPath
    val suitModel get() = applicableModelsPath
    val replaceNumber get() = oeReplaceNumberPath
    fun oeModelGroupUrl() = oeModelGroupsPath
    fun brandListUrl() = oeBrandPath
    fun historyUrl() = createOrderPath
    fun configUrl() = recentOrdersPath
    fun ordersUrl() = orderListPath
    fun baseInfoUrl() = brandsPath
    fun seriesUrl() = seriesByBrandPath
    fun modelsUrl() = modelBySeriesPath
    fun orderDetailUrl() = orderDetailPath
    fun ordersByIdsUrl() = deleteOrderPath
    fun categoriesUrl() = configsPath
    fun faultCodeQueryUrl() = createOrderAliasPath
    fun faultCodeListUrl() = orderListAliasPath
    fun faultCodeDeleteUrl() = deleteOrderPath
    fun faultCodeBatchDeleteUrl() = deleteOrderAliasPath
    fun faultCodeSummaryUrl() = recentOrdersAliasPath
    fun faultCodeConfigUrl() = obdConfigsPath
}

/*
 * Supplies the Pro environment's relative endpoint strings for the ApiPaths contract, grouped
 * under pro/v1/epc, pro/v2/order and pro/v1/obd; EpcConfig uses an instance as its default
 * apiPaths.
 */
package com.ralrevel.commonepc.base

/**
 * EPC Pro 环境的具体路径配置。
 * Concrete path definitions for EPC Pro environment.
 */
class ProApiPaths : ApiPaths {
    /**
     * Each value is relative, with no leading slash or host.
     */
    override val catalogPath: String = "pro/v1/epc/catalog"
    override val oeSearchPath: String = "pro/v1/epc/oe-search"
    override val oeDetailPath: String = "pro/v1/epc/oe-detail"
    override val applicableModelsPath: String = "pro/v1/epc/applicable-models"
    override val oeReplaceNumberPath: String = "pro/v1/epc/oe-replace-number"
    override val modelInfoPath: String = "pro/v1/epc/model-info"
    override val oeModelGroupsPath: String = "pro/v1/epc/oe-model-groups"
    override val oeBrandPath: String = "pro/v1/epc/oe-brand"
    /**
     * Order endpoints sit under v2 while catalogue endpoints use v1.
     */
    override val createOrderPath: String = "pro/v2/order/create"
    override val recentOrdersPath: String = "pro/v2/order/recent"
    override val orderListPath: String = "pro/v2/order/list"
    override val brandsPath: String = "pro/v1/epc/brands"
    override val seriesByBrandPath: String = "pro/v1/epc/series-by-brand"
    override val modelBySeriesPath: String = "pro/v1/epc/model-by-series"
    override val orderDetailPath: String = "pro/v2/order/detail"
    override val deleteOrderPath: String = "pro/v2/order/delete"
    override val configsPath: String = "pro/v1/epc/configs"
    /**
     * Each alias path holds the same string as its non-alias counterpart, so getters reading
     * either reach the same endpoint; changing one does not change the other.
     */
    override val createOrderAliasPath: String = "pro/v2/order/create"
    override val orderListAliasPath: String = "pro/v2/order/list"
    override val orderDetailAliasPath: String = "pro/v2/order/detail"
    override val deleteOrderAliasPath: String = "pro/v2/order/delete"
    override val recentOrdersAliasPath: String = "pro/v2/order/recent"
    override val obdConfigsPath: String = "pro/v1/obd/configs"
}

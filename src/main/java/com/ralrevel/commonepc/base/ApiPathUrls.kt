package com.ralrevel.commonepc.base

/** The request paths under the names the EPC requests call them by, read from [ApiPaths]. */
fun ApiPaths.baseUrl() = catalogPath
fun ApiPaths.oemSearchUrl() = oeSearchPath
fun ApiPaths.oeDetailUrl() = oeDetailPath
val ApiPaths.suitModel get() = applicableModelsPath
val ApiPaths.replaceNumber get() = oeReplaceNumberPath
fun ApiPaths.oeModelGroupUrl() = oeModelGroupsPath
fun ApiPaths.brandListUrl() = oeBrandPath
fun ApiPaths.historyUrl() = createOrderPath
fun ApiPaths.configUrl() = recentOrdersPath
fun ApiPaths.ordersUrl() = orderListPath
fun ApiPaths.baseInfoUrl() = brandsPath
fun ApiPaths.seriesUrl() = seriesByBrandPath
fun ApiPaths.modelsUrl() = modelBySeriesPath
fun ApiPaths.orderDetailUrl() = orderDetailPath
fun ApiPaths.ordersByIdsUrl() = deleteOrderPath
fun ApiPaths.categoriesUrl() = configsPath
fun ApiPaths.faultCodeQueryUrl() = createOrderAliasPath
fun ApiPaths.faultCodeListUrl() = orderListAliasPath
fun ApiPaths.faultCodeDeleteUrl() = deleteOrderPath
fun ApiPaths.faultCodeBatchDeleteUrl() = deleteOrderAliasPath
fun ApiPaths.faultCodeSummaryUrl() = recentOrdersAliasPath
fun ApiPaths.faultCodeConfigUrl() = obdConfigsPath

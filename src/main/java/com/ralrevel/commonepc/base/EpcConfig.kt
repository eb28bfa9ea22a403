package com.ralrevel.commonepc.base

/**
 * EPC 组件配置。
 * EPC component configuration.
 *
 * @property agreementUrl 协议地址。Agreement page URL.
 * @property reportUrl 报告地址。Report page URL.
 * @property apiPaths 接口路径配置。API path configuration.
 */
object EpcConfig {
    /**
     * Public mutable defaults. Reads made before reassignment see these URLs.
     */
    var reportUrl: String =
        "https://h5-test.example/h5pages/H5pages/obdShare?report_type=sample"

    var agreementUrl: String =
        "https://h5.example/h5pages/H5pages/bappEpcAgreement"

    /**
     * EPC 接口路径配置。
     * EPC API path configuration.
     */
    var apiPaths: ApiPaths = ProApiPaths()
}

package com.ralrevel.price.data

/** State of a deposit refund, with its questions and answers. */
class DepositRefundInfo(
    val status_msg: String = "",
    val desc: String = "",
    val qa: List<QaBean> = emptyList()
) {
    class QaBean(val question: String = "", val answer: String = "")
}

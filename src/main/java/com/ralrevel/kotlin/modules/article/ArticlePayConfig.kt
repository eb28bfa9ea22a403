package com.ralrevel.kotlin.modules.article

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object ArticlePayConfig {
    const val TYPE = "付费文章"
    const val BUSINESS_KEY = ""
}

package com.ralrevel.price.fragment

import com.ralrevel.kotlin.modules.article.PaidArticleHelper
import com.ralrevel.price.data.Article
import com.peldevia.adapterlibrary.interfaces.Holder
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

//文章列表_绑定
internal class ArticleBindReference(binder: PaidArticleHelper.ArticleItemBinder) :
        FunctionReference(2, binder), (Holder, Article) -> Unit {
    /**
     * Owner, name and signature describe bindViewData for reflection; keep them in step with
     * invoke.
     */
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PaidArticleHelper.ArticleItemBinder::class.java)
    override val name: String get() = "bindViewData"
    override fun getSignature(): String = "bindViewData(Lcom/peldevia/adapterlibrary/interfaces/Holder;Lcom/ralrevel/price/data/Article;)V"
    /**
     * The receiver is the binder given to the constructor, so this cast always succeeds.
     */
    override fun invoke(holder: Holder, article: Article) { (receiver as PaidArticleHelper.ArticleItemBinder).bindViewData(holder, article) }
}

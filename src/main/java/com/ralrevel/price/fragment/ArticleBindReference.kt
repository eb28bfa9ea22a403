/*
 * Callable reference to ArticleItemBinder.bindItem that binds an article to a list item's view
 * helper. It carries reflection metadata so it acts like a bound member reference.
 */
package com.ralrevel.price.fragment

import com.ralrevel.kotlin.modules.article.PaidArticleHelper
import com.ralrevel.price.data.Article
import com.peldevia.adapterlibrary.api.ViewHelper
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

//文章列表_绑定
internal class ArticleBindReference(binder: PaidArticleHelper.ArticleItemBinder) :
        FunctionReference(2, binder), (ViewHelper, Article) -> Any? {
    /**
     * Owner, name and signature describe bindItem for reflection; keep them in step with
     * invoke.
     */
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PaidArticleHelper.ArticleItemBinder::class.java)
    override val name: String get() = "bindItem"
    override fun getSignature(): String = "bindItem(Lcom/peldevia/adapterlibrary/api/ViewHelper;Lcom/ralrevel/price/data/Article;)V"
    /**
     * The arity 2 given to the constructor matches these two parameters. The receiver is the
     * binder passed in, cast back before the call, and the call returns Unit.
     */
    override fun invoke(holder: ViewHelper, article: Article) { (receiver as PaidArticleHelper.ArticleItemBinder).bindItem(holder, article) }
}

/*
 * A host screen that hides its title bar and shows one ArticleFragment in fl_content. The fragment
 * is kept under a fixed tag.
 */
package com.ralrevel.kotlin.modules.article

import android.os.Bundle
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity

class ArticleActivity : MVPActivity() {
    private val fragmentTag = "article_tag"
    private lateinit var articleFragment: ArticleFragment

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.goneView()
        // Looking the fragment up by tag first lets a recreated activity reuse the restored
        // fragment instead of making a new one, and replace then leaves only that one in
        // fl_content.
        articleFragment = (
                if (supportFragmentManager.findFragmentByTag(fragmentTag).isNotNull()) supportFragmentManager.findFragmentByTag(fragmentTag) as ArticleFragment
                else ArticleFragment()
                )
        with(supportFragmentManager) {
            beginTransaction().replace(R.id.fl_content, articleFragment, fragmentTag).commit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_article
    }

    override fun initData() {
        // empty
    }

}

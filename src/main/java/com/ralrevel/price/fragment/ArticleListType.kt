/*
 * Captures ArrayList<Article> so Gson can see the element type at runtime.
 */
package com.ralrevel.price.fragment

import com.ralrevel.price.data.Article
import com.google.gson.reflect.TypeToken

class ArticleListType : TypeToken<ArrayList<Article>>(){

}

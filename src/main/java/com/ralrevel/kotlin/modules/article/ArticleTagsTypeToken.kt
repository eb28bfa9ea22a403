/*
 * Gson type token describing ArrayList<PeerTag>, used when parsing tag JSON.
 */
package com.ralrevel.kotlin.modules.article

import com.ralrevel.price.data.PeerTag
import com.google.gson.reflect.TypeToken

internal class ArticleTagsTypeToken : TypeToken<ArrayList<PeerTag>>()

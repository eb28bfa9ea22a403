/*
 * Captures AuctionDetailInfo as a reflective Type for Gson parsing.
 */
package com.ralrevel.kotlin.modules.auction

import com.ralrevel.price.data.AuctionDetailInfo
import com.google.gson.reflect.TypeToken

internal class AuctionInfoTypeToken : TypeToken<AuctionDetailInfo>()

/*
 * Captures List<HomePeerCircle> so Gson keeps the element type at runtime.
 */
package com.ralrevel.price.fragment

import com.ralrevel.price.data.HomePeerCircle
import com.google.gson.reflect.TypeToken

class PeerCircleListType : TypeToken<List<HomePeerCircle>>(){

}

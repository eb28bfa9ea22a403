// Stand-in for the Tencent IM SDK 4.x: profiles, read from the server stand-in.
package com.tencent.imsdk;

import com.google.gson.JsonObject;

import java.util.Collections;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        final String user = TIMManager.getInstance().getLoginUser();
        TIMManager.getInstance().call("imsdk/profile", Collections.singletonMap("identifier", user), data -> {
            JsonObject o = data.getAsJsonObject();
            return new TIMUserProfile(user, o.get("nick_name").getAsString(), o.get("face_url").getAsString());
        }, callBack);
    }
}

package com.ralrevel.price.data;

import java.util.List;

/**
 * One page of the peer-circle square: its posts and whether the viewer must log in to see more.
 */
public class PeerCircle {
    private List<PeerCircleItem> list;
    private boolean need_login;

    public List<PeerCircleItem> getList() {
        return list;
    }

    public boolean isNeed_login() {
        return need_login;
    }
}

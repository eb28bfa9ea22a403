package com.ralrevel.price.data;

/**
 * 车商圈或文章的分类标签：id 与名称
 */
public class PeerTag {
    private String id;
    private String name;
    /** "1" when the server marks the tag as chosen. */
    private String selected;

    public PeerTag() {
    }

    public PeerTag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}

/*
 * A peer entry with an id, certification status, name, company, picture, focus flag and tag list,
 * compared by value.
 */
package com.ralrevel.price.data;

import java.util.List;
import java.util.Objects;

public class FindPeer {


    private String uuid_en;
    private int certify_status;
    private String name;
    private String company;
    private String user_pic;
    private boolean is_focus;
    private List<String> tags;

    public String getUuid_en() {
        return uuid_en;
    }

    public void setUuid_en(String uuid_en) {
        this.uuid_en = uuid_en;
    }

    public int getCertify_status() {
        return certify_status;
    }

    public void setCertify_status(int certify_status) {
        this.certify_status = certify_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public boolean isIs_focus() {
        return is_focus;
    }

    public void setIs_focus(boolean is_focus) {
        this.is_focus = is_focus;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Equal only to an object of exactly the same class whose seven fields all match; tags are
     * compared with List.equals, so order and contents must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FindPeer peer = (FindPeer) o;
        return certify_status == peer.certify_status &&
                is_focus == peer.is_focus &&
                Objects.equals(uuid_en, peer.uuid_en) &&
                Objects.equals(name, peer.name) &&
                Objects.equals(company, peer.company) &&
                Objects.equals(user_pic, peer.user_pic) &&
                Objects.equals(tags, peer.tags);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal peers hash alike. Changing a
     * field while the object sits in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uuid_en, certify_status, name, company, user_pic, is_focus, tags);
    }
}

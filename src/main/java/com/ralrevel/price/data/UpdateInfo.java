/*
 * Holds update details: a status code, version, app type, download URL, apk name, description and
 * apk size. It implements Serializable, so Java serialization can write the whole object as one
 * value. Version and size stay Strings, so any comparison or formatting is up to callers.
 * update_status is a raw int whose values nothing here interprets.
 */
package com.ralrevel.price.data;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    private String title;

    private int update_status;
    private String version;
    private String app_type;
    private String update_url;
    private String apk_name;
    private String desc;
    private String apk_size;

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public String getApk_size() {
        return apk_size;
    }

    public void setApk_size(String apk_size) {
        this.apk_size = apk_size;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }


    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public void setUpdate_status(int update_status) {
        this.update_status = update_status;
    }

    public String getDesc() {
        return desc;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getVersion() {
        return version;
    }

    public int getUpdate_status() {
        return update_status;
    }
}

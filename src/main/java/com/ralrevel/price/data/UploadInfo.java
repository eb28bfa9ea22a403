/*
 * Tracks one image upload with public mutable fields: img, url, a success flag, an index and a
 * progress value.
 */
package com.ralrevel.price.data;

public class UploadInfo {
    public String url;
    public String img;
    public boolean success = false;
    public int index;//序列下标
    public int progress;//进度

    public UploadInfo(String img){
        this.img=img;
    }

    public UploadInfo(String img,int index){
        this.img=img;
        this.index=index;
    }
    /**
     * equals and hashCode use img alone, so entries for the same image with a different index or
     * progress count as equal in list and set lookups.
     */
    @Override
    public boolean equals(Object obj){
        if(this==obj){
            return true;
        }
        if(obj==null || getClass()!=obj.getClass()){
            return false;
        }

        UploadInfo o = (UploadInfo) obj;
        return img.equals(o.img);
    }

    @Override
    public int hashCode() {
        return img.hashCode();
    }
}

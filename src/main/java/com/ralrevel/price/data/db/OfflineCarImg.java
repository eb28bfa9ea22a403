/*
 * Plain mutable record for one cached image that pairs a local file path and a remote path with an
 * order id, a commonId and an int upload status. The six-argument constructor fills every field in
 * declaration order. The empty constructor leaves every reference null and imgStatus 0 for later
 * filling through the setters.
 */
package com.ralrevel.price.data.db;

public class OfflineCarImg {
    /**
     * Boxed Long, so it stays null after the no-argument constructor until a caller sets it.
     */
    private Long id;
    private String orderId;                     //离线缓存数据对应的订单id
    private String commonId;
    private String imgLocal;                    //图片本地路径
    private String imgRemote;                   //远程图片路径
    /**
     * Primitive int, so an unset status reads as 0 rather than null; no status codes are defined
     * in this class.
     */
    private int    imgStatus;                   //图片上传状态

    /**
     * Four of the arguments are consecutive Strings, so passing orderId, commonId, imgLocal or
     * imgRemote in the wrong order still compiles and silently stores values in the wrong fields.
     */
    public OfflineCarImg(Long id, String orderId, String commonId, String imgLocal, String imgRemote, int imgStatus) {
        this.id = id;
        this.orderId = orderId;
        this.commonId = commonId;
        this.imgLocal = imgLocal;
        this.imgRemote = imgRemote;
        this.imgStatus = imgStatus;
    }

    public OfflineCarImg() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCommonId() {
        return commonId;
    }

    public void setCommonId(String commonId) {
        this.commonId = commonId;
    }

    public String getImgLocal() {
        return imgLocal;
    }

    public void setImgLocal(String imgLocal) {
        this.imgLocal = imgLocal;
    }

    public String getImgRemote() {
        return imgRemote;
    }

    public void setImgRemote(String imgRemote) {
        this.imgRemote = imgRemote;
    }

    public int getImgStatus() {
        return imgStatus;
    }

    public void setImgStatus(int imgStatus) {
        this.imgStatus = imgStatus;
    }
}

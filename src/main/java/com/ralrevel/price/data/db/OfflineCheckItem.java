/*
 * Mutable record for one vehicle check item cached offline against an order id. Each item has a
 * two-level category, with an id and a name per level, plus a type, the level-2 value text, an
 * optional image and an accident description. The image uses the same local path, remote path and
 * int status as OfflineCarImg. The full constructor sets all thirteen fields. The empty one leaves
 * every reference null and imgStatus 0, for filling through the setters.
 */
package com.ralrevel.price.data.db;

public class OfflineCheckItem {
    /**
     * Boxed Long, so it is null until assigned when built with the no-argument constructor.
     */
    private Long id;
    private String orderId;                     //离线缓存数据对应的订单id
    private String commonId;                    //车辆问题项id
    private String lv1Id;                       //问题项1级id
    private String lv1Name;                     //问题项1级name
    private String lv2Id;                       //问题项2级id
    private String lv2Name;                     //问题项2级name
    private String type;                        //问题项类型
    /**
     * Held as one raw String; if it encodes several values, splitting them is left to callers,
     * since nothing here parses it.
     */
    private String lv2Values;                   //问题项值
    private String imgLocal;                    //图片本地路径
    private String imgRemote;                   //远程图片路径
    /**
     * Same primitive status as in OfflineCarImg, so an unset item reads 0 and cannot be told apart
     * from a status that really is 0.
     */
    private int    imgStatus;                   //图片上传状态
    private String accidentDesc;                //事故描述

    /**
     * Ten String parameters in a row, from orderId to imgRemote, are followed by the int status
     * and then accidentDesc. Swapping any two of the Strings compiles without warning, so callers
     * must keep exactly this order.
     */
    public OfflineCheckItem(Long id, String orderId, String commonId, String lv1Id, String lv1Name, String lv2Id, String lv2Name, String type,
        String lv2Values, String imgLocal, String imgRemote, int imgStatus, String accidentDesc) {
        this.id = id;
        this.orderId = orderId;
        this.commonId = commonId;
        this.lv1Id = lv1Id;
        this.lv1Name = lv1Name;
        this.lv2Id = lv2Id;
        this.lv2Name = lv2Name;
        this.type = type;
        this.lv2Values = lv2Values;
        this.imgLocal = imgLocal;
        this.imgRemote = imgRemote;
        this.imgStatus = imgStatus;
        this.accidentDesc = accidentDesc;
    }

    /**
     * Leaves all twelve reference fields null and imgStatus 0. Code reading an item built this way
     * must allow for null in every String.
     */
    public OfflineCheckItem() {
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

    public String getLv1Id() {
        return lv1Id;
    }

    public void setLv1Id(String lv1Id) {
        this.lv1Id = lv1Id;
    }

    public String getLv1Name() {
        return lv1Name;
    }

    public void setLv1Name(String lv1Name) {
        this.lv1Name = lv1Name;
    }

    public String getLv2Id() {
        return lv2Id;
    }

    public void setLv2Id(String lv2Id) {
        this.lv2Id = lv2Id;
    }

    public String getLv2Name() {
        return lv2Name;
    }

    public void setLv2Name(String lv2Name) {
        this.lv2Name = lv2Name;
    }

    public String getLv2Values() {
        return lv2Values;
    }

    public void setLv2Values(String lv2Values) {
        this.lv2Values = lv2Values;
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

    public String getAccidentDesc() {
        return accidentDesc;
    }

    public void setAccidentDesc(String accidentDesc) {
        this.accidentDesc = accidentDesc;
    }

    /**
     * Accessors for type sit last rather than in field order, but they read and write the same
     * field that the constructor's eighth argument sets.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

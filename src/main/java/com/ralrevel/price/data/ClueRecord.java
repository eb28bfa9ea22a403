/*
 * Holds one entry of a clue record list: a clue id, a plate number, a validity flag, a time string
 * and a message. Fields are private with plain accessors; the boolean getter is named isIs_valid
 * because the is prefix is added to the field name is_valid.
 */
package com.ralrevel.price.data;

public class ClueRecord  {
    private String clue_id;   // 线索id
    private String car_number;  // 车牌号码
    private boolean is_valid;  //  信息是否有效
    private String time;    //  时间
    private String msg;     //  文案

    public String getClue_id() {
        return clue_id;
    }

    public void setClue_id(String clue_id) {
        this.clue_id = clue_id;
    }

    public String getCar_number() {
        return car_number;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public boolean isIs_valid() {
        return is_valid;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * Holds clue-related text and values read from JSON by Gson through the @SerializedName keys:
 * intro and click messages, a car count as a name/value pair, coin and reward strings, an
 * introduce_url, a service number and a list of success entries. The class has no logic of its
 * own, and the nested bean and list are stored and returned by reference through the accessors.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Clue {
    @SerializedName("introduce_msg")
    private String introduceMsg;
    @SerializedName("click_msg")
    private String clickMsg;
    /**
     * A nested object rather than a number: name and value are both strings, so any numeric use of
     * the count needs parsing.
     */
    @SerializedName("car_num")
    private CarNumBean carNum;
    /**
     * Coin and reward amounts are strings; arithmetic on them needs parsing first, and a null
     * means the key was absent.
     */
    @SerializedName("car_coin")
    private String carCoin;
    @SerializedName("car_reward")
    private String carReward;
    //介绍页地址
    @SerializedName("introduce_url")
    private String introduceUrl;
    @SerializedName("service_num")
    private String serviceNum;
    /**
     * Null when the JSON has no success_list key, not an empty list, so iterate only after a null
     * check.
     */
    @SerializedName("success_list")
    private List<SuccessListBean> successList;

    public String getIntroduceMsg() {
        return introduceMsg;
    }

    public void setIntroduceMsg(String introduceMsg) {
        this.introduceMsg = introduceMsg;
    }

    public String getClickMsg() {
        return clickMsg;
    }

    public void setClickMsg(String clickMsg) {
        this.clickMsg = clickMsg;
    }

    public CarNumBean getCarNum() {
        return carNum;
    }

    public void setCarNum(CarNumBean carNum) {
        this.carNum = carNum;
    }

    public String getCarCoin() {
        return carCoin;
    }

    public void setCarCoin(String carCoin) {
        this.carCoin = carCoin;
    }

    public String getCarReward() {
        return carReward;
    }

    public void setCarReward(String carReward) {
        this.carReward = carReward;
    }

    public String getIntroduceUrl() {
        return introduceUrl;
    }

    public void setIntroduceUrl(String introduceUrl) {
        this.introduceUrl = introduceUrl;
    }

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }

    public List<SuccessListBean> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<SuccessListBean> successList) {
        this.successList = successList;
    }

    /**
     * One success entry; reward_cash and reward_unit arrive as separate strings, so the amount
     * carries no unit of its own.
     */
    public static class SuccessListBean {
        @SerializedName("reward_cash")
        private String rewardCash;
        @SerializedName("reward_key")
        private String rewardKey;
        @SerializedName("reward_unit")
        private String rewardUnit;
        @SerializedName("success_msg")
        private String successMsg;
        @SerializedName("tel")
        private String tel;

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getSuccessMsg() {
            return successMsg;
        }

        public void setSuccessMsg(String successMsg) {
            this.successMsg = successMsg;
        }

        public String getRewardKey() {
            return rewardKey;
        }

        public void setRewardKey(String rewardKey) {
            this.rewardKey = rewardKey;
        }

        public String getRewardCash() {
            return rewardCash;
        }

        public void setRewardCash(String rewardCash) {
            this.rewardCash = rewardCash;
        }

        public String getRewardUnit() {
            return rewardUnit;
        }

        public void setRewardUnit(String rewardUnit) {
            this.rewardUnit = rewardUnit;
        }
    }

    /**
     * A name/value pair for the car_num key; both parts are strings and either stays null if its
     * key is missing.
     */
    public static class CarNumBean {
        @SerializedName("name")
        private String name;
        @SerializedName("value")
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

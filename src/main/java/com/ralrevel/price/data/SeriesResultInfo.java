package com.ralrevel.price.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 新车车系的车型：按年款分组的车型（model_group，键为年款）与三种筛选项。
 * modelBeen 由 DataUtil.convertCarModelsToJava 从 model_group 转出。
 */
public class SeriesResultInfo {
    @SerializedName("model_group")
    private JsonObject modelGroup;
    @SerializedName("year_filter")
    private List<Integer> yearFilterList;
    @SerializedName("liter_filter")
    private List<String> literFilterList;
    @SerializedName("gear_type_filter")
    private List<Integer> gearTypeFilterList;
    private transient Map<String, List<ModelBean>> modelBeen;

    public JsonObject getModelGroup() {
        return modelGroup;
    }

    public List<Integer> getYearFilterList() {
        return yearFilterList;
    }

    public List<String> getLiterFilterList() {
        return literFilterList;
    }

    public List<Integer> getGearTypeFilterList() {
        return gearTypeFilterList;
    }

    public Map<String, List<ModelBean>> getModelBeen() {
        return modelBeen;
    }

    public void setModelBeen(Map<String, List<ModelBean>> modelBeen) {
        this.modelBeen = modelBeen;
    }

    /** 一个新车车型：指导价、4S 店报价（万元）与亮点配置 */
    public static class ModelBean {
        private int model_id;
        private String model_name;
        private String price;
        private String price_4s;
        private int year;
        private String liter;
        private int gear_type;
        private List<String> highlight_config;

        public int getModel_id() {
            return model_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getPrice() {
            return price;
        }

        public String getPrice_4s() {
            return price_4s;
        }

        public int getYear() {
            return year;
        }

        public String getLiter() {
            return liter;
        }

        public int getGear_type() {
            return gear_type;
        }

        public List<String> getHighlight_config() {
            return highlight_config;
        }
    }
}

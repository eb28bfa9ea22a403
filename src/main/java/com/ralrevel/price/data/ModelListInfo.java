package com.ralrevel.price.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车系下的车型列表与“变速箱 -> 排量”筛选项
 */
public class ModelListInfo {
    private Map<String, List<Liter>> gearMap = new HashMap<>();
    private List<ModelInfo> modelInfos = new ArrayList<>();

    public Map<String, List<Liter>> getGearMap() {
        return gearMap;
    }

    public void setGearMap(Map<String, List<Liter>> gearMap) {
        this.gearMap = gearMap;
    }

    public List<ModelInfo> getModelInfos() {
        return modelInfos;
    }

    public void setModelInfos(List<ModelInfo> modelInfos) {
        this.modelInfos = modelInfos;
    }

    /** 排量筛选项：显示名与取值；名与值都相同即相等 */
    public static class Liter {
        private final String name;
        private final String value;

        public Liter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Liter)) {
                return false;
            }
            Liter l = (Liter) o;
            return java.util.Objects.equals(name, l.name) && java.util.Objects.equals(value, l.value);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(name, value);
        }
    }
}

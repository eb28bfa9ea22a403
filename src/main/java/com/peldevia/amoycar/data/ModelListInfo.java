/*
 * Bundles a map from gear type to lists of LiterInfo.Liter with a list of ModelInfo. Both start as
 * empty collections rather than null, but the setters replace the reference with whatever is
 * passed, null included. The getters return the held collections themselves, so a caller that adds
 * to them changes this object.
 */
package com.peldevia.amoycar.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelListInfo {
    /**
     * key是变速器  value 是排量的list
     */
    private Map<String,  List<LiterInfo.Liter>> gearMap = new HashMap<>();
    private List<ModelInfo> modelInfos =new ArrayList<>();

    public Map<String, List<LiterInfo.Liter>> getGearMap() {
        return gearMap;
    }

    public void setGearMap(Map<String, List<LiterInfo.Liter>> gearMap) {
        this.gearMap = gearMap;
    }

    public List<ModelInfo> getModelInfos() {
        return modelInfos;
    }

    public void setModelInfos(List<ModelInfo> modelInfos) {
        this.modelInfos = modelInfos;
    }
}

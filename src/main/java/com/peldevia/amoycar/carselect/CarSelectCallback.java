/*
 * Declares callbacks for car selection: a model given as a map of serializable values, a price
 * range string, and hooks around selection and closing.
 */
package com.peldevia.amoycar.carselect;

import java.io.Serializable;
import java.util.Map;

public interface CarSelectCallback {

    public void setModel(Map<String, Serializable> modelMap);

    public void setPriceRange(String priceRange);

    public void prepareCarSelect();

    public void afterCarSelect();
    
    public void closeModelSelector();
}

/*
 * Declares a view that holds a list of CarInfo items, hands it back, and redraws on request.
 */
package com.peldevia.amoycar.carselect;

import com.peldevia.amoycar.data.CarInfo;

import java.util.List;

public interface CarListView {

    public void setCarList(List<CarInfo> carList);
    
    public List<CarInfo> getCarList();

    public void refreshList();
}

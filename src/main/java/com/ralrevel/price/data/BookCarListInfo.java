/*
 * One page of BookCarInfo entries together with a next_page flag that tells whether a further page
 * exists.
 */
package com.ralrevel.price.data;

import java.util.List;

public class BookCarListInfo {

    private boolean next_page;
    /**
     * No initializer, so this is null until setCars is called.
     */
    private List<BookCarInfo> cars;

    public boolean isNext_page() {
        return next_page;
    }

    public void setNext_page(boolean next_page) {
        this.next_page = next_page;
    }

    public List<BookCarInfo> getCars() {
        return cars;
    }

    public void setCars(List<BookCarInfo> cars) {
        this.cars = cars;
    }

}

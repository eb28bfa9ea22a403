/*
 * Holds one batch of CarShowInfo entries and a next_page flag; the setter stores the list
 * reference as passed and the getter hands back that same reference.
 */
package com.ralrevel.price.data;

import java.util.List;

public class CarShowListInfo {
        private boolean next_page;
        private List<CarShowInfo> car_list;

        public boolean isNext_page() {
            return next_page;
        }

        public void setNext_page(boolean next_page) {
            this.next_page = next_page;
        }

        public List<CarShowInfo> getCar_list() {
            return car_list;
        }

        public void setCar_list(List<CarShowInfo> car_list) {
            this.car_list = car_list;
        }
    }

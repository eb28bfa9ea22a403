/*
 * Nests ContactInfo, which takes a car id, seller user id and seller phone in its constructor and
 * keeps them in private fields with no setters.
 */
package com.peldevia.amoycar.data;

public class UserEvent {
    public static class ContactInfo {
        private String car_id;
        private String seller_user_id;
        private String seller_user_tel;

        public ContactInfo(String car_id, String seller_user_id, String seller_user_tel) {
            this.car_id = car_id;
            this.seller_user_id = seller_user_id;
            this.seller_user_tel = seller_user_tel;
        }
    }
}

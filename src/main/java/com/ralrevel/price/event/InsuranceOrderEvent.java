/*
 * Holds five strings for an insurance order, set once by the constructor and exposed only through
 * getters, since there are no setters.
 */
package com.ralrevel.price.event;

public class InsuranceOrderEvent {

    private String vin;
    private String engine_no;
    private String car_no;
    private String id_card_numbers;
    private String register_pic;

    /**
     * All five parameters are String, so a swapped argument still compiles; callers must pass them
     * as vin, engine_no, car_no, id_card_numbers, register_pic.
     */
    public InsuranceOrderEvent(String vin, String engine_no, String car_no, String id_card_numbers, String register_pic) {
        this.vin = vin;
        this.engine_no = engine_no;
        this.car_no = car_no;
        this.id_card_numbers = id_card_numbers;
        this.register_pic = register_pic;
    }

    public String getId_card_numbers() {
        return id_card_numbers;
    }

    public String getVin() {
        return vin;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public String getCar_no() {
        return car_no;
    }

    public String getRegister_pic() {
        return register_pic;
    }
}

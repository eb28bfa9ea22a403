/*
 * Holds four public strings; the constructor takes vin first, then engine, plate_no and regPic.
 */
package com.ralrevel.price.event;

public class VinQueryEvent {
    public String engine;
    public String plate_no;
    public String vin;
    public String regPic;

    public VinQueryEvent(String vin, String engine, String plate_no, String regPic) {
        this.engine = engine;
        this.plate_no = plate_no;
        this.vin = vin;
        this.regPic = regPic;
    }
}

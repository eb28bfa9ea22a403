/*
 * Pairs an int img with a String text in public mutable fields, with no checks.
 */
package com.peldevia.amoycar.data;

public class ImgText {

    public int img;
    public String text;

    public ImgText() {
    }

    public ImgText(int img, String text) {
        this.img = img;
        this.text = text;
    }
}

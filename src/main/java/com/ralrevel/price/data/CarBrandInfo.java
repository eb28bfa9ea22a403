/*
 * Public-field record of a car brand's initial, id, name and a line flag. Equality and hash rest
 * on the initial alone, so two different brands that share an initial count as equal; a HashSet
 * keeps only one of them per initial.
 */
package com.ralrevel.price.data;

public class CarBrandInfo {

    public String initial;
    public String id;
    public String name;
    public boolean line;

    public CarBrandInfo(String initial, String id, String name, boolean line) {
        this.initial = initial;
        this.id = id;
        this.name = name;
        this.line = line;
    }

    @Override
    public boolean equals(Object obj) {
       CarBrandInfo info= (CarBrandInfo) obj;
        if(initial.equals(info.initial)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null initial hashes to 0.
        return initial == null ? 0 : initial.hashCode();
    }
}

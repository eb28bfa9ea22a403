/*
 * Package-private pair of public type and value strings, filled by the constructor.
 */
package com.ralrevel.price.data.selfsupport;

class TagInfo {
    public String type;
    public String value;

    public TagInfo(String type, String value) {
        this.type = type;
        this.value = value;
    }

}

/*
 * Holds three strings, main, attach and other, as a serializable value whose equals and hashCode
 * cover all three. attach and other may be null and then match only null. main is dereferenced
 * without a check, so it must be set before an instance is hashed or used as the receiver of
 * equals.
 */
package com.peldevia.amoycar.data;

import java.io.Serializable;

public class TwoInfo implements Serializable{
    private String main;
    private String attach;
    private String other;

    public TwoInfo() {
    }

    public TwoInfo(String main, String attach, String other) {
        this.main = main;
        this.attach = attach;
        this.other =other;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // TwoInfo.
        if (o == null || getClass() != o.getClass()) return false;

        TwoInfo twoInfo = (TwoInfo) o;

        if (!main.equals(twoInfo.main)) return false;
        if (attach != null ? !attach.equals(twoInfo.attach) : twoInfo.attach != null) return false;
        return other != null ? other.equals(twoInfo.other) : twoInfo.other == null;

    }

    @Override
    public int hashCode() {
        int result = main.hashCode();
        result = 31 * result + (attach != null ? attach.hashCode() : 0);
        // Example: main "a" with null attach and other gives 97, then 97*31 = 3007, then 3007*31 =
        // 93217.
        result = 31 * result + (other != null ? other.hashCode() : 0);
        return result;
    }
}

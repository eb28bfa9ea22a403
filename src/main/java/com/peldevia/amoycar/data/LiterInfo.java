package com.peldevia.amoycar.data;

import java.util.Objects;

/**
 * A displacement and the gearboxes it comes with: hand (manual) and self (automatic).
 */
public class LiterInfo {
    public Liter liter;
    public boolean hand;
    public boolean self;

    public LiterInfo(Liter liter, boolean hand, boolean self) {
        this.liter = liter;
        this.hand = hand;
        this.self = self;
    }

    /** Two entries are the same displacement when their liters are equal, whatever the gearboxes. */
    @Override
    public boolean equals(Object o) {
        return o instanceof LiterInfo && Objects.equals(liter, ((LiterInfo) o).liter);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(liter);
    }

    /** A displacement choice: name is shown, value is compared with a model's liter; "" means no filter. */
    public static class Liter {
        private String name;
        private String value;

        public Liter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() { return name; }

        public String getValue() { return value; }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Liter)) return false;
            Liter other = (Liter) o;
            return Objects.equals(name, other.name) && Objects.equals(value, other.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, value);
        }
    }
}

/*
 * Holds a flat set of public integer constants, each named after its own value, with no other
 * members or behaviour.
 */
package com.ralrevel.price.activity;

/**
 * Values are neither contiguous nor declared in numeric order, so a new constant must be checked
 * against the whole list for clashes, not just its neighbours.
 */
public class ActivityCodes {
    public static final int	CODE_0			 		= 0;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    /**
     * Declared ahead of 30 and 31; declaration order has no effect on the values.
     */
    public static final int CODE_32 = 32;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int	CODE_40				        = 40;
    public static final int	CODE_41				        = 41;
    public static final int CODE_51					    = 51;
    public static final int CODE_52					    = 52;

    public static final int CODE_53					    = 53;
    public static final int CODE_54					    = 54;
    public static final int CODE_55					    = 55;
    public static final int CODE_56					    = 56;
    public static final int CODE_57					    = 57;
    public static final int CODE_58					    = 58;
    public static final int CODE_59					    = 59;
    public static final int CODE_60					    = 60;
    public static final int CODE_61					    = 61;
    public static final int CODE_62					    = 62;
    public static final int CODE_63					    = 63;
    public static final int CODE_64					    = 64;
    public static final int CODE_65					    = 65;
    public static final int CODE_66					    = 66;
    public static final int CODE_67					    = 67;
    public static final int CODE_68					    = 68; 
    /**
     * 99 and 101 sit between 68 and 69 in the listing; only the assigned number matters.
     */
    public static final int CODE_99					    = 99; 
    public static final int CODE_101					= 101;
    public static final int CODE_69					    = 69;
    public static final int CODE_70					    = 70;
    public static final int CODE_71					    = 71;
    public static final int CODE_72					    = 72;
    /**
     * The 1000-range values stand apart from the two-digit codes above.
     */
    public static final int CODE_1000                   = 1000;
    /**
     * Shares the value 65 with CODE_65, so the two cannot both be case labels in one switch, and
     * an int comparison cannot tell them apart.
     */
    public static final int CODE_65_ALT                 = 65;
    public static final int CODE_1001                   = 1001;
    public static final int CODE_1002		    		= 1002;
}

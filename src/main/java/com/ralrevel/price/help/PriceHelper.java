package com.ralrevel.price.help;

/** The valuation report's price helper: MakePriceActivity holds a field of it and calls nothing on it. */
public class PriceHelper {
}

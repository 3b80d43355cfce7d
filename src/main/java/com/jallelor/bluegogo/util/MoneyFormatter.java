package com.jallelor.bluegogo.util;

import java.math.BigDecimal;

/**
 * Formats an amount in cents as yuan with two decimals, e.g. 1250 as "12.50".
 */
public class MoneyFormatter {

    public static String format(int cents) {
        return new BigDecimal(cents).divide(new BigDecimal("100")).setScale(2).toString();
    }
}

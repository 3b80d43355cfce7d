/*
 * Strips the first three characters of a code and parses the rest as decimal. It returns 0 inside
 * 1–499999 or 990000–999999 and 1 otherwise; for example, "XYZ012345" gives 12345, so 0.
 */
package com.jallelor.bluegogo.util;

public class NumberRangeValidator {

    public static int validateCode(String code){
        String validateNumber = code.substring(3);
        int codeNumber = Integer.parseInt(validateNumber, 10);
        if ((codeNumber >= 1 && codeNumber <= 499999) || (codeNumber >= 990000 && codeNumber <= 999999)) {
            return 0;
        }
        return 1;
    }
}

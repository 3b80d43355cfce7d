package com.jallelor.bluegogo.libcommon.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Input limits and checks for text fields: length and character filters, password rule, Chinese
 * characters and phone number grouping.
 */
public class TextUtil {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");

    /**
     * Adds to the field's filters a maximum length and, when asked, filters that drop white space
     * and anything but ASCII letters and digits.
     */
    public static void addInputFilter(EditText editText, int maxLength, final boolean noWhitespace,
                                      final boolean lettersAndDigitsOnly) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 2];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter.LengthFilter(maxLength);
        filters[old.length + 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((noWhitespace && Character.isWhitespace(c))
                            || (lettersAndDigitsOnly && !isAsciiLetterOrDigit(c))) {
                        dropped = true;
                    } else {
                        kept.append(c);
                    }
                }
                return dropped ? kept.toString() : null;
            }
        };
        editText.setFilters(filters);
    }

    public static boolean containsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /** 6 to 16 ASCII letters or digits. */
    public static boolean isValidPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    /** Groups a phone number's digits as "xxx xxxx xxxx". */
    public static String formatGroupedDigits(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }

    private static boolean isAsciiLetterOrDigit(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}

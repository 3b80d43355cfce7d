package com.jallelor.bluegogo.libcommon.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the server's rich-text markup, e.g.
 * {@code <xml><attr bold="1" color="#ff4b4b4b" font="1.26">text</attr> more</xml>}, into styled text.
 * Inside an attr, bold="1" makes the text bold, color sets its colour and font scales the given size
 * (in sp). Text outside any attr is kept as it is; the xml wrapper is dropped.
 */
public class StringUtils {

    private static final Pattern ATTR = Pattern.compile("<attr\\b([^>]*)>(.*?)</attr\\s*>", Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern XML_TAG = Pattern.compile("</?xml\\s*>");

    public static CharSequence format(String markup, int sizeSp) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (markup == null) {
            return builder;
        }
        Matcher matcher = ATTR.matcher(markup);
        int last = 0;
        while (matcher.find()) {
            builder.append(plainText(markup.substring(last, matcher.start())));
            int start = builder.length();
            builder.append(plainText(matcher.group(2)));
            int end = builder.length();
            Matcher param = PARAM.matcher(matcher.group(1));
            while (param.find()) {
                String name = param.group(1);
                String value = param.group(2).trim();
                try {
                    if ("bold".equals(name) && "1".equals(value)) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ("color".equals(name)) {
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor(value)), start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ("font".equals(name)) {
                        builder.setSpan(new AbsoluteSizeSpan(Math.round(sizeSp * Float.parseFloat(value)), true),
                                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (IllegalArgumentException e) {
                    // A malformed colour or size leaves the text without that style.
                }
            }
            last = matcher.end();
        }
        builder.append(plainText(markup.substring(last)));
        return builder;
    }

    private static String plainText(String text) {
        return XML_TAG.matcher(text).replaceAll("")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}

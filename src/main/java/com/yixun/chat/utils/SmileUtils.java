/*
 * Replaces emoticon codes in a text with inline images. Each code is searched for as literal text,
 * and every occurrence gets an ImageSpan over its characters in a spannable copy of the input. The
 * original string is left unchanged.
 */
package com.yixun.chat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.albeno.yixun.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文本里的表情代码换成表情图片
 */
public class SmileUtils {
    private static final String[] CODES = {"[):]", "[:D]", "[;)]"};
    /**
     * Must match CODES in length and order, because the same index i pairs a code with its
     * drawable.
     */
    private static final int[] ICONS = {R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3};

    public static Spannable getSmiledText(Context context, String text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        for (int i = 0; i < CODES.length; i++) {
            // Pattern.quote makes the brackets and punctuation match literally. For example, in
            // "hi [:D]" the match spans indices 3 to 7 and gets the ee_2 image.
            Matcher matcher = Pattern.compile(Pattern.quote(CODES[i])).matcher(text);
            while (matcher.find()) {
                spannable.setSpan(new ImageSpan(context, ICONS[i]), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}

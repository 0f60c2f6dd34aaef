/*
 * Static helpers that style a TextView's text with Android spans or compound drawables. Most
 * methods wrap the given string in a new SpannableString and attach one span over the half-open
 * range [start, end). SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
 * style. They then replace the view's whole text with setText, so styles from two helpers never
 * combine on one view. The setImage overloads append instead, so images pile up after existing
 * content. The bold and italic helpers all go through setPartTypeface.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.albeno.yixun.R;

/**
 * Android文本TextView实用类
 **/
public class TextViewUtil {

    /**
     * textview 设置缩进多个字(使用全角空格)
     * @param originalText  原始的文本
     * @param n  缩进字符个数
     */

    public static void setIndent(TextView tv_1,int n,String originalText) {
        // Builds n ideographic (full-width) spaces, U+3000, one per loop pass; an n of zero or
        // below leaves the prefix empty, so the text is set unchanged. Each such space is one CJK
        // character wide, so n = 2 indents by two characters.
        String indent = "";
        if (n > 0) {
            int it = n;
            while (it-- > 0) {
                indent += "\u3000";
            }
        }

        String part2 = originalText;

        // The indent becomes part of the text content, so reading the view's text back returns it
        // as well.
        tv_1.setText(indent+part2);
    }

    /**
     * Android TextView设置局部文字颜色
     * @param str 原始的文本字符串
     * @param start 所要修改文本颜色的开始字符位置(包含)
     * @param end 所要修改文本颜色的结束字符位置(不包含)
     * @param color 文字颜色
     */
    public static void setPartTextColor(TextView view, String str, int start, int end, int color){
        SpannableString styledText = new SpannableString(str);
        // start is inclusive and end exclusive, so for str "Hello" with start 1 and end 3 only
        // "el" is colored. A range outside 0..str.length(), or end below start, makes setSpan
        // throw IndexOutOfBoundsException.
        styledText.setSpan(new ForegroundColorSpan(color), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(styledText);
    }

    /**
     * Android TextView设置局部背景颜色
     * @param str 原始的文本字符串
     * @param start 所要修改文本背景颜色的开始字符位置(包含)
     * @param end 所要修改文本背景颜色的结束字符位置(不包含)
     * @param color 背景颜色
     */
    public static void setPartBackgroundColor(TextView view, String str, int start, int end, int color){
        SpannableString styledText = new SpannableString(str);
        // Same range rules as setPartTextColor; only the background behind the chosen characters
        // is painted.
        styledText.setSpan(new BackgroundColorSpan(color), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(styledText);
    }



    /**
     * Android TextView设置局部文字大小
     **/ public static void setPartTextSize(TextView view, String str, int start, int end, int size) {
        SpannableString styledText = new SpannableString(str);
        // The single-argument AbsoluteSizeSpan reads size in pixels, not sp or dp, so callers must
        // convert density-based sizes themselves.
        styledText.setSpan(new AbsoluteSizeSpan(size), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(styledText);
    }



    /**
     * Android TextView追加图片(图片替换整段文本显示)
     * @param context 上下文
     * @param tv 要添加图片文字的控件
     * @param text 文本内容
     * @param res 图片资源
     */
    public static void setImage(Context context, TextView tv, String text, int res) {
        // The image span covers every character of text, so those characters are drawn as the
        // image instead of glyphs and only reserve positions.
        ImageSpan imgSpan = new ImageSpan(context, res);
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(imgSpan, 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps what the view already shows, so repeated calls stack images after the
        // earlier content.
        tv.append(spanString);
    }

    /**
     * Android TextView追加图片
     * @param res 图片资源
     * @param size 图片大小
     */
    public static void setImage(Context context, TextView tv, String text, int res, int size) {
        SpannableString spanStr = new SpannableString(text);
        // An ImageSpan built from a Drawable draws it at the drawable's bounds, which start empty,
        // so setBounds below is needed for the image to show at all.
        Drawable drawable = context.getResources().getDrawable(res);
        //左、上边距为0,宽高均为size
        drawable.setBounds(0, 0, size, size);
        // ALIGN_BASELINE rests the image's bottom on the text baseline rather than on the line's
        // descent.
        ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
        spanStr.setSpan(span, 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spanStr);
    }

    /**
     * Android TextView追加图片
     * @param res 图片资源
     * @param width 图片的宽度
     * @param height 图片的高度
     */
    public static void setImage(Context context, TextView tv, String text, int res, int width, int height) {
        SpannableString spanStr = new SpannableString(text);
        Drawable drawable = context.getResources().getDrawable(res);
        //左、上边距为0,宽为width,高为height
        drawable.setBounds(0, 0, width, height);
        // Same as the square overload except the sides may differ, e.g. 40 by 20 px gives a wide,
        // short icon.
        ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
        spanStr.setSpan(span, 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spanStr);
    }



    /**
     * Android TextView设置局部文字特效(粗 斜 粗斜体)
     * @param str 原始的文本字符串
     * @param start 所要修改文本的开始字符位置(包含)
     * @param end 所要修改文本的结束字符位置(不包含)
     * @param value <p>
     *              Typeface.NORMAL:默认态
     *              Typeface.BOLD:粗体
     *              Typeface.ITALIC:斜体
     *              Typeface.BOLD_ITALIC:粗斜体
     *              </p>
     */
    public static void setPartTypeface(Context context, TextView view, String str, int start, int end, int value) {
        SpannableString styledText = new SpannableString(str);
        // value is a Typeface style constant; StyleSpan ORs it with the style the paint already
        // has, so BOLD over italic text comes out bold italic.
        styledText.setSpan(new StyleSpan(value), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         view.setText(styledText);
    }

    /**
     * Android TextView设置局部文字 字体为粗体
     **/
    public static void setPartBold(Context context, TextView view, String str, int start, int end) {
        // context is passed through but setPartTypeface never reads it.
        setPartTypeface(context, view, str, start, end, Typeface.BOLD);
    }

    /**
     * Android TextView设置局部文字 字体为斜体
     **/
    public static void setPartItalic(Context context, TextView view, String str, int start, int end) {
        setPartTypeface(context, view, str, start, end, Typeface.ITALIC);
    }

    /**
     * Android TextView设置局部文字 粗斜体
     **/
    public static void setPartBoldAndItalic(Context context, TextView view, String str, int start, int end) {
        setPartTypeface(context, view, str, start, end, Typeface.BOLD_ITALIC);
    }

    /**
     * Android 中TextView实现删除线的方法
     **/
    public static void setPartStrikethrough(Context context, TextView view, String str, int start, int end) {
        SpannableString spanText = new SpannableString(str);
        // Same range rules as the color helpers; context is not used.
        spanText.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanText);
    }

    /**
     * TextView 设置部分下划线
     **/
    public static void setPartUnderLine(Context context, TextView view, String str, int start, int end) {
        SpannableString spanText = new SpannableString(str);
        spanText.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanText);
    }

    /**
     * Shows a gender icon at the left of textView: "1" picks the male drawable and "0" the female
     * one. A null or any other string returns early and leaves the view's compound drawables
     * untouched.
     */
    public static void setSexDrawable(Context ctx, String sex, TextView textView) {
        Drawable sexDrawable = null;
        if (sex == null) return;
        switch (sex) {
            case "1":
                sexDrawable = ContextCompat.getDrawable(ctx, R.drawable.chat_sex_male);
                break;
            case "0":
                sexDrawable = ContextCompat.getDrawable(ctx, R.drawable.chat_sex_female);
                break;
        }
        if (sexDrawable == null) return;
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing without
        // bounds, so they are set to the drawable's minimum size; the other three sides are
        // cleared to null.
        sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
        textView.setCompoundDrawables(sexDrawable, null, null, null);
    }
}

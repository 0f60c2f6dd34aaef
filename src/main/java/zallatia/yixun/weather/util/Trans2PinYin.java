/*
 * Converts a string of Chinese characters to toneless, lower-case pinyin one char at a time with
 * pinyin4j. A null input returns null. Any char without a reading, or any char whose lookup
 * throws, is copied through unchanged.
 */
package zallatia.yixun.weather.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Trans2PinYin {

    /**
     * Lower-case pinyin without tones or separators, e.g. 北京 gives "beijing". A polyphone takes
     * its first reading; characters that are not Chinese are kept as they are.
     */
    public static String trans2PinYin(String chinese) {
        if (chinese == null) return null;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 gives "nv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder builder = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            // The variable stays null if the format combination is rejected, which sends this char
            // to the copy-through branch.
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // Only the first reading is used, and readings are joined with no separator, so 北京
                // gives "bei" + "jing".
                builder.append(pinyins[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}

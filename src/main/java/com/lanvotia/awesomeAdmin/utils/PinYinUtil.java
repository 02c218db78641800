/*
 * Converts Chinese text to pinyin with pinyin4j, and tests whether a string contains any Chinese
 * character.
 */
package com.lanvotia.awesomeAdmin.utils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {
    /**
     * Covers the basic CJK ideograph range U+4E00 to U+9FA5; characters in the extension blocks do
     * not count.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    public static boolean isContainChinese(String str) {
        // Null gives false; a single matching character anywhere is enough.
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * Each Chinese character becomes its lower-case pinyin without tone; other characters stay.
     */
    public static String getStringPinYin(String str) throws BadHanyuPinyinOutputFormatCombination {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // Works one char at a time, so an empty string gives "".
        for (char c : str.toCharArray()) {
            // Returns null for characters that are not Chinese; a character with several readings
            // gives several entries.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Only the first listed reading is kept, whatever the context, and other characters
            // pass through unchanged: "中A" gives "zhongA".
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}

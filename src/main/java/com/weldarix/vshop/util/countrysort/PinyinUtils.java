package com.weldarix.vshop.util.countrysort;

import java.nio.charset.Charset;

/**
 * Stands in for a full pinyin table: ASCII stays as it is, and a GB2312 level-1 Chinese character
 * becomes the lowercase initial letter of its pinyin (level 1 is ordered by pinyin, so ranges
 * give the letter). Other characters stay as they are.
 */
public class PinyinUtils {
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
            0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

    public static String getPingYin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c < 0x80 ? c : initial(c));
        }
        return sb.toString();
    }

    private static char initial(char c) {
        byte[] b = String.valueOf(c).getBytes(GB2312);
        if (b.length == 2) {
            int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
            for (int i = 0; i < LETTERS.length(); i++) {
                if (code >= STARTS[i] && code < STARTS[i + 1]) {
                    return LETTERS.charAt(i);
                }
            }
        }
        return c;
    }
}

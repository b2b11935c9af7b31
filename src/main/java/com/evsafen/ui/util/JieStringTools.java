/*
 * String helpers: emptiness and script checks, cutting text between markers, stripping whitespace
 * or patterns, trimming to a byte length, and turning HTML or backslash-u escapes into plain text.
 * The substring helpers find markers with indexOf, so they expect the markers to be present. A
 * missing marker gives -1 and usually a StringIndexOutOfBoundsException.
 */
package com.evsafen.ui.util;

import android.os.Build;
import android.text.Html;

public class JieStringTools {

    /**
     * Only null and "" count as empty; a whitespace-only string such as " " does not.
     */
    public static boolean isEmpty(String value) {
        if (value == null || value.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires at least one character, all of them ASCII letters. "" gives false and null throws.
     */
    public static boolean isEnglish(String value) {
        return value.matches("[a-zA-Z]+");
    }

    /**
     * Requires at least one character, each in the range U+4E00 to U+9FA5.
     */
    public static boolean isChinese(String value) {
        return value.matches("[\\u4E00-\\u9FA5]+");
    }

    /**
     * Keeps from and everything up to the first following to, without to. ("x[a]y", "[", "]")
     * gives "[a".
     */
    public static String substringFromTo(String target, String from, String to) {
        target = target.substring(target.indexOf(from));
        target = target.substring(0, target.indexOf(to));
        return target;
    }

    public static String substringAfterFromTo(String target, String from, String to) {
        target = target.substring(target.indexOf(from) + from.length());
        target = target.substring(0, target.indexOf(to));
        return target;
    }

    public static String substringAfterFromIncludeTo(String target, String from, String to) {
        target = target.substring(target.indexOf(from) + from.length());
        target = target.substring(0, target.indexOf(to) + to.length());
        return target;
    }

    public static String substringFromIncludeTo(String target, String from, String to) {
        target = target.substring(target.indexOf(from));
        target = target.substring(0, target.indexOf(to) + to.length());
        return target;
    }

    /**
     * If from is absent, indexOf gives -1, so the cut starts at from.length() - 1 and nothing is
     * thrown.
     */
    public static String substringAfterFrom(String target, String from) {
        return target.substring(target.indexOf(from) + from.length());
    }

    public static String substringFrom(String target, String from) {
        return target.substring(target.indexOf(from));
    }

    public static String substringTo(String target, String to) {
        return target.substring(0, target.indexOf(to));
    }

    public static String substringToLast(String target, String to) {
        return target.substring(0, target.lastIndexOf(to));
    }

    public static String substringIncludeTo(String target, String to) {
        return target.substring(0, target.indexOf(to) + to.length());
    }

    /**
     * Cuts at each delimiter in turn, so the result ends before the earliest one found. "a,b;c"
     * with {";", ","} gives "a,b" and then "a".
     */
    public static String substringTo(String target, String[] to) {
        for (String t : to) {
            if (target.contains(t)) {
                target = substringTo(target, t);
            }
        }
        return target;
    }

    /**
     * Each entry is a regular expression, so "." would remove every character.
     */
    public static String removeStrings(String str, String[] strs) {
        for (String s : strs) {
            str = str.replaceAll(s, "");
        }
        return str;
    }

    public static String removeAllNextLine(String str) {
        return str.replaceAll("\n|\r", "");
    }

    public static String removeAllSpaces(String str) {
        // Removes tabs and spaces only; line breaks stay.
        return str.replaceAll("\t| ", "");
    }

    public static String removeAllNextLineAndSpaces(String str) {
        return str.replaceAll("\n|\r|\t| ", "");
    }

    /**
     * Keeps the first length bytes in the platform's default encoding. length must not exceed that
     * byte count, or arraycopy throws. A character cut in half decodes to U+FFFD, which is then
     * removed.
     */
    public static String substringToByByte(String str, int length) {
        byte[] newArray = new byte[length];
        System.arraycopy(str.getBytes(), 0, newArray, 0, length);
        String result = new String(newArray);
        return result.replaceAll("\uFFFD", "");
    }

    public static String fromHtml(String html) {
        String result = "";
        // FROM_HTML_MODE_LEGACY exists from API 24 on; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            result = Html.fromHtml(html).toString();
        }
        result = result.replace("\\u003c", "<");
        result = result.replace("\\u003e", ">");
        result = result.replace("\\u0026", "&");
        return result;
    }

    // Replaces each \\uXXXX escape with its character; malformed escapes are kept as text
    public static final String decodeUnicode(final String dataStr) {
        int start = dataStr.indexOf("\\u");
        if (start < 0) {
            return dataStr;
        }
        final StringBuilder buffer = new StringBuilder();
        buffer.append(dataStr, 0, start);
        while (true) {
            // An escape takes six characters: a backslash, a u and four hex digits.
            int end = start + 6;
            if (end > dataStr.length()) {
                buffer.append(dataStr.subSequence(start, dataStr.length()));
                break;
            }
            int hexStart = start + 2;
            try {
                buffer.append((char) Integer.parseInt(dataStr.substring(hexStart, end), 16));
            } catch (Exception e) {
                buffer.append(dataStr.subSequence(start, hexStart));
                end = hexStart;
            }
            start = dataStr.indexOf("\\u", end);
            if (start < 0) {
                buffer.append(dataStr.subSequence(end, dataStr.length()));
                break;
            }
            buffer.append(dataStr.subSequence(end, start));
        }
        return buffer.toString();
    }

    public static String breakLine(String str, int strLengthUseBreak) { // max 2 lines
        // Splits once at the midpoint when the length reaches the limit. "abcdefg" with a limit of
        // 5 becomes "abc" and "defg" on two lines.
        if (str.length() >= strLengthUseBreak) {
            str = str.substring(0, str.length() / 2) + "\n" + str.substring(str.length() / 2);
        }
        return str;
    }

}

package com.qualefen.tap.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {

    /**
     * joins parts with sep, e.g. join("&", {"a=1","b=2"}) gives "a=1&b=2".
     */
    public static String join(String sep, String[] parts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * returns the groups 1..n of the first match of regex in input, or an empty array when
     * nothing matches.
     */
    public static String[] getMatches(String input, String regex) {
        Matcher m = Pattern.compile(regex).matcher(input);
        if (!m.find()) {
            return new String[0];
        }
        String[] ret = new String[m.groupCount()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = m.group(i + 1);
        }
        return ret;
    }
}

package com.drataro.commonsdk.common;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites JSON values written in scientific notation (1.0E7, "2.5e-3") as plain decimals
 * (10000000, "0.0025"), so the text parses and the exact value is kept.
 */
public class JsonScientificFixer {

    // A value (bare or quoted) right after ':' ',' or '[' and before ',' '}' or ']'.
    private static final Pattern SCIENTIFIC_VALUE = Pattern.compile(
            "([:,\\[]\\s*)(\"?)(-?\\d+(?:\\.\\d+)?[eE][+-]?\\d+)\\2(?=\\s*[,}\\]])");

    public static String fixScientificNotation(String json) {
        if (json == null) {
            return null;
        }
        // The lookahead leaves the following ',' unconsumed, so the next value can match it as its
        // leading separator.
        Matcher m = SCIENTIFIC_VALUE.matcher(json);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // BigDecimal keeps the exact digits: "1.0E7" becomes 10000000 and "2.5e-3" becomes
            // 0.0025.
            String plain = new BigDecimal(m.group(3)).toPlainString();
            // quoteReplacement stops '$' or '\' from being read as group references. group 2
            // restores the quote only when the value had one.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + plain + m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}

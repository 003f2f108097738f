/*
 * String helpers shared by the request builders and the XML parser: a blank check, and an escaper
 * for text placed inside XML elements.
 */
package com.melbenex.rsa.pushcampaign.utils;

public class Utils {
    public static boolean IsNotNullOrEmpty(String input) {
        // Because the input is trimmed, whitespace-only strings such as "  " count as empty, which
        // is how the parser ignores indentation between tags.
        return input != null && !"".equals(input.trim());
    }

    // Escapes XML special characters; null is passed through unchanged.
    public static String escapeXml(String input) {
        if (input == null) {
            return null;
        }
        // The capacity is only a starting size, since each escaped character adds extra text; for
        // example, "a<b" grows to "a&lt;b".
        StringBuilder builder = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                // Every ampersand is escaped, including one that starts an existing entity, so
                // "&lt;" becomes "&amp;lt;".
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&apos;");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }
}

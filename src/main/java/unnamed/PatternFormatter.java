/*
 * Fills a pattern string by replacing backslash tokens with values from a PatternData, editing one
 * StringBuffer in a fixed order: separator, date parts, number, century, length, text, ordinal,
 * span, page, and finally \Z. Each token is replaced at one occurrence only. A token whose value
 * is null stays in the text, except \B, \k and \Z, which are removed. Numeric tokens may carry a
 * digit count between the backslash and the letter; findTokenWithin finds it, and formatNumber or
 * padLeft applies it as zero padding.
 */
package unnamed;

/**
 * Formater obiektu-wzorca według zdefiniowanych tokenów.
 */
public class PatternFormatter {

    /**Formatowanie obiektu-wzorca {@code pattern}. w oparciu o informacje zgromadzone w obiekcie {@code patternData}.*/
    public static String format(String pattern, PatternData patternData) {
        return applyPattern(pattern, patternData);
    }

    /**Utworzenie obiektu dla dostarczania parametrów formatowania obiektu-wzorca @see{@code format(String pattern, PatternData patternData)}.*/
    public static PatternData newPatternData() {
        return new DefaultPatternData();
    }

    private static String applyPattern(String pattern, PatternData patternData) {

        // Because \B is replaced first, a separator that contains another token such as \N is
        // itself substituted by the later steps.
        StringBuffer s = new StringBuffer(pattern);
        int pos = s.indexOf("\\B");
        if (pos > -1) {
            if (patternData.getSeparator() != null) {
                s.replace(pos, pos + "\\B".length(), patternData.getSeparator());
            } else {
                s.replace(pos, pos + "\\B".length(), "");
            }
        }
        pos = s.indexOf("\\R");
        if (pos > -1 && patternData.getDate() != null) {
            s.replace(pos, pos + "\\R".length(), patternData.getDate().format("yyyy"));
        }
        pos = s.indexOf("\\r");
        if (pos > -1 && patternData.getDate() != null) {
            s.replace(pos, pos + "\\r".length(), patternData.getDate().format("yy"));
        }
        pos = s.indexOf("\\M");
        if (pos > -1 && patternData.getDate() != null) {
            s.replace(pos, pos + "\\M".length(), patternData.getDate().format("MM"));
        }
        pos = s.indexOf("\\D");
        if (pos > -1 && patternData.getDate() != null) {
            s.replace(pos, pos + "\\D".length(), patternData.getDate().format("dd"));
        }
        // N, C, L and S match either letter case, so \n works like \N. With number 42, \5N becomes
        // 00042.
        int[] match = findToken(s, "N", true);
        if (match[0] > -1 && patternData.getNumber() != null) {
            s.replace(match[0], match[0] + match[1], formatNumber(match[2], patternData.getNumber().intValue()));
        }
        match = findToken(s, "C", true);
        // Without a century value \C takes the number instead, padded to its own digit count.
        if (match[0] > -1) {
            if (patternData.getCentury() != null) {
                s.replace(match[0], match[0] + match[1], formatNumber(match[2], patternData.getCentury().intValue()));
            } else {
                // brak wartości dla 'C' - wstawiany jest numer ('N')
                if (patternData.getNumber() != null) {
                    s.replace(match[0], match[0] + match[1], formatNumber(match[2], patternData.getNumber().intValue()));
                }
            }
        }
        match = findToken(s, "L", true);
        if (match[0] > -1 && patternData.getLength() != null) {
            s.replace(match[0], match[0] + match[1], formatNumber(match[2], patternData.getLength().intValue()));
        }
        boolean textTokenFound = false;
        boolean ordinalTokenFound = false;
        // Text accepts up to 20 padding digits, the length of the zero run in padLeft, and matches
        // only an upper-case K.
        match = findTokenWithin(s, "K", false, 20);
        if (match[0] > -1) {
            textTokenFound = true;
            if (patternData.getText() != null) {                
                s.replace(match[0], match[0] + match[1], padLeft(match[2], patternData.getText()));
            }
        }
        match = findToken(s, "k", false);
        if (match[0] > -1) {
            ordinalTokenFound = true;
            if (patternData.getOrdinal() != null) {
                s.replace(match[0], match[0] + match[1], formatNumber(match[2], patternData.getOrdinal().intValue()));
            } else {
                s.replace(match[0], match[0] + match[1], "");
            }
        }
        if (!textTokenFound && !ordinalTokenFound) {
            match = findToken(s, "k", true);
            if (match[0] > -1 && patternData.getOrdinal() != null) {
                s.replace(match[0], match[0] + match[1], formatNumber(match[2], patternData.getOrdinal().intValue()));
            }
        }
        match = findToken(s, "S", true);
        if (match[0] > -1 && patternData.getSpan() != null) {
            s.replace(match[0], match[0] + match[1], formatNumber(match[2], patternData.getSpan().intValue()));
        }
        match = findToken(s, "P", false);
        if (match[0] > -1 && patternData.getPage() != null) {
            s.replace(match[0], match[0] + match[1], formatNumber(match[2], patternData.getPage().intValue()));
        }

        // A non-empty suffix replaces the whole result, discarding every earlier substitution;
        // otherwise only the token is removed.
        pos = s.indexOf("\\Z");
        if (pos > -1) {
            if (patternData.getSuffix() != null && !patternData.getSuffix().equals("")) {
                s.delete(0, s.length());
                s.append(patternData.getSuffix());
            } else {
                s.replace(pos, pos + "\\Z".length(), "");
            }
        }
        return s.toString();
    }

    private static int[] findToken(StringBuffer s, String token, boolean ignoreCase) {
        return findTokenWithin(s, token, ignoreCase, 9);
    }

    /**
     * Tries the bare token first, then digit counts 1 to maxDigitCount, and stops at the first
     * that occurs anywhere, so the lowest count wins over the leftmost position. The result holds
     * position, matched length and digit count. With no match it is -1, 0 and maxDigitCount + 1.
     * Example: in \3N the searches for \N, \1N and \2N fail and \3N gives {0, 3, 3}.
     */
    private static int[] findTokenWithin(StringBuffer s, String token, boolean ignoreCase, int maxDigitCount) {
        int[] match = new int[3];
        int pos = -1, n = 0, tokenLength = 0;
        StringBuffer buff = s;
        if (ignoreCase) {
            // The search runs on a lower-cased copy while callers edit the original buffer at the
            // returned position.
            buff = new StringBuffer(s.toString().toLowerCase());
        }
        for (n = 0; n <= maxDigitCount; n++) {
            String pstr = "\\";
            if (n > 0) {
                pstr = pstr + Integer.toString(n);
            }
            pstr = pstr + token;
            if (ignoreCase) {
                pos = buff.indexOf(pstr.toLowerCase());
            } else {
                pos = buff.indexOf(pstr);
            }
            if (pos != -1) {
                tokenLength = pstr.length();
                break;
            }
        }
        match[0] = pos;
        match[1] = tokenLength;
        match[2] = n;
        return match;
    }

    /**
     * A padWidth of 0 means no padding. A wider value is not cut, so 123456 with width 3 stays
     * 123456.
     */
    private static String formatNumber(int padWidth, int value) {
        String fmt = "%d";
        if (padWidth > 0) {
            fmt = "%0" + Integer.toString(padWidth) + "d";
        }
        return String.format(fmt, value);
    }

    /**
     * Example: length 5 and source AB give 000AB. A source at least as long as length, or length
     * 0, comes back unchanged.
     */
    private static String padLeft(int length, String source) {
        if (length <= source.length()) {
            return source;
        }
        String padded = "00000000000000000000" + source;
        return padded.substring(padded.length() - length, padded.length());
    }
}

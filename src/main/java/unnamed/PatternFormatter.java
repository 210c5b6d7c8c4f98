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

    /**
     * Each token is replaced once, first occurrence only; order matters because "\k" handling
     * depends on whether "\K" was found first.
     */
    private static String applyPattern(String pattern, PatternData patternData) {

        StringBuffer s = new StringBuffer(pattern);
        int pos = -1;

        pos = s.indexOf("\\B");
        if (pos > -1) {
            if (patternData.getSeparator() != null) {
                s.replace(pos, pos + "\\B".length(), patternData.getSeparator());
            } else {
                s.replace(pos, pos + "\\B".length(), "");
            }
        }
        pos = s.indexOf("\\R");
        // Date tokens are matched case-sensitively, so "\R" and "\r" stay distinct.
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
        // Numeric tokens match case-insensitively, so "\n" and "\3N" both qualify; the digit after
        // the backslash is the zero-pad width, e.g. "\3N" with 7 gives "007".
        int[] cond = findToken(s, "N", true);
        if (cond[0] > -1 && patternData.getNumber() != null) {
            s.replace(cond[0], cond[0] + cond[1], formatNumber(cond[2], patternData.getNumber().intValue()));
        }
        cond = findToken(s, "C", true);
        if (cond[0] > -1) {
            if (patternData.getCentury() != null) {
                s.replace(cond[0], cond[0] + cond[1], formatNumber(cond[2], patternData.getCentury().intValue()));
            } else {
                // brak wartości dla 'C' - wstawiany jest numer ('N')
                if (patternData.getNumber() != null) {
                    s.replace(cond[0], cond[0] + cond[1], formatNumber(cond[2], patternData.getNumber().intValue()));
                }
            }
        }
        cond = findToken(s, "L", true);
        if (cond[0] > -1 && patternData.getLength() != null) {
            s.replace(cond[0], cond[0] + cond[1], formatNumber(cond[2], patternData.getLength().intValue()));
        }
        boolean opt = false;
        boolean doubleOrdinal = false;
        // Allows pad widths up to 20, matching the twenty zeros padLeft can supply.
        cond = findTokenWithin(s, "K", false, 20);
        if (cond[0] > -1) {
            opt = true;
            if (patternData.getText() != null) {                
                s.replace(cond[0], cond[0] + cond[1], padLeft(cond[2], patternData.getText()));
            }
        }
        // Case-sensitive lookup of lower-case "\k"; finding it here stops the case-insensitive
        // pass below.
        cond = findToken(s, "k", false);
        if (cond[0] > -1) {
            doubleOrdinal = true;
            if (patternData.getOrdinal() != null) {
                s.replace(cond[0], cond[0] + cond[1], formatNumber(cond[2], patternData.getOrdinal().intValue()));
            } else {
                s.replace(cond[0], cond[0] + cond[1], "");
            }
        }
        // Without "\K" or "\k", "\K" variants may still match case-insensitively here.
        if (!opt && !doubleOrdinal) {
            cond = findToken(s, "k", true);
            if (cond[0] > -1 && patternData.getOrdinal() != null) {
                s.replace(cond[0], cond[0] + cond[1], formatNumber(cond[2], patternData.getOrdinal().intValue()));
            }
        }
        cond = findToken(s, "S", true);
        if (cond[0] > -1 && patternData.getSpan() != null) {
            s.replace(cond[0], cond[0] + cond[1], formatNumber(cond[2], patternData.getSpan().intValue()));
        }
        cond = findToken(s, "P", false);
        if (cond[0] > -1 && patternData.getPage() != null) {
            s.replace(cond[0], cond[0] + cond[1], formatNumber(cond[2], patternData.getPage().intValue()));
        }

        pos = s.indexOf("\\Z");
        if (pos > -1) {
            if (patternData.getSuffix() != null && !patternData.getSuffix().equals("")) {
                // A non-empty suffix discards everything built so far and becomes the whole
                // result.
                s.delete(0, s.length());
                s.append(patternData.getSuffix());
            } else {
                s.replace(pos, pos + "\\Z".length(), "");
            }
        }
        return s.toString();
    }

    private static int[] findToken(StringBuffer s, String token, boolean integer) {
        return findTokenWithin(s, token, integer, 9);
    }

    /**
     * Returns {position, token length, pad digits}; tries widths 0 upward and stops at the first
     * width found, so "\N" beats "\2N".
     */
    private static int[] findTokenWithin(StringBuffer s, String token, boolean integer, int maxDigitCount) {
        int[] cond = new int[3];
        int pos = -1, n = 0, p = 0;
        StringBuffer buff = s;
        if (integer) {
            // Lower-casing keeps positions unchanged, so indexes found here apply to the original
            // buffer.
            String s2 = s.toString().toLowerCase();
            buff = new StringBuffer(s2);
        }
        for (n = 0; n <= maxDigitCount; n++) {
            String pstr = "\\";
            if (n > 0) {
                pstr = pstr + Integer.toString(n);
            }
            pstr = pstr + token;
            if (integer) {
                pos = buff.indexOf(pstr.toLowerCase());
            } else {
                pos = buff.indexOf(pstr);
            }
            if (pos != -1) {
                p = pstr.length();
                break;
            }
        }
        // When nothing matches, position is -1 and the digit count ends at maxDigitCount+1.
        cond[0] = pos;
        cond[1] = p;
        cond[2] = n;
        return cond;
    }

    private static String formatNumber(int fmtOption, int value) {
        String fmt = "%d";
        if (fmtOption > 0) {
            fmt = "%0" + Integer.toString(fmtOption) + "d";
        }
        return String.format(fmt, value);
    }

    private static String padLeft(int length, String source) {
        if (length <= source.length()) {
            return source;
        }
        // Only twenty zeros are available; a longer width would throw on substring.
        String tmp = "00000000000000000000" + source;
        return tmp.substring(tmp.length() - length, tmp.length());
    }
}

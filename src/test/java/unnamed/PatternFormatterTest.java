/*
 * Checks that PatternFormatter replaces backslash tokens in a pattern with the date, number,
 * ordinal, separator and suffix from a PatternData.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PatternFormatterTest {

    @Test
    void formatReplacesDateNumberOrdinalSeparatorAndSuffixTokens() {
        PatternData data = PatternFormatter.newPatternData();
        data.setDate(DateFormats.create(2022, 12, 1));
        data.setNumber(7);
        data.setOrdinal(5);
        data.setSeparator("/");
        // The number 7 comes out zero-padded as 007 and the ordinal 5 as 05.
        assertEquals("2022/007-120122-05", PatternFormatter.format("\\R\\B\\3N-\\M\\D\\r-\\2k\\Z", data));
        data.setOrdinal(null);
        // With the ordinal cleared, the pattern yields only FV and the number 7.
        assertEquals("FV7", PatternFormatter.format("FV\\k\\n", data));
    }
}

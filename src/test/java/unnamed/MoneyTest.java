/*
 * Checks that Money arithmetic keeps exact values or rounds half up, that parsing is strict, and
 * that formatting uses a dot whatever the default locale.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class MoneyTest {

    @Test
    void arithmeticIsExactOrRoundedHalfUpToTheGivenScale() {
        // Spaces around the number are accepted when parsing.
        Money m = MoneyFormat.parse(" 12.3456 ");
        assertEquals("13.3456", m.add(MoneyFormat.ONE).toString());
        assertEquals("24.6912", m.multiply(MoneyFormat.valueOf(2)).toString());
        // 12.3456 / 3 is 4.1152 at the requested scale of 4.
        assertEquals("4.1152", m.divide(MoneyFormat.valueOf(3), 4).toString());
        // The earlier operations returned new values and left m unchanged.
        assertEquals("12.3456", m.toString());
        // toInt drops the fraction towards zero, so -7.5 gives -7.
        assertEquals(-7, MoneyFormat.parse("-7.5").toInt());
        assertEquals("42", MoneyFormat.parse("000042").toString());
        // A comma as the decimal separator is rejected.
        assertThrows(NumberFormatException.class, () -> MoneyFormat.parse("12,5"));
    }

    @Test
    void formatsWithADotWhateverTheLocale() {
        Locale old = Locale.getDefault();
        // The Polish locale writes decimals with a comma, so this shows that both formatters
        // ignore the default locale. The finally block restores the old locale for other tests.
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            Money m = MoneyFormat.parse("12.345");
            // 12.345 rounds half up to 12.35.
            assertEquals("12.35", m.format("0.00"));
            assertEquals("12.35", m.formatDecimals(2));
        } finally {
            Locale.setDefault(old);
        }
    }
}

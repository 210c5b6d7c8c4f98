package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class MoneyTest {

    @Test
    void arithmeticIsExactOrRoundedHalfUpToTheGivenScale() {
        Money m = MoneyFormat.parse(" 12.3456 ");
        assertEquals("13.3456", m.add(MoneyFormat.ONE).toString());
        assertEquals("24.6912", m.multiply(MoneyFormat.valueOf(2)).toString());
        assertEquals("4.1152", m.divide(MoneyFormat.valueOf(3), 4).toString());
        assertEquals("12.3456", m.toString());
        assertEquals(-7, MoneyFormat.parse("-7.5").toInt());
        MoneyPart[] qr = MoneyFormat.of(7).divideAndRemainder(MoneyFormat.of(3));
        assertEquals(2, qr[0].toInt());
        assertEquals(1, qr[1].toInt());
        assertEquals("42", MoneyFormat.parse("000042").toString());
        assertThrows(NumberFormatException.class, () -> MoneyFormat.parse("12,5"));
        assertThrows(NumberFormatException.class, () -> MoneyFormat.parse(""));
    }

    @Test
    void formatsWithADotWhateverTheLocale() {
        Locale old = Locale.getDefault();
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            Money m = MoneyFormat.parse("12.345");
            assertEquals("12.35", m.format("0.00"));
            assertEquals("12.3450", m.format("0.0000"));
            assertEquals("12.35", m.formatDecimals(2));
            assertEquals("12", m.formatDecimals(0));
        } finally {
            Locale.setDefault(old);
        }
    }
}

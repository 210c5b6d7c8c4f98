/*
 * Checks creating, shifting, formatting and parsing local date-times, and that impossible or
 * partial dates are rejected.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DateFormatsTest {

    @Test
    void createsAndFormatsLocalDateTimes() throws Exception {
        CalendarDate d = DateFormats.create(2022, 12, 1, 13, 5);
        assertEquals("2022-12-01 13:05:00", d.toString());
        assertEquals("01.12.2022 13:05 22", d.format("dd.MM.yyyy HH:mm yy"));
        assertEquals(4, d.getDayOfWeek());
        // addDays returns a new value, while subtractMinutes changes the date in place, as the
        // unchanged next value shows.
        CalendarDate next = d.addDays(31);
        assertEquals("2023-01-01 13:05:00", next.toString());
        d.subtractMinutes(90);
        assertEquals("2022-12-01 11:35:00", d.toString());
        assertEquals("2023-01-01 13:05:00", next.toString());
        // toStamp writes the date, an underscore, then the time down to milliseconds, with no
        // separators.
        assertEquals("20221201_130507250", DateFormats.parseTime("2022-12-01 13:05:07.250").toStamp());
        assertEquals("2022-12-01 13:05:00", DateFormats.parseTime("01.12.2022 13:05").toString());
        // A date alone parses to midnight.
        assertEquals("2022-12-01 00:00:00", DateFormats.parseTime("2022-12-01").toString());
    }

    @Test
    void invalidDatesAreRejected() {
        // Day 29 of month 2 is rejected in a year that is not a leap year.
        assertThrows(DateFormatException.class, () -> DateFormats.create(2022, 2, 29));
        assertThrows(ParseException2.class, () -> DateFormats.parseTime("2022-02-30"));
        // An hour without minutes does not parse.
        assertThrows(ParseException2.class, () -> DateFormats.parseTime("2022-12-01 13"));
        assertThrows(ParseException2.class, () -> DateFormats.parseTime(null));
    }
}

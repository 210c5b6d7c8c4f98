/*
 * Checks the map and id types rows are read into. Keys are matched without regard to case but keep
 * their first spelling, and merging returns a new map. The typed getters convert numbers,
 * booleans, text, ids and dates, and each one handles a missing key, a null value or unparsable
 * text in its own way. Id values compare equal across integer kinds, and the comparator orders
 * nulls first.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataMapTest {

    @Test
    void keysIgnoreCaseAndKeepTheFirstSpelling() throws Exception {
        DbRowTemplate row = new DbRowTemplate();
        row.put("ReceiptId", 1);
        // The second put replaces the value but not the key's spelling.
        row.put("RECEIPTID", 2);
        row.put("Note", null);
        assertEquals(List.of("ReceiptId", "Note"), List.copyOf(row.keys()));
        assertEquals(2, row.getInt("receiptid"));
        assertTrue(row.has("note"));
        // has reports a key with a null value; hasValue does not.
        assertFalse(row.hasValue("note"));
        assertFalse(row.has("other"));

        DbRowTemplate over = new DbRowTemplate();
        over.put("receiptID", 9);
        // Keys from the second map win, and the first map stays unchanged.
        DataMap merged = TagBuilder.merge(row, over);
        assertEquals(9, merged.getInt("ReceiptId"));
        assertEquals(2, row.getInt("ReceiptId"));
    }

    @Test
    void conversions() throws Exception {
        DbRowTemplate row = new DbRowTemplate();
        row.put("count", 5L);
        row.put("flag", Boolean.TRUE);
        row.put("text", " 12 ");
        row.put("zero", 0);
        row.put("tak", "TAK");
        // getString gives the plain digits 1000, not the exponent form.
        row.put("amount", new BigDecimal("1E+3"));
        row.put("bad", "abc");
        row.put("id", DbValue.of(7));
        row.put("nullId", null);
        row.put("when", "2024-01-02 03:04:05");

        assertEquals(5, row.getInt("COUNT"));
        // TRUE reads as 1, and the padded " 12 " is trimmed to 12.
        assertEquals(1, row.getInt("flag"));
        assertEquals(12, row.getInt("text"));
        assertEquals(7, row.getInt("id"));
        // A missing key gives 0 from getInt but null from getInteger.
        assertEquals(0, row.getInt("missing"));
        assertNull(row.getInteger("missing"));
        assertThrows(NumberFormatException.class, () -> row.getInt("bad"));

        // Numeric zero is false, "TAK" is true, other text is false, and a missing key gives null.
        assertFalse(row.getBoolean("zero"));
        assertTrue(row.getBoolean("tak"));
        assertFalse(row.getBoolean("bad"));
        assertNull(row.getBoolean("missing"));

        assertEquals("1000", row.getString("amount"));
        // A missing key gives empty text from getText, while a null value gives null from
        // getString.
        assertEquals("", row.getText("missing"));
        assertNull(row.getString("nullId"));

        assertEquals(new BigDecimal("12"), row.getDecimal("text"));
        assertThrows(ParseException2.class, () -> row.getDecimal("bad"));

        // The text "12" becomes a long id, and long 5 equals int 5.
        assertEquals(DbValue.of(12L), row.getId("text"));
        assertEquals(DbValue.of(5), row.getId("count"));
        // A null value gives a null id, but a missing key throws.
        assertTrue(row.getId("nullId").isNull());
        assertThrows(ParseException2.class, () -> row.getId("missing"));
        assertThrows(ParseException2.class, () -> row.getId("bad"));
        assertThrows(ParseException.class, () -> row.getValue("missing"));

        assertEquals("2024-01-02 03:04:05", row.getDateValue("when"));
        assertEquals(DateFormats.parseTime("2024-01-02 03:04:05").toDate(), row.getDate("when"));
        assertThrows(IllegalArgumentException.class, () -> row.getDate("bad"));
        assertThrows(ParseException2.class, () -> row.getDateTime("bad"));
    }

    @Test
    void idOrderAndEquality() {
        DbValue nul = DbValue.of(null);
        assertEquals(DbValue.of(5), DbValue.of(5L));
        // 5 and 5.0 hash alike, so either can serve as a map key for the same id.
        assertEquals(DbValue.of(5).hashCode(), DbValue.of(new BigDecimal("5.0")).hashCode());
        assertTrue(new EntityIdComparator().compare(nul, DbValue.of(-3)) < 0);
        assertTrue(new EntityIdComparator().compare(DbValue.of(10), DbValue.of(9L)) > 0);
        // A Java null sorts before a DbValue holding null, which sorts before any number.
        assertTrue(new EntityIdComparator().compare(null, nul) < 0);
    }
}

/*
 * Runs the receipt database, built from the shipped PostgreSQL schema, through the DataHandler
 * that the factories assemble from a config file. Helpers stamp test receipts relative to one
 * fixed NOW, so the expected times and the active-time window stay consistent. The tests cover
 * which receipt loadReceipt picks and how it marks it read, day-range listing, lookup by id with
 * items, and the connection probe.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The receipt database through the data handler as AppContext builds it. */
public class ReceiptDbTest {

    /** The time the test receipts are stamped back from, so that the expected times match them. */
    static final LocalDateTime NOW = LocalDateTime.now();

    /** A fresh database from the shipped schema and a data handler over it, looking back the given minutes. */
    public static DataHandler handler(String db, int activeMinutes) throws Exception {
        // SQL comment lines are removed before splitting on semicolons, so a semicolon inside a
        // comment cannot cut a statement in two.
        String schema = Files.readString(Path.of("src/main/sql/receipts-postgresql.sql")).replaceAll("(?m)^--.*$", "");
        // Blank pieces, such as the one after the last semicolon, are dropped.
        TestDb.recreate(db, Arrays.stream(schema.split(";")).filter(s -> !s.isBlank()).toArray(String[]::new));
        Path conf = Files.createTempFile("program", ".conf");
        Files.writeString(conf, "[Database]\nDrivers=org.postgresql.Driver\nConnectString=" + TestDb.HOST + db
            + "\nUserName=postgres\n");
        // activeMinutes sets how far back loadReceipt looks for receipts.
        return DbWrapperFactory.createWrapper(DbControllerFactory.createController(ParamStoreFactory.load(conf.toString()), activeMinutes));
    }

    /** A receipt as the reader builds it, stamped the given minutes ago, with items PLU 101, 102, ... */
    public static Receipt receipt(int number, int minutesAgo, String total, int items) throws Exception {
        Receipt r = ReceiptFactory.createReceipt();
        LocalDateTime t = NOW.minusMinutes(minutesAgo);
        r.setNumber(number);
        r.setScaleNumber(3);
        r.setScaleTime(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute());
        r.setTotal(MoneyFormat.parse(total));
        for (int i = 1; i <= items; i++) {
            // Item i gets PLU 100 + i and code "2000" + i, so the third item is PLU 103 with code
            // 20003.
            r.addItem(ReceiptFactory.createReceiptItem(1, 100 + i, "2000" + i, MoneyFormat.parse("1.5"),
                MoneyFormat.parse("2.00"), MoneyFormat.parse("2.10"), MoneyFormat.parse("3.00")));
        }
        return r;
    }

    public static String minutesAgo(int minutes) {
        return NOW.minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    @Test
    void loadReceiptPrefersUnreadWithinActiveTimeAndMarksItRead() throws Exception {
        DataHandler h = handler("t_scale_load", 60);
        // 90 minutes ago is outside the 60-minute window, so this receipt is never returned.
        h.save(receipt(7, 90, "9.00", 1));
        DbValue older = h.save(receipt(7, 3, "1.00", 1));
        DbValue newer = h.save(receipt(7, 2, "2.00", 2));
        h.save(receipt(8, 1, "5.00", 1));
        TestDb.exec("t_scale_load", "update Receipt set IsReaded = 1 where ReceiptId = " + newer);

        // Of the number 7 receipts in the window, only the one 3 minutes ago is unread, so its
        // 1.00 is returned and it is then marked read.
        Receipt r = h.loadReceipt("7", true);
        assertEquals("1.00", r.getTotal().toString());
        assertEquals(1, TestDb.scalar("t_scale_load", "select IsReaded from Receipt where ReceiptId = " + older));
        // With no unread receipt left in the window, the call returns the read receipt stamped 2
        // minutes ago.
        r = h.loadReceipt("7", true);
        assertEquals("2.00 7 3 2 " + minutesAgo(2), r.getTotal() + " " + r.getNumber() + " " + r.getScaleNumber() + " "
            + r.getItemCount() + " " + r.getScaleTime().format("yyyy-MM-dd HH:mm"));
        // An unknown number gives a blank receipt, while a non-numeric one throws
        // ServiceException.
        assertTrue(h.loadReceipt("99", true).isBlank());
        assertThrows(ServiceException.class, () -> h.loadReceipt("ab", true));
    }

    @Test
    void getReceiptsListsTheWholeDayNewestFirst() throws Exception {
        DataHandler h = handler("t_scale_range", 60);
        // Day, hour and minute in March 2026, placed on both sides of the 14th's boundaries.
        int[][] stamps = {{13, 23, 59}, {14, 0, 0}, {14, 12, 0}, {14, 23, 59}, {15, 0, 0}};
        DbValue[] ids = new DbValue[stamps.length];
        for (int i = 0; i < stamps.length; i++) {
            Receipt r = receipt(i + 1, 0, i + ".50", 1);
            r.setScaleTime(2026, 3, stamps[i][0], stamps[i][1], stamps[i][2]);
            ids[i] = h.save(r);
        }
        TestDb.exec("t_scale_range", "update Receipt set IsReaded = 1 where ReceiptId = " + ids[1]);

        // the day as the receipt browser asks for it: 00:00 to 23:59
        DataList list = h.getReceipts(DateFormats.buildDate(2026, 3, 14, 0, 0), DateFormats.buildDate(2026, 3, 14, 23, 59));
        // 00:00, 12:00 and 23:59 on the 14th are listed, while 23:59 on the 13th and 00:00 on the
        // 15th are left out.
        assertEquals(3, list.size());
        DataMap first = (DataMap) list.get(0);
        DataMap last = (DataMap) list.get(2);
        // The newest comes first: the 23:59 receipt, number 4, with total 3.50.
        assertEquals(ids[3] + " 4 false 3.50 2026-03-14 23:59", first.getId("receiptid") + " " + first.getInt("number") + " "
            + first.getBoolean("isreaded") + " " + first.getDecimal("total") + " " + DateFormats.of(first.getDate("scaletime")).format("yyyy-MM-dd HH:mm"));
        // The list ends with the 00:00 receipt, the one marked read.
        assertEquals(ids[2] + " " + ids[1] + " true", ((DataMap) list.get(1)).getId("receiptid") + " " + last.getId("receiptid") + " "
            + last.getBoolean("isreaded"));
    }

    @Test
    void getReceiptReturnsAllItemsAndFailsForAnUnknownId() throws Exception {
        DataHandler h = handler("t_scale_byid", 60);
        DbValue id = h.save(receipt(4, 5, "9.00", 3));
        Receipt r = h.getReceipt(id);
        assertEquals(3, r.getItemCount());
        // getItem is zero-based, so index 2 is the third item.
        ReceiptItem item = r.getItem(2);
        // Quantity comes back with three decimals, 1.500.
        assertEquals("1 103 20003 1.500 2.00 2.10 3.00", item.getVatNumber() + " " + item.getPlu() + " " + item.getCode() + " "
            + item.getQuantity() + " " + item.getPrice() + " " + item.getSimplyPrice() + " " + item.getToPay());
        // No receipt was saved with id 999.
        assertThrows(ServiceException.class, () -> h.getReceipt(DbWrapperImpl.codec().toDbValue(999)));
    }

    @Test
    void testConnectionTellsEmptyFullAndUnreachable() throws Exception {
        DataHandler h = handler("t_scale_probe", 60);
        // The probe gives -1 on an empty table and 1 once one receipt is stored.
        assertEquals(-1, h.getController().testConnection());
        h.save(receipt(6, 1, "1.00", 1));
        assertEquals(1, h.getController().testConnection());
        // Nothing is expected to listen on port 1, so the probe fails with DbException.
        DbController none = DbControllerFactory.createController("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:1/none", "postgres", 2, 1000);
        assertThrows(DbException.class, none::testConnection);
    }
}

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
        String schema = Files.readString(Path.of("src/main/sql/receipts-postgresql.sql")).replaceAll("(?m)^--.*$", "");
        TestDb.recreate(db, Arrays.stream(schema.split(";")).filter(s -> !s.isBlank()).toArray(String[]::new));
        Path conf = Files.createTempFile("program", ".conf");
        Files.writeString(conf, "[Database]\nDrivers=org.postgresql.Driver\nConnectString=" + TestDb.HOST + db
            + "\nUserName=postgres\n");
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
            r.addItem(ReceiptFactory.createReceiptItem(1, 100 + i, "2000" + i, MoneyFormat.parse("1.5"),
                MoneyFormat.parse("2.00"), MoneyFormat.parse("2.10"), MoneyFormat.parse("3.00")));
        }
        return r;
    }

    public static String minutesAgo(int minutes) {
        return NOW.minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    @Test
    void saveStoresTheReceiptAndItsItems() throws Exception {
        DbValue id = handler("t_scale_save", 60).save(receipt(12, 1, "6.00", 2));
        assertEquals("12 3 6.00 0 1 0", TestDb.scalar("t_scale_save", "select concat_ws(' ', Number, ScaleNumber, TotalToPay,"
            + " IsReaded, IsActive, ToDelete) from Receipt where ReceiptId = " + id));
        assertEquals("101 20001 1 2.10 2.00 1.500 3.00,102 20002 1 2.10 2.00 1.500 3.00", TestDb.scalar("t_scale_save",
            "select string_agg(concat_ws(' ', Plu, Barcode, VatNumber, BasePrice, Price, Quantity, ToPay), ',' order by Plu)"
            + " from ReceiptItem where ReceiptId = " + id));
    }

    @Test
    void loadReceiptPrefersUnreadWithinActiveTimeAndMarksItRead() throws Exception {
        DataHandler h = handler("t_scale_load", 60);
        h.save(receipt(7, 90, "9.00", 1));
        DbValue older = h.save(receipt(7, 3, "1.00", 1));
        DbValue newer = h.save(receipt(7, 2, "2.00", 2));
        h.save(receipt(8, 1, "5.00", 1));
        TestDb.exec("t_scale_load", "update Receipt set IsReaded = 1 where ReceiptId = " + newer);

        Receipt r = h.loadReceipt("7", true);
        assertEquals("1.00", r.getTotal().toString());
        assertEquals(1, TestDb.scalar("t_scale_load", "select IsReaded from Receipt where ReceiptId = " + older));
        r = h.loadReceipt("7", true);
        assertEquals("2.00 7 3 2 " + minutesAgo(2), r.getTotal() + " " + r.getNumber() + " " + r.getScaleNumber() + " "
            + r.getItemCount() + " " + r.getScaleTime().format("yyyy-MM-dd HH:mm"));
        assertTrue(h.loadReceipt("99", true).isBlank());
        assertThrows(ServiceException.class, () -> h.loadReceipt("ab", true));
    }

    @Test
    void getReceiptsListsTheRangeNewestFirst() throws Exception {
        DataHandler h = handler("t_scale_range", 60);
        h.save(receipt(1, 200, "1.00", 1));
        DbValue a = h.save(receipt(2, 100, "1.50", 1));
        DbValue b = h.save(receipt(3, 50, "2.50", 1));
        TestDb.exec("t_scale_range", "update Receipt set IsReaded = 1 where ReceiptId = " + a);
        CalendarDate from = DateFormats.now();
        from.setDays(150);

        DataList list = h.getReceipts(from, DateFormats.now());
        assertEquals(2, list.size());
        DataMap first = (DataMap) list.get(0);
        DataMap second = (DataMap) list.get(1);
        assertEquals(b + " 3 false 2.50 " + minutesAgo(50), first.getId("receiptid") + " " + first.getInt("number") + " "
            + first.getBoolean("isreaded") + " " + first.getDecimal("total") + " " + DateFormats.of(first.getDate("scaletime")).format("yyyy-MM-dd HH:mm"));
        assertEquals(a + " true", second.getId("receiptid") + " " + second.getBoolean("isreaded"));
    }

    @Test
    void getReceiptReturnsAllItemsAndFailsForAnUnknownId() throws Exception {
        DataHandler h = handler("t_scale_byid", 60);
        DbValue id = h.save(receipt(4, 5, "9.00", 3));
        Receipt r = h.getReceipt(id);
        assertEquals(3, r.getItemCount());
        ReceiptItem item = r.getItem(2);
        assertEquals("1 103 20003 1.500 2.00 2.10 3.00", item.getVatNumber() + " " + item.getPlu() + " " + item.getCode() + " "
            + item.getQuantity() + " " + item.getPrice() + " " + item.getSimplyPrice() + " " + item.getToPay());
        assertThrows(ServiceException.class, () -> h.getReceipt(DbWrapperImpl.codec().toDbValue(999)));
    }

    @Test
    void setMaxCursorsWidensTheLookBackAtOnce() throws Exception {
        DataHandler h = handler("t_scale_active", 60);
        h.save(receipt(5, 90, "4.00", 1));
        assertTrue(h.loadReceipt("5", false).isBlank());
        h.getReceipts().setMaxCursors(120);
        assertEquals("4.00", h.loadReceipt("5", false).getTotal().toString());
    }

    @Test
    void testConnectionTellsEmptyFullAndUnreachable() throws Exception {
        DataHandler h = handler("t_scale_probe", 60);
        assertEquals(-1, h.getReceipts().testConnection());
        h.save(receipt(6, 1, "1.00", 1));
        assertEquals(1, h.getReceipts().testConnection());
        DbConnection2 none = DbControllerFactory.createController("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:1/none", "postgres", 2, 1000);
        assertThrows(DbException.class, none::testConnection);
    }
}

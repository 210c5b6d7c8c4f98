/*
 * Writes two messages through the central-to-shop exporter into a temporary folder, then reads the
 * single file back and compares each value. The exporter must be opened before sending and closed
 * before the file is read. Each message carries its type name, a LocalData map and a
 * TransmittedData map. The values cover integers, money, booleans, a long id, timestamps, SQL
 * dates, nulls, nested lists and text with XML-special characters.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CentralToShopExporterTest {

    @Test
    void exportFileHoldsEachMessageWithItsTypeAndMaps(@TempDir File dir) throws Exception {
        Timestamp when = Timestamp.valueOf("2024-03-05 10:11:12.345");
        DbRowTemplate item = new DbRowTemplate();
        item.put("Plu", 7);
        // Angle bracket, ampersand, quotes and CR LF must come back unchanged after the XML round
        // trip.
        item.put("Text", "a < b & \"c\"\r\n");
        DbResultSet items = new DbResultSet(DataType.STRUCT);
        items.add(item);
        // A null list element must be kept in its place rather than dropped.
        items.add(null);
        DbRowTemplate product = new DbRowTemplate();
        product.put("TowId", 15);
        product.put("Price", MoneyFormat.parse("12.50"));
        product.put("Active", true);
        // Five billion does not fit in an int, so it must come back as a long.
        product.put("Id", DbValue.of(5000000000L));
        product.put("Changed", DateFormats.fromMillis(when.getTime()));
        product.put("Day", new java.sql.Date(when.getTime()));
        // A key with a null value must still be present after reading.
        product.put("Note", null);
        product.put("Items", items);
        DbRowTemplate local = new DbRowTemplate();
        local.put("DokId", 3);
        DbRowTemplate remote = new DbRowTemplate();
        remote.put("Head", product);

        // The number 42 becomes part of the file name checked below.
        CentralToShopExporter exporter = new CentralToShopExporter(dir.getPath(), 42);
        exporter.openCentralFile();
        exporter.sendProduct(product);
        exporter.sendRetReceipt(local, remote);
        exporter.closeCentralFile();

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name is the prefix, the number 42, then groups of eight and nine digits.
        assertTrue(files[0].getName().matches("central2shop_42_\\d{8}_\\d{9}\\.xml"), files[0].getName());
        List<DataMap> messages;
        try (FileInputStream in = new FileInputStream(files[0])) {
            messages = XmlSerializer.readMessages(in);
        }
        assertEquals(2, messages.size());
        DataMap first = messages.get(0);
        assertEquals("SendProduct", first.getString("type"));
        // sendProduct takes no local data, so its LocalData map lacks the DokId given only to the
        // second message.
        assertFalse(first.getMap("LocalData").has("DokId"));
        DataMap p = first.getMap("TransmittedData");
        assertEquals(15, p.get("TowId"));
        assertEquals(new BigDecimal("12.50"), p.get("Price"));
        assertEquals(Boolean.TRUE, p.get("Active"));
        assertEquals(5000000000L, p.get("Id"));
        assertEquals(when, p.get("Changed"));
        // The SQL date keeps its class and its full millisecond value, time of day included.
        assertEquals(java.sql.Date.class, p.get("Day").getClass());
        assertEquals(when.getTime(), p.getDate("Day").getTime());
        assertTrue(p.has("Note"));
        assertNull(p.get("Note"));
        DataList list = p.getList("Items");
        assertEquals(2, list.size());
        assertEquals("a < b & \"c\"\r\n", ((DataMap) list.get(0)).get("Text"));
        assertNull(list.get(1));

        DataMap second = messages.get(1);
        assertEquals("RetSendReceipt", second.getString("type"));
        assertEquals(3, second.getMap("LocalData").get("DokId"));
        // The product map nested under Head keeps its list of items down to the Plu value.
        assertEquals(7, ((DataMap) second.getMap("TransmittedData").getMap("Head").getList("Items").get(0)).get("Plu"));
    }
}

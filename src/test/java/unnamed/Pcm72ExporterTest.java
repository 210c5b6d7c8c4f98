/*
 * Writes export files for two shops with CentralToShopExporter, then checks that
 * Pcm72Exporter.fetchData reads them back in shop order. It also checks that other files are
 * skipped and that malformed XML makes the fetch fail.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pcm72ExporterTest {

    @Test
    void fetchDataReadsTheExportedRecordsAtTheAddress(@TempDir File dir) throws Exception {
        for (int shop = 1; shop <= 2; shop++) {
            DbRowTemplate rec = new DbRowTemplate();
            rec.put("ShopId", shop);
            // Each exporter writes the record for its own shop into the shared directory.
            CentralToShopExporter exporter = new CentralToShopExporter(dir.getPath(), shop);
            exporter.openCentralFile();
            exporter.sendShopInfo(rec);
            exporter.closeCentralFile();
        }
        // A file that is not an export is skipped, since only two records come back below.
        Files.writeString(new File(dir, "notes.txt").toPath(), "not an export");

        Result result = new Pcm72Exporter(dir.getPath()).fetchData();
        // The records come back in shop order, 1 then 2.
        for (int shop = 1; shop <= 2; shop++) {
            assertTrue(result.hasNext());
            DataMap row = result.next();
            assertEquals("SendShopInfo", row.getString("type"));
            assertEquals(shop, row.getMap("TransmittedData").getInt("ShopId"));
        }
        assertFalse(result.hasNext());
        result.close();

        // The unclosed element makes the XML malformed, and reading it fails with
        // DataAccessException.
        Files.writeString(new File(dir, "broken.xml").toPath(), "<Message><v n=\"x\" t=\"i\">1</Message>");
        assertThrows(DataAccessException.class, () -> new Pcm72Exporter(dir.getPath()).fetchData());
    }
}

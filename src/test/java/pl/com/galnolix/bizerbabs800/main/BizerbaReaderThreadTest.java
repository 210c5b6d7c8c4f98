/*
 * Runs the receipt reader end to end. start recreates a PostgreSQL test database and writes
 * program.conf and the scale's table files into a temporary program folder. It then launches main
 * in a child JVM, with stubs/scale on the class path and the folder's device subfolder first on
 * PATH. The child wires the database handler into AppContext and constructs a reader whose
 * listener feeds a queue, then prints the number of the last receipt it received. Tests check that
 * output and the Receipt and ReceiptItem rows, which receipts and items turn into comparable
 * strings.
 */
package pl.com.galnolix.bizerbabs800.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import unnamed.DbControllerFactory;
import unnamed.DbWrapperFactory;
import unnamed.ParamStore;
import unnamed.ParamStoreFactory;
import unnamed.Receipt;
import unnamed.TestDb;

/**
 * Reader cycles against the stand-in scale (stubs/scale). The reader runs in a child JVM whose
 * working folder is a fresh program folder with device/ on PATH, so that the batch file the
 * reader writes finds swcwin.exe.
 */
class BizerbaReaderThreadTest {

    static final String DB = "t_reader_cycle";

    @TempDir Path app;

    /**
     * Child JVM: the reader as AppContext starts it, with the data handler AppContext builds from
     * program.conf; prints the number of the last receipt the listener got after args[0] receipts.
     */
    public static void main(String[] args) throws Exception {
        // Resolved against the working folder, which start sets to the temporary program folder.
        ParamStore conf = ParamStoreFactory.load("program.conf");
        ConnectionConfig cc = new ConnectionConfig(null, false, "", "COM1", 1, 0,
                conf.getString("LocalParams", "PluAsCode", "TAK"), false, BarcodeType.EAN8, "0", 36000);
        // A static field, set by reflection with a null target, so the reader saves through the
        // handler AppContext would build from program.conf.
        Field handler = AppContext.class.getDeclaredField("dataHandler");
        handler.setAccessible(true);
        handler.set(null, DbWrapperFactory.createWrapper(DbControllerFactory.createController(conf, cc.getReceiptActiveTime())));
        BlockingQueue<Receipt> shown = new LinkedBlockingQueue<>();
        // The listener only queues receipts; the loop below is their only reader.
        new BizerbaReaderThread(cc.getRefreshMillis(), new File("device").getAbsolutePath() + File.separator,
                cc.getHost(), cc.getComPort(), 20, cc.isPluAsCode(), shown::add, null);
        Receipt last = null;
        // Waits up to 30 seconds per receipt for args[0] receipts, but stops after the first wait
        // that times out and leaves last null, so a stalled reader prints "shown none". The i == 0
        // test lets the first poll run.
        for (int i = 0; i < Integer.parseInt(args[0]) && (i == 0 || last != null); i++) last = shown.poll(30, TimeUnit.SECONDS);
        System.out.println("shown " + (last == null ? "none" : last.getNumber()));
        // Exits explicitly so the JVM ends even while reader threads are still running.
        System.exit(0);
    }

    static String plu(int receipt, int plu, String ean, String quantity, String price, String toPay) {
        // Fixed-width record: receipt and PLU zero-padded to six digits, the EAN left-justified in
        // 18 characters, four amounts right-justified in 8 each (toPay twice), then the character
        // 1 and CRLF. plu(101, 42, ...) starts "<PLU>01     000101".
        return String.format("<PLU>01     %06d202403151030%06d%-18s%8s%8s%8s%8s1\r\n", receipt, plu, ean, quantity, price, toPay, toPay);
    }

    static String end(int receipt, String total) {
        // Receipt number right-justified in 7 characters and total in 8, ended by LF only.
        return String.format("<END>%7d%8s\n", receipt, total);
    }

    /** Puts the tables (name, content, ...) into the stand-in scale and runs the reader until it showed that many receipts. */
    String cycle(String pluAsCode, int receipts, String... tables) throws Exception {
        // Reads the child's merged output until the child exits, so the test blocks until main
        // prints and calls System.exit.
        Process p = start(pluAsCode, receipts, tables);
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /** The reader of cycle, started; its output tells the last receipt shown. */
    Process start(String pluAsCode, int receipts, String... tables) throws Exception {
        // The database is rebuilt from the schema script on every run, so receipts and items see
        // only this run's rows.
        TestDb.recreate(DB, Files.readString(Path.of("src/main/sql/receipts-postgresql.sql")));
        Files.writeString(app.resolve("program.conf"), "[LocalParams]\nPluAsCode=" + pluAsCode + "\n[Database]\n"
                + "Drivers=org.postgresql.Driver\nConnectString=" + TestDb.HOST + DB + "\nUserName=postgres\n");
        Path device = Files.createDirectories(app.resolve("device"));
        // An empty but executable bokastart.bat in device, the folder that PATH and the reader's
        // device path point to.
        Files.createFile(device.resolve("bokastart.bat")).toFile().setExecutable(true);
        Path scale = Files.createDirectories(app.resolve("scale"));
        // tables alternates name and content. Names are relative to scale and may leave it, as the
        // ../device paths of BROKEN_TABLES do.
        for (int i = 0; i < tables.length; i += 2) {
            Files.createDirectories(scale.resolve(tables[i]).getParent());
            Files.writeString(scale.resolve(tables[i]), tables[i + 1]);
        }
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path") + File.pathSeparator + Path.of("stubs/scale").toAbsolutePath(),
                BizerbaReaderThreadTest.class.getName(), "" + receipts);
        // device comes first on PATH, so programs the reader starts are found there before system
        // ones.
        pb.directory(app.toFile()).redirectErrorStream(true).environment().put("PATH", device + File.pathSeparator + System.getenv("PATH"));
        return pb.start();
    }

    static Object receipts() throws Exception {
        // One string per table, ordered by ReceiptId (and by PLU in items) so assertions compare
        // fixed text; string_agg gives null when there are no rows.
        return TestDb.scalar(DB, "select string_agg(Number || ' ' || ScaleNumber || ' ' || TotalToPay || ' '"
                + " || to_char(ScaleTime, 'YYYY-MM-DD HH24:MI'), ', ' order by ReceiptId) from Receipt");
    }

    static Object items() throws Exception {
        return TestDb.scalar(DB, "select string_agg(r.Number || ' ' || i.Plu || ' ' || i.Barcode || ' ' || i.Quantity"
                + " || ' ' || i.Price || ' ' || i.ToPay, ', ' order by r.ReceiptId, i.Plu)"
                + " from ReceiptItem i join Receipt r on r.ReceiptId = i.ReceiptId");
    }

    @Test
    void cycleSavesEveryReceiptAndShowsTheNewest() throws Exception {
        String out = cycle("TAK", 2, "BOKA", plu(101, 42, "", "0.500", "10.00", "5.00") + plu(101, 7, "", "1.000", "3.50", "3.50")
                + end(101, "8.50") + plu(102, 5, "", "2.000", "1.00", "2.00") + end(102, "2.00"));
        // Both receipts were read, and the listener's last one is 102.
        assertTrue(out.contains("shown 102"), out);
        assertEquals("101 1 8.50 2024-03-15 10:30, 102 1 2.00 2024-03-15 10:30", receipts());
        // With PluAsCode TAK and an empty EAN, the saved barcode is the PLU number itself; for
        // example, PLU 7 gives 7.
        assertEquals("101 7 7 1.000 3.50 3.50, 101 42 42 0.500 10.00 5.00, 102 5 5 2.000 1.00 2.00", items());
    }

    @Test
    void pluNotAsCodeGivesTheBarcodeBuiltFromArticlesAndCodes() throws Exception {
        String out = cycle("NIE", 1, "PLST", "00420000000000027\r\n00070000000000029\r\n", "COST", "27PPPPPC\r\n",
                "BOKA", plu(201, 42, "0", "0.500", "10.00", "5.00") + plu(201, 7, "5901234123457", "1.000", "3.50", "3.50") + end(201, "8.50"));
        assertTrue(out.contains("shown 201"), out);
        // The article and code tables turn the EAN "0" of PLU 42 into 2700042, while a full EAN is
        // kept.
        assertEquals("201 7 5901234123457 1.000 3.50 3.50, 201 42 2700042 0.500 10.00 5.00", items());
    }

    @Test
    void foreignItemLeftOutMismatchedEndTotalZeroAndPluCodeWithoutLeadingZeros() throws Exception {
        String out = cycle("TAK", 1, "BOKA", plu(301, 100, "5901234123457", "1.000", "9.99", "9.99")
                + plu(399, 5, "", "1.000", "1.00", "1.00") + end(300, "10.99"));
        assertTrue(out.contains("shown 301"), out);
        // The item of receipt 399 and the END of 300 do not belong to 301. Only PLU 100 is saved,
        // with 100 as its barcode rather than the EAN, and the total is 0.00.
        assertEquals("301 1 0.00 2024-03-15 10:30", receipts());
        assertEquals("301 100 100 1.000 9.99 9.99", items());
    }

    /** An article table not exported, a code table not exported, an article code that is no number. */
    static final String[][] BROKEN_TABLES = { { "../device/plst.imp/x", "" }, // a folder in place of the export file
        { "PLST", "00420000000000027\r\n", "../device/cost.imp/x", "" }, { "PLST", "00X20000000000027\r\n", "COST", "27PPPPPC\r\n" } };

    @ParameterizedTest
    @ValueSource(ints = { 0, 1, 2 })
    void brokenArticleOrCodeTablesLeaveTheEanAsReadAndTheReaderRunning(int broken) throws Exception {
        // Copies the case and appends the BOKA name and content pair; in every case the EAN "0"
        // must be stored as read.
        String[] tables = java.util.Arrays.copyOf(BROKEN_TABLES[broken], BROKEN_TABLES[broken].length + 2);
        tables[tables.length - 2] = "BOKA";
        tables[tables.length - 1] = plu(201, 42, "0", "0.500", "10.00", "5.00") + end(201, "5.00");
        String out = cycle("NIE", 1, tables);
        assertTrue(out.contains("shown 201"), out);
        assertEquals("201 42 0 0.500 10.00 5.00", items());
    }

    @Test
    void aMalformedRecordIsLoggedAndTheNextReceiptIsRead() throws Exception {
        // Replacing "1\r\n" turns the record's final flag into a space. That text appears only
        // there, because every amount ends in 0.
        Process p = start("TAK", 1, "BOKA", plu(401, 5, "", "1.000", "1.00", "1.00").replace("1\r\n", " \r\n") + end(401, "1.00"));
        Path boka = app.resolve("scale/BOKA");
        // Waits up to 30 seconds for the reader to empty BOKA, then writes the next receipt into
        // the same file.
        for (int i = 0; i < 300 && Files.size(boka) > 0; i++) Thread.sleep(100);
        Files.writeString(boka, plu(402, 5, "", "1.000", "1.00", "1.00") + end(402, "1.00"));
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        assertTrue(out.contains("shown 402"), out);
        // Only 402 is saved; the malformed 401 leaves no Receipt row.
        assertEquals("402 1 1.00 2024-03-15 10:30", receipts());
    }
}

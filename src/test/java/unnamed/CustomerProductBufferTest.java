/*
 * Tests a buffer that sums stock changes per warehouse and product and, on its own thread, writes
 * them to Istw at a fixed interval, marking each changed product in Towar. A row that fails stays
 * in the buffer and is summed with later changes. A flush that finds no database keeps its batch
 * for the next flush. stop makes the thread write what is left and end, so the tests join the
 * thread before the final checks.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class CustomerProductBufferTest {

    static final String DB = "t_exports_cpb";

    /**
     * StanMag for one product and warehouse; note the argument order towId, magId, which is the
     * reverse of add.
     */
    static BigDecimal stan(int towId, int magId) throws Exception {
        return (BigDecimal) TestDb.scalar(DB, "select StanMag from Istw where TowId=" + towId + " and MagId=" + magId);
    }

    /** A buffer writing to database db every second; its log messages go to log. */
    static CustomerProductBuffer buffer(String db, List<String> log) {
        // Parent handlers are off, so messages reach only the given list, which the tests poll.
        java.util.logging.Logger jul = java.util.logging.Logger.getAnonymousLogger();
        jul.setUseParentHandlers(false);
        jul.addHandler(new Handler() {
            public void publish(LogRecord r) { log.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        ConfigBundle config = new ConfigBundle();
        config.logger = new Logger(jul);
        config.dbHost = "127.0.0.1:5432";
        config.dbName = db;
        config.dbUser = "postgres";
        config.dbPassword = "";
        // Flushing every second keeps the polling loops short.
        config.flushIntervalSeconds = 1;
        return new CustomerProductBuffer(config);
    }

    @Test
    void summedChangesAreWrittenAtTheIntervalAndAfterStopAndAFailingRowIsKept() throws Exception {
        TestDb.backoffice(DB,
                "INSERT INTO Istw VALUES (10, 1, 100), (10, 2, 0), (20, 1, 5)",
                "INSERT INTO Towar VALUES (10, NULL), (20, NULL)");
        // A copy-on-write list, because the buffer thread adds messages while the test thread
        // streams over them.
        List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        CustomerProductBuffer buffer = buffer(DB, log);
        Thread thread = new Thread(buffer);
        thread.start();

        // Warehouse 1, product 10: 2.5 - 0.25 = 2.25, so a stock of 100 becomes 102.25.
        buffer.add(1, 10, MoneyFormat.parse("2.5"));
        buffer.add(1, 10, MoneyFormat.parse("-0.25"));
        buffer.add(2, 10, MoneyFormat.parse("7"));
        buffer.add(1, 20, MoneyFormat.parse("99999")); // overflows decimal(8,3): this row fails
        // Polls up to 100 times at 100 ms, about ten seconds, for the log message of a finished
        // flush.
        for (int i = 0; i < 100 && log.stream().noneMatch(m -> m.contains("zaktualizowano")); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, new BigDecimal("102.25").compareTo(stan(10, 1)));
        assertEquals(0, new BigDecimal("7").compareTo(stan(10, 2)));
        assertEquals(0, new BigDecimal("5").compareTo(stan(20, 1)));
        assertNotNull(TestDb.scalar(DB, "select Zmiana from Towar where TowId=10"));
        // The failed product 20 gets no Zmiana mark.
        assertNull(TestDb.scalar(DB, "select Zmiana from Towar where TowId=20"));
        assertTrue(log.stream().anyMatch(m -> m.contains("Blad dla TowId: 20 MagId: 1")), log.toString());

        // The failed change stays in the buffer and is summed with the next one.
        buffer.add(1, 20, MoneyFormat.parse("-99998"));
        buffer.stop();
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(0, new BigDecimal("6").compareTo(stan(20, 1)));
        // Product 10 stays at 102.25, so a written change is never applied twice.
        assertEquals(0, new BigDecimal("102.25").compareTo(stan(10, 1)));
    }

    @Test
    void aBatchThatFindsNoDatabaseIsWrittenByTheNextFlush() throws Exception {
        String db = "t_exports_cpb_late";
        // Dropping the database makes the first flush fail to connect.
        TestDb.exec("postgres", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
        List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        CustomerProductBuffer buffer = buffer(db, log);
        Thread thread = new Thread(buffer);
        thread.start();
        buffer.add(1, 10, MoneyFormat.parse("2.5"));
        for (int i = 0; i < 100 && log.stream().noneMatch(m -> m.contains("brak polaczenia z baza")); i++) {
            Thread.sleep(100);
        }
        // The database exists again before stop, so the final flush writes the kept 2.5 onto 100.
        TestDb.backoffice(db, "INSERT INTO Istw VALUES (10, 1, 100)", "INSERT INTO Towar VALUES (10, NULL)");
        buffer.stop();
        thread.join(5000);
        assertEquals(0, new BigDecimal("102.5").compareTo(
                (BigDecimal) TestDb.scalar(db, "select StanMag from Istw where TowId=10 and MagId=1")), log.toString());
    }
}

/*
 * Runs the two report exporters against a freshly built backoffice PostgreSQL database whose
 * Paragon table holds four receipts across two days. DailyReportTransfer is built from a parameter
 * row and run with exportReport, and then its summary, text lines and day index are checked.
 * ServiceReportExport also needs prepare before exportReport, and saveReport rewrites an existing
 * Dok row. The results depend on which Dok rows exist when each export runs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ReportStrategyTest {

    private static final Logger LOG = new Logger(java.util.logging.Logger.getAnonymousLogger());

    /**
     * Recreates db from the backoffice schema with the same four receipts each time: 10 and 2.5 in
     * Gotowka, 5 in Przelew and 100 in Karta, the last at 22:00, after a 21:30:15 report time;
     * rows are extra Dok tuples.
     */
    private static void schema(String db, String... rows) throws Exception {
        TestDb.backoffice(db,
                "INSERT INTO Paragon VALUES ('2024-03-04 10:00', 'Gotowka', 10), ('2024-03-05 12:00', 'Przelew', 5),"
                        + " ('2024-03-05 12:30', 'Gotowka', 2.5), ('2024-03-05 22:00', 'Karta', 100)");
        for (String row : rows) {
            TestDb.exec(db, "INSERT INTO Dok VALUES " + row);
        }
    }

    /**
     * Copies the TekstDok list element by element into a plain List so it can be compared with
     * List.of.
     */
    private static List<Object> lines(DataMap record) {
        List<Object> lines = new ArrayList<>();
        for (int i = 0; i < record.getList("TekstDok").size(); i++) {
            lines.add(record.getList("TekstDok").get(i));
        }
        return lines;
    }

    @Test
    void dailyTransferFromReportTimeAndPreviousReport() throws Exception {
        schema("t_reports_daily");
        DbConnection conn = TestDb.connect("t_reports_daily");
        DbRowTemplate params = new DbRowTemplate();
        params.put("reportTime", "2024-03-05 21:30:15");
        DailyReportTransfer daily = new DailyReportTransfer(params);
        // 21:30:15 gives 21*3600 + 30*60 + 15 = 77415 seconds, and the report date is that day cut
        // to midnight.
        assertEquals(77415, daily.getReportTimeSeconds().intValue());
        assertEquals("2024-03-05 00:00:00", daily.getReportDate().toString());

        // no previous report: everything up to the report time, transfers under their own form
        daily.exportReport(20, LOG, conn, true);
        // With no earlier report the sum is 10 + 5 + 2.5 = 17.50, because the 100 Karta receipt at
        // 22:00 is after the report time.
        assertEquals("17.50", daily.getSummary().formatDecimals(2));
        assertEquals(List.of("Gotowka: 12.50", "Przelew: 5.00"), lines(daily.getDataRecord()));
        assertEquals(77415, daily.getDataRecord().getInt("Param3"));
        assertEquals(1, daily.getNextDayIndex(conn, false));
        assertEquals(1, daily.getNextDayIndex(conn, true));

        // a previous report (before document 20) starts the range at its Data; one later is ignored
        TestDb.exec("t_reports_daily", "INSERT INTO Dok VALUES (5, 40, '2024-03-04 20:00', 72000, 1, 'RD/1', null),"
                + " (30, 40, '2024-03-05 12:10', 43800, 1, 'RD/9', null), (6, 7, '2024-03-05 13:00', 0, 1, 'FF', null)");
        params.put("TransferAsOtherPaymentForm", true);
        daily = new DailyReportTransfer(params);
        daily.exportReport(20, LOG, conn, true);
        // The range now opens at RD/1, 2024-03-04 20:00, giving 5 + 2.5 = 7.50; had RD/9 (DokId
        // 30, above 20) been used, only the 2.5 at 12:30 would count, and Przelew becomes Inne.
        assertEquals("7.50", daily.getSummary().formatDecimals(2));
        assertEquals(List.of("Gotowka: 2.50", "Inne: 5.00"), lines(daily.getDataRecord()));
        assertEquals(2, daily.getNextDayIndex(conn, true));
        daily.exportReport(20, LOG, conn, false);
        assertFalse(daily.getDataRecord().containsKey("TekstDok"));
        assertEquals(0, daily.saveReport(new DbRowTemplate(), conn, LOG));
        conn.close();
    }

    @Test
    void serviceExportRewritesTheLockedDocument() throws Exception {
        String db = "t_reports_service";
        // Document 10 is the report to rewrite, already locked by another user; document 5 is the
        // earlier report and 11 the FF document.
        schema(db, "(5, 40, '2024-03-04 20:00', 72000, 1, 'RD/1', null)",
                "(10, 40, '2024-03-05 21:00', 75600, 2, 'RD/2', 'someone')",
                "(11, 7, '2024-03-05 21:00', 0, 1, 'FF/2', null)");
        TestDb.exec(db, "INSERT INTO TekstDok VALUES (10, 1000, 'old'), (10, 1001, 'old')");
        DbConnection conn = TestDb.connect(db);
        DbRowTemplate report = new DbRowTemplate();
        report.put("reportTime", "2024-03-05 21:30:15");
        DbRowTemplate params = new DbRowTemplate();
        params.put("report", report);
        params.put("pcmarketUpdateDokid", 10);

        // without the linked FF document and without text lines
        ServiceReportExport service = new ServiceReportExport(params);
        service.prepare(conn);
        service.exportReport(11, LOG, conn, false);
        // 7.50 shows the range opens at RD/1 and not at document 10's own 21:00, which would leave
        // nothing.
        assertEquals("7.50", service.getSummary().formatDecimals(2));
        assertEquals(2, service.getNextDayIndex(conn, true));
        assertEquals("RD/2", service.getDocNumber());
        assertEquals(0, service.getFfDokid());
        assertEquals(10, service.saveReport(new DbRowTemplate(), conn, LOG));
        assertEquals(77415, TestDb.scalar(db, "SELECT Param3 FROM Dok WHERE DokId = 10"));
        // With no text lines the two old TekstDok rows of document 10 are removed, not kept.
        assertEquals(0L, TestDb.scalar(db, "SELECT count(*) FROM TekstDok"));
        assertNull(TestDb.scalar(db, "SELECT Blokada FROM Dok WHERE DokId = 11"));

        // with the FF document: text lines numbered from 1000, both documents locked
        params.put("pcmarketUpdateDokidFF", 11);
        params.put("TransferAsOtherPaymentForm", true);
        service = new ServiceReportExport(params);
        service.prepare(conn);
        service.exportReport(11, LOG, conn, true);
        assertEquals(11, service.getFfDokid());
        assertEquals(10, service.saveReport(new DbRowTemplate(), conn, LOG));
        String user = System.getProperty("user.name");
        assertEquals(user + user, TestDb.scalar(db, "SELECT string_agg(Blokada, '' ORDER BY DokId) FROM Dok WHERE DokId IN (10, 11)"));
        assertEquals("1000 Gotowka: 2.50|1001 Inne: 5.00", TestDb.scalar(db,
                "SELECT string_agg(Znaczenie || ' ' || Tekst, '|' ORDER BY Znaczenie) FROM TekstDok WHERE DokId = 10"));
        // Data takes the report time, while KolejnyWDniu and NrDok keep document 10's values.
        assertEquals("2024-03-05 21:30:15|2|RD/2", TestDb.scalar(db,
                "SELECT Data || '|' || KolejnyWDniu || '|' || NrDok FROM Dok WHERE DokId = 10"));
        conn.close();
    }
}

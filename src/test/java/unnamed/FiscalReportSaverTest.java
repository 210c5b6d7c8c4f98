/*
 * Runs saveDailyReport against a fresh backoffice database. The first save, with report id 0,
 * inserts a header and its VAT lines. A second save with id 1 rewrites that header and replaces
 * its lines. Two failing saves then show that nothing partial is left behind, whether the failure
 * comes from bad input or from the database at commit.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class FiscalReportSaverTest {

    static final String DB = "t_backoffice_fiscal";
    static final IdConverter IDS = ParamConverterFactory.getInstance();

    /**
     * Builds one VAT line map. VatValue is fixed at one because the checks read only the rate and
     * the gross value.
     */
    static DataMap vat(Boolean taxFree, String rate, String brutto) {
        return CustomerDaoTest.map("IsVatRateTaxFree", taxFree, "VatRateValue", new BigDecimal(rate),
                "BruttoValue", new BigDecimal(brutto), "VatValue", BigDecimal.ONE);
    }

    /**
     * Builds a report header map with fixed values. LastReceiptNo is receipts + 100, so 40
     * receipts give the 140 seen in the expected header.
     */
    static DataMap report(int id, int receipts, DataMap... vats) {
        return CustomerDaoTest.map("FiscalReportId", id, "ReportDate", "2024-05-06 21:00:00", "FiscalReportNumber", 12,
                "ReceiptCount", receipts, "ExternalId", "R12", "CanceledReceiptValue", "3.5", "FiscalValues", CustomerDaoTest.list(vats),
                "OperatorId", 9, "CanceledReceiptCount", 2, "UniqueFiscalNumber", "ABC123", "DbChangesCount", 3, "PrintoutCount", 4,
                "MemoryResetCount", 5, "LastReceiptNo", receipts + 100, "LastPrintoutNo", 7);
    }

    /**
     * Joins every VAT row as "PosId FiscalReportId rate gross", ordered by rate, so a single
     * string comparison covers all the lines.
     */
    static Object vats() throws Exception {
        return TestDb.scalar(DB, "select string_agg(concat_ws(' ', PosId, FiscalReportId, VatRateValue, Brutto), ','"
                + " order by VatRateValue) from FiscalReportVat");
    }

    @Test
    void saveDailyReportInsertsUpdatesAndRollsBack() throws Exception {
        TestDb.backoffice(DB);
        DbConnection conn = TestDb.connect(DB);
        DbValue operator = IDS.fromId(7);
        String header = "select concat_ws(' ', FiscalReportId, PosId, ReportDate, FiscalReportNumber, IsActive, Type, ReceiptCount,"
                + " ExternalId, CanceledReceiptValue, OperatorId, CanceledReceiptCount, UniqueFiscalNumber, DbChangesCount,"
                + " PrintoutCount, MemoryResetCount, LastReceiptNo, LastPrintoutNo) from FiscalReport";

        // The value from IDS.fromId(7) is stored as PosId 7, while the map's OperatorId 9 is
        // stored in the OperatorId column.
        FiscalReportSaver.saveDailyReport(report(0, 40, vat(false, "23", "123"), vat(true, "0", "10")), operator, conn,
                conn.getIdentityQuery(), false, IDS);
        assertEquals("1 7 2024-05-06 21:00:00 12 1 1 40 R12 3.5000 9 2 ABC123 3 4 5 140 7", TestDb.scalar(DB, header));
        // The tax-free line is stored with rate -1.0000 instead of the 0 it was given, so it sorts
        // ahead of the 23% line.
        assertEquals("7 1 -1.0000 10.0000,7 1 23.0000 123.0000", vats());

        // Id 1 points at the stored report, so it is updated in place. ReceiptCount becomes 41 and
        // LastReceiptNo 141, and both earlier VAT lines give way to the single 8% line.
        FiscalReportSaver.saveDailyReport(report(1, 41, vat(false, "8", "108")), operator, conn, conn.getIdentityQuery(), false, IDS);
        assertEquals("1 7 2024-05-06 21:00:00 12 1 1 41 R12 3.5000 9 2 ABC123 3 4 5 141 7", TestDb.scalar(DB, header));
        assertEquals("7 1 8.0000 108.0000", vats());

        // A VAT line without its tax-free flag fails after the header and the first line were written.
        assertThrows(DataAccessException.class, () -> FiscalReportSaver.saveDailyReport(report(0, 5, vat(false, "5", "105"),
                vat(null, "0", "1")), operator, conn, conn.getIdentityQuery(), true, IDS));
        // Still one header and the same VAT line, so the header and first line written before the
        // failure were undone.
        assertEquals(1L, TestDb.scalar(DB, "select count(*) from FiscalReport"));
        assertEquals("7 1 8.0000 108.0000", vats());

        // A report that the database refuses at commit fails and is not stored.
        TestDb.exec(DB, "ALTER TABLE FiscalReport ADD UNIQUE (ExternalId) DEFERRABLE INITIALLY DEFERRED");
        DbConnection again = TestDb.connect(DB);
        // The report carries ExternalId R12 again, which clashes with the stored row only when the
        // deferred constraint is checked at commit.
        assertThrows(DataAccessException.class, () -> FiscalReportSaver.saveDailyReport(report(0, 6, vat(false, "5", "105")),
                operator, again, again.getIdentityQuery(), true, IDS));
        assertEquals(1L, TestDb.scalar(DB, "select count(*) from FiscalReport"));
    }
}

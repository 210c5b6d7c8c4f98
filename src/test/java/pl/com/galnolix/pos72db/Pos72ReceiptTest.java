/*
 * Checks the table definitions' command-line mains and DbEntity.validate. run swaps System.out and
 * System.err for byte buffers and returns what each call printed. The first test expects
 * Pos72Receipt to print a validation line, a column description and generated INSERT, UPDATE and
 * DELETE statements, with nothing on stderr. The second test expects Broken to produce exactly
 * four ordered messages on stderr and nothing on stdout.
 */
package pl.com.galnolix.pos72db;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import unnamed.DbEntity;
import unnamed.DbRowTemplate;

class Pos72ReceiptTest {

    /** stdout and stderr of the call. */
    private static String[] run(Runnable call) {
        // The real streams are restored in finally, so a call that throws does not leave later
        // output captured.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true, UTF_8));
        System.setErr(new PrintStream(e, true, UTF_8));
        try {
            call.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Decoded as UTF-8, matching the PrintStreams, so Polish characters compare correctly.
        return new String[] {o.toString(UTF_8), e.toString(UTF_8)};
    }

    @Test
    void mainsValidateDescribeAndGenerate() {
        String[] receipt = run(() -> Pos72Receipt.main(new String[0]));
        assertEquals("", receipt[1]);
        String out = receipt[0];
        assertTrue(out.startsWith("Receipt: definicja poprawna (36 kolumn)\nTabela Receipt\n"), out);
        assertTrue(out.contains("\n  ReceiptId                liczba klucz generowany\n"));
        assertTrue(out.contains("\n  IsActive                 liczba = 1\n"));
        assertTrue(out.contains("\n  Creation                 data   data utworzenia\n"));
        // The generated key stays out of the INSERT, the stamps take the server time, Creation is never updated.
        assertTrue(out.contains("INSERT INTO Receipt (Creation,CustomerCard,"));
        // The trailing comma keeps this check from matching the :ReceiptId in the DELETE's WHERE
        // clause, which ends the output without a comma.
        assertFalse(out.contains(":ReceiptId,"));
        assertTrue(out.contains("VALUES (getdate(),:CustomerCard,"));
        assertTrue(out.contains("UPDATE Receipt SET CustomerCard=:CustomerCard,"));
        assertTrue(out.contains(",LastUpdate=getdate(),OperationDate=:OperationDate,"));
        assertTrue(out.endsWith("DELETE FROM Receipt WHERE PosId=:PosId AND ReceiptId=:ReceiptId\n"));

        // The mains are also called with null arguments, and they must cope with that.
        String bill = run(() -> Pos72ReceiptBillEntity.main(null))[0];
        assertTrue(bill.contains("INSERT INTO ReceiptBill (ReceiptId,PosId,BillId,Value,"));
        String description = run(() -> Pos72ReceiptDescription.main(null))[0];
        assertTrue(description.startsWith("ReceiptDescription: definicja poprawna (5 kolumn)\nTabela ReceiptDescription\n"));
        // The description table's output has no SELECT statement.
        assertFalse(description.contains("SELECT"));
    }

    /** Breaks every rule validate checks. */
    public static class Broken extends DbEntity {
        /**
         * Each column below is named in the expected stderr text.
         */
        public Broken() {
            DbRowTemplate init = new DbRowTemplate();
            init.put("Flag", "x");
            // The initial value x on a numeric column triggers the first message.
            addColumn("Flag", init, false);
            // flag differs from Flag only in case yet is reported as defined more than once.
            addTextColumn("flag", init, false);
            // Two date columns of the same kind 2 produce the last message. No column here is
            // marked as a key, which produces the third.
            addDateColumn("A", init, 2, false);
            addDateColumn("B", init, 2, false);
        }
    }

    @Test
    void validateReportsBrokenDefinitions() {
        String[] broken = run(() -> DbEntity.validate(Broken.class));
        assertEquals("", broken[0]);
        // The order of the messages shows the order of validate's checks: initial values,
        // duplicates, key, and date kinds.
        assertEquals("Broken: kolumna Flag: wartość początkowa x nie pasuje do typu liczba\n"
                + "Broken: kolumna flag zdefiniowana wielokrotnie\n"
                + "Broken: brak kolumny klucza\n"
                + "Broken: więcej niż jedna kolumna: data modyfikacji\n", broken[1]);
    }
}

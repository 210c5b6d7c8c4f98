/*
 * Checks that cloning a database record gives the copy its own column values. A CustomerConsent
 * copy must keep the status and date, hold a separate date object, and carry seven columns. A
 * PosConfigParam copy must keep its text value after the original changes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pos72db.CustomerConsent;
import pl.com.galnolix.pos72db.PosConfigParam;

class DbRecordTest {

    @Test
    void aCloneKeepsTheValuesInItsOwnColumns() {
        CustomerConsent consent = new CustomerConsent();
        consent.columns.put("Status", CustomerConsent.STATUS_GRANTED);
        consent.columns.put("LastUpdate", DateFormats.create(2024, 5, 6, 7, 8));
        CustomerConsent consentCopy = (CustomerConsent) consent.clone();
        assertEquals(1, consentCopy.columns.get("Status"));
        assertEquals("2024-05-06 07:08:00", consentCopy.columns.get("LastUpdate").toString());
        // The copy must hold its own date object, so changing the original's date cannot show up
        // in the copy.
        assertNotSame(consent.columns.get("LastUpdate"), consentCopy.columns.get("LastUpdate"));
        // Only two columns were set, yet the copy has seven, so the record already carries other
        // columns.
        assertEquals(7, consentCopy.columns.size());

        PosConfigParam param = new PosConfigParam();
        param.columns.put("ParamValue", "abc");
        PosConfigParam paramCopy = (PosConfigParam) param.clone();
        // The original is changed after cloning, which shows that the copy's column map is
        // separate.
        param.columns.put("ParamValue", "x");
        assertEquals("abc", paramCopy.columns.get("ParamValue"));
    }
}

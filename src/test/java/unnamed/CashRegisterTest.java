/*
 * Runs the register API on a test database built by TestDb.backoffice. Two Kasy rows are saved,
 * looked up by device number and by database ids, registered, counted, cloned and then
 * unregistered. Each step reads the rows left by the steps before it, so the assertions must stay
 * in this order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CashRegisterTest {

    @Test
    void registryOfKasy() throws Exception {
        String db = "t_db_kasy";
        TestDb.backoffice(db);
        DbConnection c = TestDb.connect(db);
        // Column detection runs on the connection before any save or lookup.
        CashRegister.detectOptionalColumns(c, false);

        CashRegister first = new CashRegister();
        first.setDeviceNumber("N1");
        first.setDbId(10);
        first.setStatus(0);
        first.setAppType("POS");
        first.save(false, c, false);
        CashRegister second = new CashRegister();
        second.setDeviceNumber("N2");
        second.setDbId(10);
        second.setDbKasaId(3);
        second.setStatus(2);
        second.save(true, c, false);
        // Ids follow save order: the first saved register gets 1 and the second gets 2.
        assertEquals(1, first.getKasaId());
        assertEquals(2, second.getKasaId());
        first.setVersion("7.8");
        first.save(true, c, false);
        // Saving the first register again, now that it has an id, updates its row, so the table
        // still has two rows.
        assertEquals("2", TestDb.scalar(db, "select count(*) from Kasy").toString());

        CashRegister found = CashRegister.findUnregistered(c, 10, "N1", false);
        assertEquals("7.8", found.getVersion());
        assertEquals(2, CashRegister.findByDbIdAndDbKasaId(c, 10, 3, false).getKasaId());
        // Before markRegistered, N1 is found only as unregistered; afterwards only findRegistered
        // finds it.
        assertNull(CashRegister.findRegistered(c, 10, "N1", false));

        // Registration stores the device id and ECR value used by the two lookups below and sets
        // status 1.
        CashRegister.markRegistered(c, 1, "DEV", "ECR", false);
        CashRegister registered = CashRegister.findRegistered(c, 10, "N1", false);
        assertNotNull(registered.getRegistered());
        assertEquals(1, registered.getStatus());
        assertEquals(1, CashRegister.findByDeviceId(c, 10, "DEV", false).getKasaId());
        assertEquals(1, CashRegister.findByUniqueEcr(c, 10, "ECR", false).getKasaId());
        assertNull(CashRegister.findUnregistered(c, 10, "N1", false));
        assertEquals(2, CashRegister.countActive(c, 10, false));
        assertEquals(1, CashRegister.countByAppType(c, 10, "POS", false));

        // Changing the clone's device number leaves the original alone, and the registration time
        // is carried over.
        CashRegister copy = (CashRegister) registered.clone();
        copy.setDeviceNumber("X");
        assertEquals("N1", registered.getDeviceNumber());
        assertEquals(registered.getRegistered().toString(), copy.getRegistered().toString());

        // Clearing the registration removes the app type, so the POS count falls from one to zero.
        CashRegister.clearRegistration(c, 1, false);
        assertNull(CashRegister.findByKasaId(c, 1, false).getAppType());
        assertEquals(0, CashRegister.countByAppType(c, 10, "POS", false));
        assertEquals(1, CashRegister.countActive(c, 10, true));
    }
}

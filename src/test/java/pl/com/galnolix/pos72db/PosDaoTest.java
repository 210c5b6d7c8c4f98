/*
 * Tests PosDao against a backoffice database. Each test builds the database with TestDb.backoffice
 * and gives PosDao the ParamConverterFactory instance as its ConnectionSource before any call. It
 * then writes and reads through PosDao and checks the rows with plain SQL. writeAndReadPos follows
 * POS rows through insert, read by external id, update, the SYNCHRONIZATION_WITH_CHECK and
 * REGENERATEDATABASE modes, and a failure at commit. posGroupAndConfigParam covers group writes
 * and config parameter reads.
 */
package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import unnamed.ConnectionSource;
import unnamed.DataAccessException;
import unnamed.DataMap;
import unnamed.DbConnection;
import unnamed.DbRowTemplate;
import unnamed.ParamConverterFactory;
import unnamed.TestDb;

class PosDaoTest {

    static final String DB = "t_backoffice_pos";
    /**
     * The cast requires the factory's instance to also be a ConnectionSource. The tests use it to
     * turn returned ids into numbers with toId.
     */
    static final ConnectionSource IDS = (ConnectionSource) ParamConverterFactory.getInstance();

    /**
     * When lastUpdate is null, Creation and LastUpdate are left out of the map. Otherwise Creation
     * is fixed at 2000-01-01 and LastUpdate is the given text, which must suit Timestamp.valueOf.
     */
    static DbRowTemplate pos(Integer printerId, String name, String lastUpdate) {
        DbRowTemplate pos = new DbRowTemplate();
        pos.put("PrinterId", printerId);
        pos.put("PosGroupId", 3);
        pos.put("PosPremiumType", 2);
        pos.put("Name", name);
        pos.put("IsDeleted", false);
        pos.put("Number", 7);
        pos.put("externalId", "K-" + name);
        if (lastUpdate != null) {
            pos.put("Creation", Timestamp.valueOf("2000-01-01 00:00:00"));
            pos.put("LastUpdate", Timestamp.valueOf(lastUpdate));
        }
        return pos;
    }

    /**
     * The leading space matches concat_ws output, so rows whose LastUpdate was stamped during the
     * test end with the current year.
     */
    static final String YEAR = " " + java.time.Year.now();

    static Object row(String where) throws Exception {
        // concat_ws joins the columns with spaces, for example 50 Kasa 50 1 2 2001.
        return TestDb.scalar(DB, "select concat_ws(' ', PosId, Name, IsActive, Type, extract(year from LastUpdate)) from Pos where " + where);
    }

    @Test
    void writeAndReadPos() throws Exception {
        TestDb.backoffice(DB);
        PosDao.setConnection(IDS);
        DbConnection conn = TestDb.connect(DB);

        // The first insert on the fresh table gets generated id 1. That id comes back in the
        // written map under PrinterId, and the row is later found as PosId=1.
        DataMap written = PosDao.writePos(conn, pos(null, "Kasa", null), conn.getIdentityQuery(), SyncMode.NORMAL, false, false);
        assertEquals(1, IDS.toId(written.getId("PrinterId")));
        DbRowTemplate read = (DbRowTemplate) PosDao.readPosByExternalId(conn, "K-Kasa", IDS, false);
        assertEquals("1 Kasa 3 2 7 false", read.getString("PrinterId") + " " + read.getString("Name") + " "
                + read.getString("PosGroupId") + " " + read.getInt("PosPremiumType") + " " + read.getInt("Number") + " "
                + read.getBoolean("IsDeleted"));
        // An unknown external id throws rather than returning null.
        assertThrows(DataAccessException.class, () -> PosDao.readPosByExternalId(conn, "none", IDS, false));

        read.put("Name", "Kasa A");
        read.put("IsDeleted", true);
        // The update passes an empty identity query.
        PosDao.writePos(conn, read, "", SyncMode.NORMAL, false, false);
        // IsActive 0 follows from IsDeleted true. LastUpdate is restamped with the current year.
        assertEquals("1 Kasa A 0 2" + YEAR, row("PosId=1"));

        // With a key, SYNCHRONIZATION_WITH_CHECK inserts a missing row and updates an existing one.
        PosDao.writePos(conn, pos(50, "Kasa 50", "2001-01-01 00:00:00"), "", SyncMode.SYNCHRONIZATION_WITH_CHECK, false, false);
        // On insert, the caller's 2001 stamp is kept. On the update below, it is replaced by the
        // current year.
        assertEquals("50 Kasa 50 1 2 2001", row("PosId=50"));
        PosDao.writePos(conn, pos(50, "Kasa 50b", "2001-01-01 00:00:00"), "", SyncMode.SYNCHRONIZATION_WITH_CHECK, false, false);
        assertEquals("50 Kasa 50b 1 2" + YEAR, row("PosId=50"));

        // REGENERATEDATABASE: a stored row with a later LastUpdate wins, an older one is overwritten with the caller's stamp.
        PosDao.writePos(conn, pos(50, "Stara", "2002-01-01 00:00:00"), "", SyncMode.REGENERATEDATABASE, false, false);
        // 2002 is earlier than the current-year stamp now stored, so the name stays Kasa 50b. 2100
        // is later, so both the name Nowa and the 2100 stamp are written.
        assertEquals("50 Kasa 50b 1 2" + YEAR, row("PosId=50"));
        PosDao.writePos(conn, pos(50, "Nowa", "2100-01-01 00:00:00"), "", SyncMode.REGENERATEDATABASE, false, false);
        assertEquals("50 Nowa 1 2 2100", row("PosId=50"));
        // The two rows are PosId 1 and PosId 50.
        assertEquals(2L, TestDb.scalar(DB, "select count(*) from Pos"));

        // A write that the database refuses at commit fails and leaves nothing behind.
        TestDb.exec(DB, "ALTER TABLE Pos ADD UNIQUE (ExternalId) DEFERRABLE INITIALLY DEFERRED");
        // Because the unique constraint is deferred, the insert passes and only the commit fails.
        // Row 50 already has externalId K-Nowa. The count staying at 2 shows the insert was rolled
        // back.
        assertThrows(DataAccessException.class, () -> PosDao.writePos(conn, pos(null, "Nowa", null), "", SyncMode.NORMAL, false, false));
        assertEquals(2L, TestDb.scalar(DB, "select count(*) from Pos"));
    }

    @Test
    void posGroupAndConfigParam() throws Exception {
        // Seeds group 3 and a PosConfigParam row for group 3, Drukarka and Port, with the value
        // COM1.
        TestDb.backoffice(DB, "INSERT INTO PosGroup VALUES (3, 'Grupa', 1, getdate(), getdate())",
                "INSERT INTO PosConfigParam VALUES (3, 'Drukarka', 'Port', 1, 'COM1', getdate())");
        PosDao.setConnection(IDS);
        DbConnection conn = TestDb.connect(DB);
        DbRowTemplate group = new DbRowTemplate();
        group.put("PosGroupId", 3);
        group.put("Name", "Grupa B");
        group.put("IsDeleted", true);
        // Writing group 3 updates the seeded row, and IsDeleted true becomes IsActive 0. Writing
        // the same map with PosGroupId 4 inserts a second row.
        PosDao.writePosGroup(group, conn, "", false, false);
        assertEquals("Grupa B 0", TestDb.scalar(DB, "select concat_ws(' ', Name, IsActive) from PosGroup where PosGroupId=3"));
        group.put("PosGroupId", 4);
        PosDao.writePosGroup(group, conn, "", false, false);
        assertEquals(2L, TestDb.scalar(DB, "select count(*) from PosGroup"));

        assertEquals("COM1", PosDao.readConfigParamValue(conn, 3, "Drukarka", "Port", IDS, false));
        // A missing parameter returns an empty string here rather than throwing.
        assertEquals("", PosDao.readConfigParamValue(conn, 3, "Drukarka", "Baud", IDS, true));
    }
}

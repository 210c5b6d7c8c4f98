/*
 * Checks ShopRepository.writeShop and its readers against a recreated backoffice database. A shop
 * is a DataMap whose Operators/OldOperators and Customers/OldCustomers lists drive activation rows
 * in OperatorShops and CustomerShopJD, and whose IsFullNextExport flag is stored in ShopConfig.
 * summary flattens a shop to one line, so written, updated and reread shops can be compared as
 * strings, and pairs reads link tables as key:value text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static unnamed.CustomerDaoTest.list;
import static unnamed.CustomerDaoTest.map;
import static unnamed.CustomerDaoTest.pairs;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class ShopRepositoryTest {

    static final String DB = "t_backoffice_shop";
    /**
     * The shared converter instance, cast to IdMapper, is passed to every repository call and
     * turns plain numbers into ids through fromId.
     */
    static final IdMapper IDS = (IdMapper) ParamConverterFactory.getInstance();

    /** ShopId, Name, NIP, Number, CustomerId, GroupId, IsDeleted, IsFullNextExport and the categories. */
    static String summary(DataMap shop) {
        StringBuilder s = new StringBuilder(shop.getString("ShopId") + " " + shop.getString("Name") + " " + shop.getString("NIP") + " "
                + shop.getInt("Number") + " " + shop.getString("CustomerId") + " " + shop.getString("GroupId") + " "
                + shop.getBoolean("IsDeleted") + " " + shop.getBoolean("IsFullNextExport"));
        for (int i = 0; i < shop.getList("Categories").size(); i++) {
            s.append(" ").append(((DataMap) shop.getList("Categories").get(i)).getString("CatVal"));
        }
        return s.toString();
    }

    @Test
    void writeReadAndSyncShops() throws Exception {
        TestDb.backoffice(DB, "INSERT INTO ShopCategoryValue VALUES (31, 1), (32, 1)",
                "INSERT INTO OperatorShops VALUES (1, 1, 0), (2, 1, 1)",
                "INSERT INTO Operator VALUES (1, NULL), (2, NULL)");
        DbConnection conn = TestDb.connect(DB);
        Timestamp imported = Timestamp.valueOf("2024-01-02 03:04:05.678");

        DataMap shop = map("ShopType", 1, "Name", "Sklep", "ShortName", "S1", "NIP", "123", "Number", 4, "SerialNo", "SN",
                "CustomerId", 10, "IsDeleted", false, "GroupId", 2, "Import", imported, "IsFullNextExport", true,
                "Categories", list(map("CatVal", 31)), "Operators", list(map("OperatorId", 1)), "OldOperators", list(),
                "Customers", list(map("CustomerId", 10)), "OldCustomers", list());
        // ShopId comes out as 1, the first identity value of the fresh database.
        DbRowTemplate written = (DbRowTemplate) ShopRepository.writeShop(shop, conn, conn.getIdentityQuery(), WriteMode.NORMAL, false, IDS, false);
        assertEquals("1 Sklep 123 4 10 2 false true 31", summary(written));
        assertEquals(imported.getTime(), written.getDate("Import").getTime());
        assertEquals("1:1,2:1", pairs(DB, "OperatorId", "IsActive", "OperatorShops"));
        assertEquals("10:1", pairs(DB, "CustomerId", "IsActive", "CustomerShopJD"));

        written.put("Name", "Sklep B");
        written.put("IsFullNextExport", false);
        written.put("Categories", list(map("CatVal", 32)));
        written.put("Operators", list(map("OperatorId", 1)));
        // Operator 2 appears only in OldOperators and customer 10 only in OldCustomers, so both
        // rows are set inactive rather than deleted, and customer 11 is added as active.
        written.put("OldOperators", list(map("OperatorId", 1), map("OperatorId", 2)));
        written.put("Customers", list(map("CustomerId", 11)));
        written.put("OldCustomers", list(map("CustomerId", 10)));
        DataMap updated = ShopRepository.writeShop(written, conn, "", WriteMode.NORMAL, false, IDS, false);
        assertEquals("1 Sklep B 123 4 10 2 false false 32", summary(updated));
        assertEquals("1:1,2:0", pairs(DB, "OperatorId", "IsActive", "OperatorShops"));
        assertEquals("10:0,11:1", pairs(DB, "CustomerId", "IsActive", "CustomerShopJD"));
        // Reading by customer 10 returns the same shop, so the new Customers list leaves the
        // shop's own CustomerId at 10.
        assertEquals(summary(updated), summary(ShopRepository.readShopByCustomerId(IDS.fromId(10), conn, IDS, false)));
        assertEquals(1L, TestDb.scalar(DB, "select count(*) from ShopConfig"));

        // An update that the database refuses at commit fails instead of giving back the stored shop.
        TestDb.exec(DB, "INSERT INTO Shop (ShopId, Name, NIP, IsActive) VALUES (8, 'Inny', '999', 1)");
        // A deferred unique NIP constraint lets the UPDATE run and fail only at commit; the
        // exception and the unchanged NIP 123 show that the shop row is rolled back.
        TestDb.exec(DB, "ALTER TABLE Shop ADD UNIQUE (NIP) DEFERRABLE INITIALLY DEFERRED");
        ((DbRowTemplate) updated).put("NIP", "999");
        assertThrows(ShopWriteException.class, () -> ShopRepository.writeShop(updated, conn, "", WriteMode.NORMAL, false, IDS, false));
        assertEquals("123", TestDb.scalar(DB, "select NIP from Shop where ShopId=1"));

        // A shop without a stored flag reads false, and the flag is stored for it.
        TestDb.exec(DB, "INSERT INTO Shop (ShopId, Name, IsActive, GroupId) VALUES (9, 'Bez flagi', 1, 2)");
        // Shop 9 has no ShopConfig row: with true as the last argument the read reports
        // IsFullNextExport false and inserts ParamValue 0, while the missing NIP, Number and
        // CustomerId read as null, 0 and null.
        assertEquals("9 Bez flagi null 0 null 2 false false", summary(ShopRepository.readShopById(IDS.fromId(9), conn, IDS, true)));
        assertEquals("9:0", pairs(DB, "ShopId", "ParamValue", "ShopConfig where ShopId=9"));
    }

    @Test
    void anExplicitNewShopIdIsTheIdThatComesBack() throws Exception {
        // Identity has already handed out ShopIds 1 and 2, and shop 2 has category 32, which the
        // write leaves in place.
        TestDb.backoffice(DB, "INSERT INTO Shop (Name, IsActive) VALUES ('A', 1), ('B', 1)", "INSERT INTO ShopCategoryValues VALUES (2, 32)");
        DbConnection conn = TestDb.connect(DB);
        Object[] fields = {"ShopType", 1, "Name", "Sklep", "CustomerId", null, "IsDeleted", false, "Creation", Timestamp.valueOf("2024-01-01 00:00:00"),
                "IsFullNextExport", true, "Categories", list(map("CatVal", 31))};
        DbRowTemplate shop = map(fields);
        shop.put("ShopId", 31);
        // In SYNCHRONIZATION_WITH_CHECK mode the given ShopId 31 is kept and used for its category
        // and ShopConfig rows, the latter holding 1 for IsFullNextExport true.
        DataMap written = ShopRepository.writeShop(shop, conn, conn.getIdentityQuery(), WriteMode.SYNCHRONIZATION_WITH_CHECK, false, IDS, false);
        assertEquals("31", written.getString("ShopId"));
        assertEquals("2:32,31:31", pairs(DB, "ShopId", "CategoryValueId", "ShopCategoryValues"));
        assertEquals("31:1", pairs(DB, "ShopId", "ParamValue", "ShopConfig"));

        // A NORMAL write without a ShopId then gets 32, the id after the explicit 31, not 3.
        assertEquals("32", ShopRepository.writeShop(map(fields), conn, conn.getIdentityQuery(), WriteMode.NORMAL, false, IDS, false).getString("ShopId"));
    }
}

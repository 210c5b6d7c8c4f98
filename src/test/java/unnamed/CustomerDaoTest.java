/*
 * Exercises the customer write path against a back-office test database. A new customer is written
 * with one card and two categories, read back, then updated with new categories and product and
 * supplier-product lists. The test then checks that a duplicate card and a commit-time constraint
 * failure both roll back. Shop links, external ids and the case of a missing Categories key are
 * checked last. Every step depends on the rows left by the previous ones, and the shared converter
 * IDS turns ids into DbValue and back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CustomerDaoTest {

    static final String DB = "t_backoffice_customer";
    static final ParamConverter IDS = ParamConverterFactory.getInstance();

    /**
     * Entries alternate key, value, key, value; an odd count runs past the array end, and a
     * repeated key replaces the earlier value.
     */
    static DbRowTemplate map(Object... entries) {
        DbRowTemplate map = new DbRowTemplate();
        for (int i = 0; i < entries.length; i += 2) {
            map.put((String) entries[i], entries[i + 1]);
        }
        return map;
    }

    /**
     * Rows go into a STRUCT result set in the given order, the form that nested lists such as
     * Cards take.
     */
    static DbResultSet list(DataMap... rows) {
        DbResultSet list = new DbResultSet(DataType.STRUCT);
        for (DataMap row : rows) {
            list.add(row);
        }
        return list;
    }

    /** "k:v,..." of two columns of a table, in key order. */
    static Object pairs(String db, String key, String value, String from) throws Exception {
        // PostgreSQL concat treats a null as empty text, so a null value shows as "5:" rather than
        // dropping the row.
        return TestDb.scalar(db, "select string_agg(concat(" + key + ", ':', " + value + "), ',' order by " + key + ") from " + from);
    }

    /** CustomerId, Name, City, CustomerExtId, DiscountLevel, DiscountRate, ShopIdJD, cards (code, lock, valid until) and categories. */
    static String summary(DataMap c) throws Exception {
        // Only the first card is summarized, so a customer without cards would fail here.
        DataMap card = (DataMap) c.getList("Cards").get(0);
        String s = c.getString("CustomerId") + " " + c.getString("Name") + " " + c.getString("City") + " "
                + c.getString("CustomerExtId") + " " + c.getInt("DiscountLevel") + " " + c.getString("DiscountRate") + " "
                + c.getString("ShopIdJD") + " " + c.getList("Cards").size() + card.getString("CardCode") + card.getBoolean("Lock") + " " + card.getDate("Date");
        // A sorted set makes the category part independent of the order in which categories are
        // read back.
        java.util.TreeSet<String> categories = new java.util.TreeSet<>();
        for (int i = 0; i < c.getList("Categories").size(); i++) {
            categories.add(((DataMap) c.getList("Categories").get(i)).getString("CatVal"));
        }
        return s + " " + categories;
    }

    @Test
    void writeReadAndLinkCustomers() throws Exception {
        TestDb.backoffice(DB, "INSERT INTO DiscountLevel VALUES (2, 5.5)",
                "INSERT INTO CustomerCategoryValue VALUES (11, 1), (12, 1)",
                "INSERT INTO Product VALUES (1, NULL), (3, 99), (5, 1)",
                "INSERT INTO SupplierProduct VALUES (1, 7, 1)");
        DbConnection conn = TestDb.connect(DB);

        DataMap customer = map("CustomerId", null, "Name", "Jan", "City", "Łódź", "Shop", false, "DiscountLevel", 2,
                "CustomerExtId", "EXT1", "ShopIdJD", 5, "Cards", list(map("CardCode", "C1", "Lock", false, "Date", java.sql.Timestamp.valueOf("2030-01-02 00:00:00"))),
                "Categories", list(map("CatVal", 11), map("CatVal", 12)));
        DbRowTemplate read = (DbRowTemplate) CustomerDao.write(customer, conn, conn.getIdentityQuery(), WriteMode.NORMAL, false, false, IDS, true);
        // The new customer gets id 1, and discount level 2 brings the rate 5.5 from DiscountLevel,
        // shown with four decimals.
        assertEquals("1 Jan Łódź EXT1 2 5.5000 5 1C1false 2030-01-02 [11, 12]", summary(read));
        assertEquals(read.getId("CustomerId"), CustomerDao.readByExternalId("EXT1", conn, IDS).getId("CustomerId"));

        // The read card is written back as read (its id, valid-until date), now locked.
        ((DbRowTemplate) read.getList("Cards").get(0)).put("Lock", true);
        read.put("Name", "Jan K");
        read.put("Categories", list(map("CatVal", 12)));
        read.put("Products", list(map("ProductId", 1), map("ProductId", 3)));
        read.put("OldProducts", list(map("ProductId", 3), map("ProductId", 5)));
        read.put("SupplierProducts", list(map("ProductId", 2)));
        read.put("OldSupplierProducts", list(map("ProductId", 7)));
        // An update passes an empty identity query, since the id is already known.
        DataMap updated = CustomerDao.write(read, conn, "", WriteMode.NORMAL, false, false, IDS, true);
        assertEquals("1 Jan K Łódź EXT1 2 5.5000 5 1C1true 2030-01-02 [12]", summary(updated));
        // Product 1 gains the customer's id 1, product 5, listed only as old, is cleared, and
        // product 3, listed in both lists, keeps 99.
        assertEquals("1:1,3:99,5:", pairs(DB, "ProductId", "ProducerId", "Product"));
        // Supplier product 2 is added as active and product 7, listed only as old, is set
        // inactive.
        assertEquals("2:1,7:0", pairs(DB, "ProductId", "IsActive", "SupplierProduct"));

        // Another customer with the same card code is refused; the transaction takes its row back too.
        DataMap other = map("CustomerId", null, "Name", "Anna", "Shop", false, "Cards", list(map("CardCode", "C1", "Lock", false)));
        // The card code C1 already belongs to customer 1, so this write fails and the customer row
        // it inserted is rolled back.
        assertThrows(ShopWriteException.class, () -> CustomerDao.write(other, conn, conn.getIdentityQuery(), WriteMode.NORMAL, false, false, IDS, true));
        assertEquals(1L, TestDb.scalar(DB, "select count(*) from Customer"));

        DbValue id = updated.getId("CustomerId");
        CustomerDao.updateShopLink(id, IDS.fromId(6), conn, IDS, false);
        CustomerDao.updateShopLink(id, IDS.fromId(5), conn, IDS, false);
        // Linking shop 5 after shop 6 leaves only the latest link active.
        assertEquals("5:1,6:0", pairs(DB, "ShopId", "IsActive", "CustomerShopJD"));
        CustomerDao.deactivateShops(id, conn, IDS);
        assertEquals("5:0,6:0", pairs(DB, "ShopId", "IsActive", "CustomerShopJD"));

        // Without the Categories key the stored categories stay.
        CustomerDao.write(map("CustomerId", id, "Name", "Jan K", "Shop", false, "CustomerExtId", "EXT1"), conn, "", WriteMode.NORMAL, false, false, IDS, true);
        assertEquals("1:12", pairs(DB, "CustomerId", "CategoryValueId", "CustomerCategoryValues"));

        // A write that the database refuses at commit fails and leaves nothing behind.
        TestDb.exec(DB, "ALTER TABLE Customer ADD UNIQUE (Name) DEFERRABLE INITIALLY DEFERRED");
        assertThrows(ShopWriteException.class, () -> CustomerDao.write(map("CustomerId", null, "Name", "Jan K", "Shop", false), conn,
                conn.getIdentityQuery(), WriteMode.NORMAL, false, false, IDS, true));
        assertEquals(1L, TestDb.scalar(DB, "select count(*) from Customer"));

        CustomerDao.addExternalId(map("CustomerId", id, "CustomerExtId", "EXT2"), conn, false);
        assertEquals("EXT2", TestDb.scalar(DB, "select ExternalId from Customer"));
        // With the last argument true, a map without CustomerId is refused with
        // ExternalIdException.
        assertThrows(ExternalIdException.class, () -> CustomerDao.addExternalId(map("CustomerExtId", "X"), conn, true));
    }
}

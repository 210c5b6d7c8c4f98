/*
 * Runs OperatorShopLinks and ProductProducerUpdater against a database seeded with one operator,
 * an inactive link to shop 5 and one product. It checks the flags and producer ids they write and
 * that LastUpdate gets set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class OperatorShopLinksTest {

    @Test
    void activateAndDeactivateAnOperatorInAShopAndSetAProductsProducer() throws Exception {
        String db = "t_db_links";
        TestDb.backoffice(db, "INSERT INTO Operator VALUES (1, NULL)", "INSERT INTO OperatorShops VALUES (1, 5, 0)",
            "INSERT INTO Product VALUES (1, NULL, NULL)");
        IdConverter ids = ParamConverterFactory.getInstance();
        // Activation takes the operator first and the shop second.
        OperatorShopLinks.activateOperatorShop(DbValue.of(1), DbValue.of(5), ids, TestDb.connect(db), true);
        assertEquals(1, TestDb.scalar(db, "select IsActive from OperatorShops"));
        assertNotNull(TestDb.scalar(db, "select LastUpdate from Operator"));
        // Shop 6 has no link row beforehand, yet after this call an active row exists for it.
        OperatorShopLinks.activateOperatorShop(DbValue.of(1), DbValue.of(6), ids, TestDb.connect(db), true);
        assertEquals(1, TestDb.scalar(db, "select IsActive from OperatorShops where ShopId=6"));
        // Deactivation takes the shop first and the operator second, the reverse of activation.
        OperatorShopLinks.deactivateOperatorShop(DbValue.of(5), DbValue.of(1), ids, TestDb.connect(db), true);
        assertEquals(0, TestDb.scalar(db, "select IsActive from OperatorShops where ShopId=5"));

        // The producer comes first and the product second.
        ProductProducerUpdater.updateProductProducer(DbValue.of(7), DbValue.of(1), ids, TestDb.connect(db), true);
        assertEquals(7, TestDb.scalar(db, "select ProducerId from Product"));
        assertNotNull(TestDb.scalar(db, "select LastUpdate from Product"));
        // A null producer clears ProducerId back to NULL.
        ProductProducerUpdater.updateProductProducer(DbValue.of(null), DbValue.of(1), ids, TestDb.connect(db), true);
        assertEquals(null, TestDb.scalar(db, "select ProducerId from Product"));
    }
}

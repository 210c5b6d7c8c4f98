/*
 * Checks how TransactionKey turns its time text into the DateTime of its data map.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransactionKeyTest {

    @Test
    void toDataFromMillisText() {
        DataMap data = new TransactionKey("1700000000123", 7, 3, 2).toData();
        assertEquals(2, data.getInt("version"));
        assertEquals(7, data.getInt("DokId"));
        assertEquals(3, data.getInt("localid"));
        assertEquals(2, data.getInt("posnumber"));
        // RemoteId matches a key with the same DokId 7 but other time, localid and posnumber, so
        // it does not depend on those.
        assertEquals(new TransactionKey("0", 7, 0, 0).toData().get("RemoteId"), data.get("RemoteId"));
        assertEquals(1700000000123L, data.getDate("DateTime").getTime());
    }

    @Test
    void textThatIsNoNumberFallsBackToNow() {
        long before = System.currentTimeMillis();
        // 2024-01-01 is not a millisecond count, so DateTime is the current time, bounded by the
        // readings taken before and after.
        long time = new TransactionKey("2024-01-01", 1, 1, 1).toData().getDate("DateTime").getTime();
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }
}

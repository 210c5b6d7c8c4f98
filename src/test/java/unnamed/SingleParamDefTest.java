/*
 * Checks how SingleParamDef keeps integers within their range and handles indexed lists.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SingleParamDefTest {

    @Test
    void integerRangeIndexedListAndDefault() {
        ParamDef port = new SingleParamDef("Port", ParamType.vt_Integer, "port", "99", 1, 10, true);
        assertEquals("1", port.getValue()); // out-of-range default becomes min
        // 50 lies above max 10, so the value reads back as the minimum 1; null gives the same
        // result.
        port.setValue("50");
        assertEquals("1", port.getValue());
        port.setValue("7");
        assertEquals("7", port.copy().getValue());
        port.setValue(null);
        assertEquals("1", port.getValue());

        // The fourth argument, 1, is the default index into A, B, C.
        ParamDef mode = new SingleParamDef("Mode", ParamType.vt_IndexedList, "tryb", 1, new String[] {"A", "B", "C"});
        assertEquals("B", mode.getValue()); // unset value falls back to the default
        assertEquals(1, mode.indexOf());
        mode.setValueByIndex(2);
        assertEquals("C", mode.getValue());
        assertEquals(2, mode.indexOf());
    }
}

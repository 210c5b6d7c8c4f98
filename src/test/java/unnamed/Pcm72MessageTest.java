/*
 * Checks that a Pcm72Message survives conversion to a data map and back, and how the object type
 * is read from a map.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class Pcm72MessageTest {

    @Test
    void toDataAndBack() {
        Pcm72Message msg = new Pcm72Message();
        DbRowTemplate pos = new DbRowTemplate();
        pos.put("PosNumber", 4);
        msg.setPosData(pos);
        DataMap data = msg.toData();
        // The type key is written in lower case, and a message whose type was never set reports
        // UnsupportedOperation.
        assertEquals("UnsupportedOperation", data.getString("pospcm72objecttype"));

        Pcm72Message back = new Pcm72Message(data);
        assertSame(ObjectType.UnsupportedOperation, back.getObjectType());
        // The rebuilt message holds the same Pcm72Data instance, not a copy.
        assertSame(msg.getPcm72Data(), back.getPcm72Data());
        assertEquals(4, back.toData().getMap("posData").getInt("posnumber"));

        DbRowTemplate unknown = new DbRowTemplate();
        unknown.put("PosPcm72ObjectType", "NoSuchType");
        // An unknown type name falls back to UnsupportedOperation, but a map with no type key
        // throws NullPointerException.
        assertSame(ObjectType.UnsupportedOperation, new Pcm72Message(unknown).getObjectType());
        assertThrows(NullPointerException.class, () -> new Pcm72Message(new DbRowTemplate()));
    }
}

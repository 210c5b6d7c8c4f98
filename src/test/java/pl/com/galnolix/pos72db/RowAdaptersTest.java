/*
 * Checks two helpers: splitting a string into fixed-size chunks, where the last chunk holds
 * whatever is left, and joining two numbers into a key separated by a semicolon.
 */
package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RowAdaptersTest {

    @Test
    void splitIntoChunksAndCompositeKey() {
        // Seven characters in chunks of three give two full chunks and a one-character tail.
        assertArrayEquals(new String[] {"abc", "def", "g"}, PosConfigParam.splitIntoChunks("abcdefg", 3));
        assertArrayEquals(new String[] {"ab", "cd"}, PosConfigParam.splitIntoChunks("abcd", 2));
        assertEquals("12;5", CustomerConsent.compositeKey(12, 5));
    }
}

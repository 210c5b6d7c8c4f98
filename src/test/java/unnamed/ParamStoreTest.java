/*
 * Checks that ParamStore writes values through to its file and reads them back. Lookups ignore
 * case. Missing keys fail or return a default. Saving keeps the file's comment, blank line and
 * order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ParamStoreTest {

    @Test
    void aValueSurvivesTheFile() throws Exception {
        Path file = Files.createTempFile("program", ".conf");
        Files.writeString(file, "; ustawienia\n[Database]\nUserName=sa\n\n[Other]\nA=1\n");
        ParamStore store = ParamStoreFactory.load(file.toString());
        // The section is named in lower case here and read back in a different case below, so
        // section and key names ignore case.
        store.setString("database", "ConnectString", "jdbc:postgresql://h/db?a=b");
        store.setInt("LocalParams", "ReceiptActiveTime", 60);
        store.setBoolean("LocalParams", "EAN8", false);

        // A second load from the same file shows the values were written to disk.
        ParamStore read = ParamStoreFactory.load(file.toString());
        assertEquals("jdbc:postgresql://h/db?a=b", read.getString("DATABASE", "connectstring"));
        assertEquals("sa", read.getParam("Database", "UserName"));
        assertEquals(60, read.getInt("LocalParams", "ReceiptActiveTime", 0));
        assertFalse(read.getBoolean("LocalParams", "EAN8", true));
        // A missing key with no default throws ConfigException, while the version with a default
        // returns the default.
        assertThrows(ConfigException.class, () -> read.getString("Database", "Drivers"));
        assertEquals("x", read.getString("Database", "Drivers", "x"));
        assertEquals(7, read.getInt("Other", "B", 7));
        // The new key goes at the end of its existing section, before the blank line. The comment
        // line is kept, and the new section is added at the end of the file.
        assertEquals("; ustawienia\n[Database]\nUserName=sa\nConnectString=jdbc:postgresql://h/db?a=b\n\n[Other]\nA=1\n"
            + "[LocalParams]\nReceiptActiveTime=60\nEAN8=false\n", Files.readString(file));
    }
}

/*
 * Tests the database-registry lookups and the AES helpers. Ciphertexts are built here with the
 * same scheme the code is expected to decode: an MD5 key, a zero IV and a single block of
 * space-padded text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DatabaseRecordTest {

    /** Base64 AES/CBC/NoPadding (zero IV) of the text filled with spaces to 16 bytes, key MD5(keyText). */
    static String encrypt(String text, String keyText) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(String.format("%-16s", text).getBytes("ISO-8859-2")));
    }

    @Test
    void registryOfBazyDanych() throws Exception {
        String db = "t_db_bazy";
        TestDb.backoffice(db, "INSERT INTO BazyDanych (DbId, NrSeryjny, ZmianaSerial, Aktywny, Nazwa, PclsId) VALUES (1, 'S1', '2024-05-06 07:08:09', 1, 'A', 7),"
            + " (2, 'S1', NULL, 2, 'A', 8), (3, 'S3', NULL, 0, 'A', 9)");
        DbConnection c = TestDb.connect(db);
        // The PclsId column is read only after detectPclsColumn has run, so the stored 7 shows as
        // null before then.
        assertNull(DatabaseRecord.findByDbId(c, 1, false).getPclsId());
        DatabaseRecord.detectPclsColumn(c, false);
        DatabaseRecord one = DatabaseRecord.findByDbId(c, 1, false);
        assertEquals(7, one.getPclsId());
        assertEquals("2024-05-06 07:08:09", one.getSerialChange().toString());
        // Three rows share the name A and two share the serial number S1; both lookups are
        // expected to return DbId 2.
        assertEquals(2, DatabaseRecord.findByName(c, "A", false).getDbId());
        assertEquals(2, DatabaseRecord.findBySerialNumber(c, "S1", false).getDbId());
        // With true, an unknown id yields null.
        assertNull(DatabaseRecord.findByDbId(c, 99, true));
        assertEquals("tajne", DatabaseRecord.decryptPassword(encrypt("tajne", "CMarket dla Web/EXCHANGEPASSWORD")));
    }

    @Test
    void cryptoUtilDecrypts() throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest("k".getBytes(StandardCharsets.UTF_8));
        // decryptAes keeps the space padding, ten spaces after six letters, while decodeText
        // returns the trimmed text.
        assertEquals("zażółć          ", CryptoUtil.decryptAes(encrypt("zażółć", "k"), key));
        assertEquals("zażółć", CryptoUtil.decodeText(encrypt("zażółć", "<TEXT_CIPHER_KEY>")));
        assertThrows(CryptoException.class, () -> CryptoUtil.decryptAes("nie base64!", key));
    }
}

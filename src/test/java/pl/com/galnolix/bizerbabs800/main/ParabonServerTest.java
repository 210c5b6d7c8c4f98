/*
 * Tests the receipt lookup by scanned code from end to end. start injects a fresh database's
 * DataHandler into AppContext's private static field, picks a free port and registers a
 * ParabonRequestHandler on a server there; start must run before ask, which reads that port. ask
 * sends one request as a length-prefixed XML frame over a real socket and parses the reply. found
 * flattens a reply into one space-separated string, so a single assertEquals checks the header and
 * the first item. The tests cover EAN8 and EAN13 codes with a prefix and check digit, a plain
 * number, rejected codes, other request types, reconfiguration through onScan, and a second bind
 * on a busy port.
 */
package pl.com.galnolix.bizerbabs800.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import unnamed.DataHandler;
import unnamed.DataMap;
import unnamed.DbRowTemplate;
import unnamed.ReceiptDbTest;
import unnamed.ServerFactory;
import unnamed.ServerSettings;
import unnamed.TestDb;
import unnamed.XmlSerializer;

/** The receipt lookup by scanned code, over a real socket, as AppContext.initServer sets it up. */
class ParabonServerTest {

    static final String DB = "t_scale_server";
    /**
     * Kept so a test can reconfigure the running handler later with onScan.
     */
    ParabonRequestHandler handler;
    /**
     * Shared by start, which stores the chosen port, and ask, which connects to it.
     */
    ServerSettings settings = new ServerSettings();

    /** Data handler on a fresh database, and a server on a free port with the request handler registered. */
    DataHandler start(BarcodeType format, String prefix, boolean check) throws Exception {
        DataHandler data = ReceiptDbTest.handler(DB, 60);
        // The field is static and private, so it is set on null through reflection. Each call to
        // start replaces the handler that any earlier test left there.
        Field field = AppContext.class.getDeclaredField("dataHandler");
        field.setAccessible(true);
        field.set(null, data);
        // Port 0 lets the operating system choose a free port. The probe is closed before the
        // server is created, and only the number is kept.
        try (ServerSocket probe = new ServerSocket(0)) {
            settings.port = probe.getLocalPort();
        }
        handler = new ParabonRequestHandler("BizerbaBS800", "ExternalServer", format, prefix, check, null, null);
        ServerFactory.createServer(settings).addService(handler);
        return data;
    }

    /** One request as the client sends it; the reply map. */
    DataMap ask(String type, String code) throws IOException {
        DbRowTemplate params = new DbRowTemplate();
        params.put("parabonCode", code);
        DbRowTemplate request = new DbRowTemplate();
        request.put("Service", "ExternalServer");
        request.put("Type", type);
        request.put("Params", params);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        XmlSerializer.serialize(request, "", "", XmlSerializer.createContext(), xml);
        try (Socket s = new Socket("127.0.0.1", settings.port)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // The frame is a four-byte big-endian length from writeInt followed by the XML bytes.
            // The reply has the same shape, and readFully waits for all of its bytes even when
            // they arrive in several TCP packets.
            out.writeInt(xml.size());
            xml.writeTo(out);
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return XmlSerializer.deserialize(new ByteArrayInputStream(reply));
        }
    }

    static String found(DataMap reply) throws Exception {
        DataMap r = reply.getMap("ParabonBizerba");
        // Only the first item is read, and get(0) throws on an empty Items list, so found is used
        // only where a receipt is expected.
        DataMap item = (DataMap) r.getList("Items").get(0);
        // substring(0, 16) cuts the ISO date-time text to minutes, and replace swaps the T for a
        // space. For example, 2024-03-05T14:07:33.1 becomes 2024-03-05 14:07, which is compared
        // with the text minutesAgo returns.
        return reply.getBoolean("IsEmpty") + " " + r.getDecimal("Total") + " " + r.getInt("Number") + " " + r.getInt("ScaleNumber")
            + " " + ((Timestamp) r.get("ScaleTime")).toLocalDateTime().toString().substring(0, 16).replace('T', ' ') + " "
            + r.getList("Items").size() + " " + item.getInt("PLU") + " " + item.getString("Code") + " " + item.getDecimal("Quantity");
    }

    @Test
    void ean8CodeWithCheckDigitGivesTheReceiptAndMarksItRead() throws Exception {
        DataHandler data = start(BarcodeType.EAN8, "2", true);
        String id = data.save(ReceiptDbTest.receipt(123456, 4, "6.00", 2)).toString();
        // 21234569 splits into prefix 2, receipt number 123456 and check digit 9. The weighted sum
        // of 2123456 is 6+1+6+3+12+5+18 = 51, giving (10-1)%10 = 9.
        assertEquals("false 6.00 123456 3 " + ReceiptDbTest.minutesAgo(4) + " 2 101 20001 1.500", found(ask("UdrStruct", "21234569")));
        // A successful lookup marks the receipt as read. The failing lookups in the third test
        // leave the flag at 0.
        assertEquals(1, TestDb.scalar(DB, "select IsReaded from Receipt where ReceiptId = " + id));
    }

    @Test
    void ean13CodeAndShortCodeGiveTheReceipt() throws Exception {
        DataHandler data = start(BarcodeType.EAN13, "290000", true);
        data.save(ReceiptDbTest.receipt(654321, 2, "3.00", 1));
        data.save(ReceiptDbTest.receipt(77, 1, "1.20", 1));
        // 2900006543212 is prefix 290000, number 654321 and check digit 2. The EAN-13 weights
        // 1,3,1,3… give 68, so the check digit is (10-8)%10 = 2. The two-digit code 77 is neither
        // 8 nor 13 digits long and is looked up as a plain receipt number.
        assertEquals("false 3.00 654321 3 " + ReceiptDbTest.minutesAgo(2) + " 1 101 20001 1.500", found(ask("UdrStruct", "2900006543212")));
        assertEquals("false 1.20 77 3 " + ReceiptDbTest.minutesAgo(1) + " 1 101 20001 1.500", found(ask("UdrStruct", "77")));
    }

    @Test
    void badCodesOtherTypesAndBusyPortAndOnScan() throws Exception {
        DataHandler data = start(BarcodeType.EAN8, "2", true);
        String id = data.save(ReceiptDbTest.receipt(123456, 1, "6.00", 1)).toString();
        // 21234568 has the wrong check digit. 31234566 has a correct check digit (sum 54 gives 6)
        // but the wrong prefix. 123456789 has nine digits, and ab has no digits.
        for (String code : new String[] {"21234568", "31234566", "123456789", "ab"}) {
            assertEquals(true, ask("UdrStruct", code).getBoolean("IsEmpty"), code);
        }
        assertEquals(true, ask("echo", "21234569").getBoolean("IsEmpty"));
        assertEquals(true, ask("noSuchType", "21234569").getBoolean("IsEmpty"));
        assertEquals(0, TestDb.scalar(DB, "select IsReaded from Receipt where ReceiptId = " + id));

        // After this call the handler expects EAN13 codes with prefix 290000 and no check-digit
        // test. The EAN8 code is refused, while 2900001234560 is accepted although its real check
        // digit is 6 (weighted sum 74).
        handler.onScan(BarcodeType.EAN13, "290000", false);
        assertEquals(true, ask("UdrStruct", "21234569").getBoolean("IsEmpty"));
        assertEquals(false, ask("UdrStruct", "2900001234560").getBoolean("IsEmpty"));

        // The first server still holds the port, so binding a second one there fails.
        assertThrows(IOException.class, () -> ServerFactory.createServer(settings));
    }
}

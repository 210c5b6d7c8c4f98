// Stand-in for the point-of-sale client (the real client is another program, not in this repository).
// It asks the scale program's server for a stored receipt by its scanned code and prints the reply.
// Wire format: 4-byte big-endian length + the map as XML in unnamed.XmlSerializer's format.
// Usage: java stubs/client/ParabonClient.java <port> <code>
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ParabonClient {

    public static void main(String[] args) throws Exception {
        String code = args[1].replace("&", "&amp;").replace("<", "&lt;");
        String xml = "<Message><v n=\"Service\" t=\"s\">ExternalServer</v><v n=\"Type\" t=\"s\">UdrStruct</v>"
            + "<v n=\"Params\" t=\"m\"><v n=\"parabonCode\" t=\"s\">" + code + "</v></v></Message>";
        byte[] request = xml.getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(args[0]))) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(request.length);
            out.write(request);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            System.out.print(new String(reply, StandardCharsets.UTF_8));
        }
    }
}

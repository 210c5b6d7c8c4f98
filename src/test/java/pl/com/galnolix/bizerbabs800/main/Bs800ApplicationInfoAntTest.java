/*
 * Runs the build-info generator's main twice. With an output path, the file must end up as exactly
 * four XML lines even though it first held longer text. With no arguments, the printed message is
 * captured from standard output and checked.
 */
package pl.com.galnolix.bizerbabs800.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Bs800ApplicationInfoAntTest {

    @Test
    void writesBuildInfoAndComplainsWithoutPath(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("out.xml");
        // The old content is longer than the new content, so the four-line check only passes if
        // main replaces the whole file rather than overwriting its start.
        Files.writeString(out, "leftover text longer than the new content ".repeat(10));
        Bs800ApplicationInfoAnt.main(new String[] { out.toString() });
        assertEquals(List.of("<project>", "<property name=\"ProductionDate\" value=\"20221201\"/>",
                "<property name=\"ApplicationVersion\" value=\"7.8.64.187\"/>", "</project>"), Files.readAllLines(out));

        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // UTF-8 is used both for printing and for decoding the buffer, so the Polish diacritics in
        // the message compare correctly. The finally block restores the real stream even if main
        // throws.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            Bs800ApplicationInfoAnt.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("Brak podanej ścieżki do pliku", buf.toString(StandardCharsets.UTF_8).trim());
    }
}

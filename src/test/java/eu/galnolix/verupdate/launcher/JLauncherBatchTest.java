/*
 * Starts the JLauncherBatch main class as a separate java process in a temporary folder that holds
 * an installed app folder and its update subfolder. setUp builds an older prog.jar and a newer one
 * that differs by one extra entry, plus lib/a.txt holding old and new text, so each test can tell
 * whether the update was copied over. Both jars run Probe, which marks a run with ran.txt, while
 * the launcher.conf Command marks its run with a file named touched. The tests cover updating and
 * then running, by jar path and by conf, as well as -old, usage output and a missing update
 * folder.
 */
package eu.galnolix.verupdate.launcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher runs in a child JVM (headless, so its messages go to stderr). */
class JLauncherBatchTest {

    /** The program the launcher starts: leaves ran.txt in its working folder. */
    public static class Probe {
        public static void main(String[] args) throws Exception {
            // A relative path, so the file lands in the started program's working folder, which
            // the tests expect to be the temp folder the launcher ran in.
            Files.writeString(Path.of("ran.txt"), "ran");
        }
    }

    @TempDir Path dir;
    Path app, update, newJar;

    @BeforeEach
    void setUp() throws Exception {
        app = Files.createDirectories(dir.resolve("app"));
        update = Files.createDirectories(app.resolve("update"));
        jar(app.resolve("prog.jar"), false);
        newJar = jar(update.resolve("prog.jar"), true);
        Files.writeString(Files.createDirectories(app.resolve("lib")).resolve("a.txt"), "old");
        Files.writeString(Files.createDirectories(update.resolve("lib")).resolve("a.txt"), "new");
    }

    @Test
    void jarPathUpdatesThenRunsTheProgram() throws Exception {
        // Copied before launch, because a successful update removes update/prog.jar.
        Path expected = Files.copy(newJar, dir.resolve("expected.jar"));
        launch(app.resolve("prog.jar").toString());
        assertUpdated(expected);
        assertTrue(waitFor(dir.resolve("ran.txt")), "java -jar prog.jar ran");
    }

    @Test
    void launcherConfUpdatesThenRunsItsCommand() throws Exception {
        Path expected = Files.copy(newJar, dir.resolve("expected.jar"));
        launch(conf(update).toString());
        assertUpdated(expected);
        assertTrue(waitFor(dir.resolve("touched")));
    }

    @Test
    void oldStartsTheFirstInstanceWithoutUpdate() throws Exception {
        byte[] installed = Files.readAllBytes(app.resolve("prog.jar"));
        launch(conf(update).toString(), "-old");
        // Read without waitFor, so with -old the program must already have written the file when
        // launch returns.
        assertEquals("ran", Files.readString(dir.resolve("ran.txt")));
        assertArrayEquals(installed, Files.readAllBytes(app.resolve("prog.jar")));
        // The update jar is still in place, so no update ran.
        assertTrue(Files.exists(newJar));
        assertFalse(Files.exists(dir.resolve("touched")));
    }

    @Test
    void noOrUnknownArgumentShowsUsage() throws Exception {
        // Usage must be printed and the launcher must still exit with code 0, which launch
        // asserts.
        assertTrue(launch().contains("JLauncherBatch <program.jar> | <launcher.conf> [-old]"));
        assertTrue(launch("abc").contains("JLauncherBatch <program.jar> | <launcher.conf> [-old]"));
        assertFalse(Files.exists(dir.resolve("ran.txt")));
    }

    @Test
    void missingUpdateFolderIsCreatedAndCommandStillRuns() throws Exception {
        byte[] installed = Files.readAllBytes(app.resolve("prog.jar"));
        Path missing = dir.resolve("missing");
        launch(conf(missing).toString());
        // The launcher creates the absent UpdatePath folder, and with nothing to copy the
        // installed jar stays byte for byte the same.
        assertTrue(Files.isDirectory(missing));
        assertArrayEquals(installed, Files.readAllBytes(app.resolve("prog.jar")));
        assertTrue(waitFor(dir.resolve("touched")));
    }

    private void assertUpdated(Path expected) throws Exception {
        // Files.mismatch returns -1 only when both files have identical content.
        assertEquals(-1, Files.mismatch(expected, app.resolve("prog.jar")));
        assertEquals("new", Files.readString(app.resolve("lib/a.txt")));
        assertFalse(Files.exists(newJar));
    }

    private Path conf(Path updatePath) throws Exception {
        // The Command runs the system's touch command, which creates the touched file in the temp
        // folder.
        return Files.writeString(dir.resolve("launcher.conf"), "CurrentPath=" + app + "\nUpdatePath=" + updatePath
                + "\nCurrentJarName=prog.jar\nCommand=touch " + dir.resolve("touched") + "\n");
    }

    /** A runnable jar whose Main-Class is Probe (found through Class-Path in the test classes). */
    private static Path jar(Path file, boolean newer) throws Exception {
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Probe.class.getName());
        // Class-Path is the location of the test classes, so java -jar on this jar can load Probe
        // from there.
        m.getMainAttributes().put(Attributes.Name.CLASS_PATH,
                Probe.class.getProtectionDomain().getCodeSource().getLocation().toString());
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file.toFile()), m)) {
            // The empty newer.txt entry exists only to make the two jars' bytes differ.
            if (newer) out.putNextEntry(new ZipEntry("newer.txt"));
        }
        return file;
    }

    private String launch(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), JLauncherBatch.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so the headless messages are captured. The output is read
        // to the end before waitFor, so a full pipe cannot stall the child.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // Every run, including the usage runs, must exit with code 0; the captured output becomes
        // the failure message.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    private static boolean waitFor(Path file) throws InterruptedException {
        // Polls at most 100 times at 100 ms, about ten seconds, because the started program or
        // command may still be running when the launcher exits.
        for (int i = 0; i < 100 && !Files.exists(file); i++) Thread.sleep(100);
        return Files.exists(file);
    }
}

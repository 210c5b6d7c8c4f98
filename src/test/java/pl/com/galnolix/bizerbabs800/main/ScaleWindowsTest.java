/*
 * Drives the whole scale program through its Swing windows. start recreates the database from the
 * project's SQL script, builds a working folder and constructs AppContext, whose main frame is
 * then found through the receipt listener. Each test acts as a user would: it clicks buttons and
 * menu items on the event thread through edt, answers message boxes with dialog, catches newly
 * opened frames with open, and reads fields through next, which returns the component laid out
 * right after a caption. The main frame, the working folder and program.conf are static and
 * shared, so settings saved by one test carry into the tests after it. Receipts are inserted with
 * plain SQL and looked up through found, which reuses ParabonServerTest's socket client on the
 * port written to program.conf.
 */
package pl.com.galnolix.bizerbabs800.main;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.*;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.*;

/** The scale program's windows, started as BizerbaMainEntry does, used through menus and buttons. */
class ScaleWindowsTest {

    static final String DB = "t_windows_app";
    static File dir;
    static JFrame main;

    @BeforeAll
    static void start() throws Exception {
        // The schema script is read as UTF-8 from the project tree, so the tests must run from the
        // project root.
        TestDb.recreate(DB, new String(Files.readAllBytes(Paths.get("src/main/sql/receipts-postgresql.sql")), "UTF-8"));
        dir = workDir();
        // The folder path is passed with a trailing separator. After construction, the receipt
        // listener is a component inside the main frame, so its window ancestor is that frame.
        new AppContext(new File(dir, "program.conf").getAbsolutePath(), dir.getAbsolutePath() + File.separator);
        main = (JFrame) SwingUtilities.getWindowAncestor((Component) AppContext.getReceiptListener());
    }

    /** A working folder: program.conf (this test's database, a free listener port), the stand-in's test files. */
    static File workDir() throws Exception {
        // The three files from stubs/scale are copied into a testconnection subfolder. swcwin.exe
        // is then marked executable, since the copy is not relied on to keep that bit.
        File d = Files.createTempDirectory("t_windows").toFile(), t = new File(d, "testconnection");
        t.mkdirs();
        for (String f : new String[] { "swcwin.exe", "devtcp.dat", "devcom.dat" })
            Files.copy(Paths.get("stubs/scale", f), new File(t, f).toPath());
        new File(t, "swcwin.exe").setExecutable(true);
        int port;
        // The free port is written as IpListener, so the program's listener and found agree on it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // RefreshTime and Ean8Prefix=2 seed the parameters window. Its test expects the prefix 2
        // before it saves EAN13 settings over this file.
        Files.write(new File(d, "program.conf").toPath(), ("[Database]\nDrivers=org.postgresql.Driver\n"
                + "ConnectString=jdbc:postgresql://127.0.0.1:5432/" + DB + "\nUserName=postgres\n"
                + "[LocalParams]\nTypeTCPIP=true\nIpListener=" + port + "\nRefreshTime=100\nEan8Prefix=2\n").getBytes("UTF-8"));
        return d;
    }

    @Test
    void mainWindowShowsTheNewestReceipt() throws Exception {
        assertTrue(main.isShowing());
        assertEquals("Serwer Wymiany Danych Bizerba  - Acme Sp z.o.o  -  " + AppContext.getVersionString(), main.getTitle());
        assertEquals(new Dimension(800, 600), main.getSize());
        assertNotNull(find(main, JPanel.class, p -> p.getBorder() instanceof TitledBorder
                && "Ostatni paragon otrzymany z wagi BS 800".equals(((TitledBorder) p.getBorder()).getTitle())));
        // Before any receipt arrives, the number label holds a single space.
        assertEquals(" ", text(next(main, "Numer paragonu z urządzenia: ")));
        JTable items = find(main, JTable.class, t -> true);
        assertEquals(0, items.getRowCount());

        Receipt r = ReceiptFactory.createReceipt();
        r.setNumber(123);
        r.setScaleNumber(4);
        r.setScaleTime(2024, 3, 5, 14, 7);
        r.setTotal(MoneyFormat.parse("7.50"));
        r.addItem(ReceiptFactory.createReceiptItem(1, 17, "2000017000005", MoneyFormat.parse("1.5"),
                MoneyFormat.parse("5"), MoneyFormat.parse("5"), MoneyFormat.parse("7.5")));
        AppContext.getReceiptListener().update(r);
        // An empty invokeAndWait returns only after everything queued on the event thread before
        // it has run. This lets the labels changed through update settle before they are read.
        edt(() -> { });

        assertEquals("123", text(next(main, "Numer paragonu z urządzenia: ")));
        assertEquals("4", text(next(main, "Numer urządzenia: ")));
        String when = text(next(main, "Data paragonu z urządzenia: "));
        // Only the day and time parts are checked, so any other text around them in the label does
        // not matter.
        assertTrue(when.contains("05.03.2024") && when.contains("14:07"), when);
        assertEquals("7.50 zł", text(next(main, "Do zapłaty: ")));
        assertEquals(1, items.getRowCount());
        assertEquals(Arrays.asList("1", "2000017000005", "17", "1", "1.500", "5.00 zł", "5.00 zł", "7.50 zł"), row(items, 0));

        // Settings naming a driver that is not there: the message at start, then a DbException from every query.
        File bad = File.createTempFile("program", ".conf");
        // The array gives the lambda somewhere to hand out the controller it builds. The message
        // box appears during createController, and dialog answers it.
        Files.write(bad.toPath(), "[Database]\nDrivers=no.such.Driver\nConnectString=x\nUserName=postgres\n".getBytes("UTF-8"));
        DbController[] broken = new DbController[1];
        assertEquals("Brak połączenia z bazą danych.", dialog(() -> broken[0] = DbControllerFactory.createController(
                ParamStoreFactory.load(bad.getPath()), 36000)));
        // Waits for whatever createController left queued after its message was closed.
        edt(() -> { });
        assertThrows(DbException.class, broken[0]::testConnection);
    }

    @Test
    void programParametersSaveApplyReloadAndTest() throws Exception {
        receipt(51, LocalDate.now().plusDays(1) + " 10:00", 0, "5"); // days the browser test does not show
        receipt(52, LocalDate.now().minusDays(2) + " 10:00", 0, "5");
        // Receipt 52 is two days old and is still found under the settings from workDir. After
        // ReceiptActiveTime is set to 60, the same code is refused.
        assertTrue(found("52"));
        // Reads the reader thread's private running flag through reflection, on the instance
        // AppContext.getDeviceServer returns. Opening this window must clear the flag and disable
        // the main frame, and closing it must undo both.
        Field running = BizerbaReaderThread.class.getDeclaredField("running");
        running.setAccessible(true);
        JFrame w = open("Parametry programu");
        assertFalse(running.getBoolean(AppContext.getDeviceServer()), "reader paused while the window is open");
        assertFalse(main.isEnabled());
        JTextField ip = (JTextField) next(w, "TCP/IP");
        assertEquals("127.0.0.1", ip.getText());
        assertEquals("2", text(next(w, "Przedrostek kodu kreskowego: ")));

        // All edits run in one event-thread call before saving. Clicking the EAN13 radio button is
        // what makes EAN8 false in the saved file.
        edt(() -> {
            button(w, "EAN13").doClick();
            ((JTextField) next(w, "Przedrostek kodu kreskowego: ")).setText("123456");
            ((JComboBox<?>) next(w, "Sprawdzać cyfrę kontrolną: ")).setSelectedItem("TAK");
            ((JSpinner) next(w, "Paragony starsze")).setValue(60);
        });
        assertEquals("Zapisano parametry", dialog(() -> button(w, "Zapisz").doClick()));
        // Zapisz goes on working after its message box closes, so this waits before the file is
        // read back.
        edt(() -> { }); // the rest of Zapisz, after its message
        ParamStore saved = conf();
        assertFalse(saved.getBoolean("LocalParams", "EAN8", true));
        assertEquals("123456", saved.getString("LocalParams", "Ean13Prefix", ""));
        assertEquals("TAK", saved.getString("LocalParams", "ChechControlNumberInCode", ""));
        assertEquals(60, saved.getInt("LocalParams", "ReceiptActiveTime", 0));
        // The running server at once takes EAN13 codes with the new prefix and check digit, and the active time.
        assertTrue(found("1234560000517"));
        assertFalse(found("1234560000518"), "wrong check digit");
        assertFalse(found("52"), "older than 60 minutes");

        edt(() -> ip.setText("10.0.0.9"));
        edt(() -> button(w, "Odczytaj").doClick());
        assertEquals("127.0.0.1", ip.getText());

        assertEquals("<html><b>Udało się nawiązać połączenie</b></html>", dialog(() -> button(w, "Sprawdź TCP").doClick()));

        close(w);
        assertTrue(running.getBoolean(AppContext.getDeviceServer()), "reader resumed");
        assertTrue(main.isEnabled());
    }

    @Test
    void databaseSettingsLoadSaveAndTestTheConnection() throws Exception {
        JFrame w = open("Konfiguracja bazy danych");
        // The server field sits inside a container placed after its caption, so the text field is
        // that container's first child.
        JTextField server = (JTextField) ((Container) next(w, "Adres serwera lub nazwa ODBC")).getComponent(0);
        JTextField port = (JTextField) next(w, " Nr portu");
        assertEquals("PostgreSQL", ((JComboBox<?>) next(w, "Typ bazy danychs")).getSelectedItem());
        assertEquals(Arrays.asList("127.0.0.1", "5432", DB, "postgres"),
                Arrays.asList(server.getText(), port.getText(), text(next(w, "Nazwa bazy")), text(next(w, "Nazwa użytkownika"))));

        // contains is used because the message may carry more text around the expected sentence.
        String ok = dialog(() -> button(w, "Sprawdź połączenie z bazą").doClick());
        assertTrue(ok.contains("Połączenie zostało nawiązane pomyślnie."), ok);
        // With port 1 the same check reports a connection error.
        edt(() -> port.setText("1"));
        String bad = dialog(() -> button(w, "Sprawdź połączenie z bazą").doClick());
        assertTrue(bad.contains("Błąd podczas połączenia z bazą danych."), bad);

        // Without a port the URL has none, and reading it back keeps host and database apart.
        edt(() -> { port.setText(""); button(w, "Zapisz Parametry").doClick(); });
        // Saving with an empty port leaves the URL without a colon and port, as the expected
        // string shows.
        assertEquals("jdbc:postgresql://127.0.0.1/" + DB, conf().getString("Database", "ConnectString", ""));
        edt(() -> { server.setText("x"); button(w, "Odśwież parametry").doClick(); });
        assertEquals(Arrays.asList("127.0.0.1", "", DB), Arrays.asList(server.getText(), port.getText(), text(next(w, "Nazwa bazy"))));
        edt(() -> { port.setText("5432"); button(w, "Zapisz Parametry").doClick(); });
        assertEquals("jdbc:postgresql://127.0.0.1:5432/" + DB, conf().getString("Database", "ConnectString", ""));
        // A KEY_PRESSED event for Escape, sent to the frame, hides it and re-enables the main
        // frame.
        edt(() -> w.dispatchEvent(new KeyEvent(w, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) 27)));
        assertFalse(w.isShowing(), "Escape hides the window");
        assertTrue(main.isEnabled());
    }

    @Test
    void receiptBrowserDaysWeeksAndOpening() throws Exception {
        LocalDate today = LocalDate.now();
        // Receipts 11 and 12 are today, 21 is yesterday and 71 is a week ago. Only 11 has the read
        // flag set, which the table shows as TAK.
        receipt(11, today + " 08:05", 1, "12.5");
        receipt(12, today + " 09:30", 0, "3");
        receipt(21, today.minusDays(1) + " 10:00", 0, "1");
        receipt(71, today.minusDays(7) + " 10:00", 0, "7");

        JFrame w = open("Przeglądanie paragonów");
        assertEquals("Paragony odczytane z kasy ", w.getTitle());
        JTable t = find(w, JTable.class, x -> true);
        // The table lists the newest first, so 09:30 comes before 08:05. Totals appear with two
        // decimals, for example 12.5 becomes 12.50.
        assertEquals(Arrays.asList("09:30", "NIE", "12", "3.00"), row(t, 0));
        assertEquals(Arrays.asList("08:05", "TAK", "11", "12.50"), row(t, 1));
        // The date label is the one whose text starts with four digits and a dash, as an ISO date
        // does.
        JLabel date = find(w, JLabel.class, l -> l.getText().matches("\\d{4}-.*"));
        assertEquals(today.toString(), date.getText());
        // getValue gives 1 for Monday, so subtracting 1 indexes the Polish weekday names from
        // Monday.
        assertNotNull(find(w, JLabel.class, l -> l.getText().equals(new String[] { "poniedziałek", "wtorek",
                "środa", "czwartek", "piątek", "sobota", "niedziela" }[today.getDayOfWeek().getValue() - 1])));

        // Each move holds a button caption, the receipt number expected in the first row
        // afterwards, and how many days before today the shown date must be. The moves go back one
        // day, forward again, back seven days, and forward again.
        String[][] moves = { { "Poprz. dzień", "21", "1" }, { "Nast. dzień", "12", "0" },
                { "Poprz. tydzień", "71", "7" }, { "Nast. tydzień", "12", "0" } };
        for (String[] m : moves) {
            edt(() -> button(w, m[0]).doClick());
            assertEquals(m[1], t.getValueAt(0, 2), m[0]);
            assertEquals(today.minusDays(Integer.parseInt(m[2])).toString(), date.getText());
        }
        // A day that cannot be read is reported, and the day shown stays.
        TestDb.exec(DB, "ALTER TABLE Receipt RENAME TO Receipt_off");
        // Renaming the table makes the next day's query fail. The finally block renames it back
        // even if no message box appears, since shown throws after about 20 seconds, and later
        // tests need the table.
        String failed;
        try {
            failed = dialog(() -> button(w, "Poprz. dzień").doClick());
            // Waits for the rest of the button's handler, which runs after the message box closes.
            edt(() -> { });
        } finally {
            TestDb.exec(DB, "ALTER TABLE Receipt_off RENAME TO Receipt");
        }
        assertTrue(failed.startsWith("Błąd odczytu danych"), failed);
        // The failed move keeps today's date and rows.
        assertEquals(today.toString(), date.getText());
        assertEquals("12", t.getValueAt(0, 2));

        // Opens the selected receipt three ways: the button, the Enter key, and a mouse event with
        // a click count of 2.
        Runnable[] ways = {
            () -> button(w, "Pokaż paragon").doClick(),
            () -> t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')),
            () -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)) };
        for (Runnable way : ways) {
            // The first row is selected again before each way, since each opens the selected
            // receipt.
            edt(() -> t.setRowSelectionInterval(0, 0));
            JFrame r = open(way);
            assertEquals("12", text(next(r, "Numer paragonu z urządzenia: ")));
            assertEquals("3.00 zł", text(next(r, "Do zapłaty: ")));
            // The item code comes from the ReceiptItem row that receipt inserts.
            assertEquals("5901234123457", find(r, JTable.class, x -> true).getValueAt(0, 1));
            close(r);
        }
        // Wyjście hides the browser and re-enables the main frame.
        edt(() -> button(w, "Wyjście").doClick());
        assertFalse(w.isShowing());
        assertTrue(main.isEnabled());
    }

    @Test
    void exitTrayInfoAndRestore() throws Exception {
        // Plik -> Zakończ ends the program started as its users start it (from the working folder).
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Uses Surefire's test class path when the property is set, or else the JVM's own, so the
        // child JVM sees the same classes. The child runs this class's main in a fresh working
        // folder, with its output written to out.txt.
        File d = workDir(), log = new File(d, "out.txt");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, getClass().getName())
                .directory(d).redirectErrorStream(true).redirectOutput(log).start();
        // The child gets up to 60 seconds to exit on its own. destroyForcibly then ends it if it
        // hung. Its output is the assertion message, so a failure shows what the program printed.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(ended, out);
        assertEquals(0, p.exitValue(), out);

        String noTray = "Tray test skipped: no system tray on this display; run a tray (Debian's trayer) beside Xvfb";
        if (!SystemTray.isSupported()) System.out.println(noTray);
        // Without a system tray, the tray part is aborted as an assumption rather than failed. The
        // message is also printed so the skip is visible in the log.
        assumeTrue(SystemTray.isSupported(), noTray);
        // Iconifying the main frame hides it and adds a tray icon. Item 1 of that icon's popup
        // menu is the Info checkbox.
        edt(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_ICONIFIED)));
        assertFalse(main.isVisible());
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        CheckboxMenuItem info = (CheckboxMenuItem) icon.getPopupMenu().getItem(1);
        assertEquals("Info", info.getLabel());

        // Balloons show in order, so the first one shown tells whether the message sent with Info off was dropped.
        toggle(info, false);
        ((MessageListener) main).report("Pobrano:", "Kod 1", MessageLevel.INFO);
        // toggle calls the item listeners itself, because setState on an AWT CheckboxMenuItem does
        // not fire an ItemEvent.
        toggle(info, true);
        ((MessageListener) main).report("Pobrano:", "Kod 2", MessageLevel.INFO);
        // shown polls every window for up to about 20 seconds for a label starting with Kod.
        assertEquals("Kod 2", shown(Label.class, l -> l.getText().startsWith("Kod")).getText());

        // Calls every action listener on the icon, as a click on the tray icon would. The frame
        // must come back visible and not always on top, and the icon must be removed from the
        // tray.
        edt(() -> { for (ActionListener l : icon.getActionListeners()) l.actionPerformed(new ActionEvent(icon, 0, null)); });
        assertTrue(main.isVisible());
        assertFalse(main.isAlwaysOnTop());
        assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
    }

    /** The program as its users start it (from the working folder), then Plik → Zakończ. */
    public static void main(String[] args) throws Exception {
        // This main only starts the program. A child JVM running it exits with code 0 only after
        // Zakończ ends the program.
        BizerbaMainEntry.main(args);
        // get throws if BizerbaMainEntry opened no DataExchangeFrame.
        Frame f = Arrays.stream(Frame.getFrames()).filter(x -> x instanceof DataExchangeFrame).findFirst().get();
        // invokeLater is used because this runs off the event thread and the click must not block
        // main.
        SwingUtilities.invokeLater(() -> button(f, "Zakończ").doClick());
    }

    // ---- a user's hands and eyes

    static ParamStore conf() { return ParamStoreFactory.load(new File(dir, "program.conf").getPath()); }

    static void receipt(int number, String time, int readed, String total) throws Exception {
        // The time text is inserted as given, for example 2024-03-05 10:00. The values are
        // concatenated into the SQL, so they must be plain numbers and dates.
        TestDb.exec(DB, "INSERT INTO Receipt (Number, ScaleNumber, TotalToPay, ScaleTime, IsReaded, ToDelete, IsActive, Creation, LastUpdate)"
                + " VALUES (" + number + ", 1, " + total + ", '" + time + "', " + readed + ", 0, 1, now(), now())");
        // The item is attached to max(ReceiptId), the receipt just inserted, so receipts must be
        // inserted one at a time. The values follow the table's column order.
        TestDb.exec(DB, "INSERT INTO ReceiptItem SELECT max(ReceiptId), 1, 1.5, 1.5, 2, 3, '5901234123457', 17 FROM Receipt");
    }

    /** A point-of-sale client's request for the scanned code to the running server: whether a receipt came back. */
    static boolean found(String code) throws Exception {
        // A ParabonServerTest is created only for its ask method and settings. The port is read
        // from the saved file, so it follows the running server.
        ParabonServerTest pos = new ParabonServerTest();
        pos.settings.port = conf().getInt("LocalParams", "IpListener", 0);
        return !pos.ask("UdrStruct", code).getBoolean("IsEmpty");
    }

    static void toggle(CheckboxMenuItem item, boolean on) throws Exception {
        edt(() -> {
            item.setState(on);
            for (ItemListener l : item.getItemListeners())
                l.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
    }

    /**
     * invokeAndWait runs the action on the event thread and blocks until it finishes. It throws if
     * called from the event thread itself, so edt is for the test thread only.
     */
    static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

    static JFrame open(String menuItem) throws Exception { return open(() -> button(main, menuItem).doClick()); }

    /** Does the action and returns the window it opened. */
    static JFrame open(Runnable action) throws Exception {
        // Windows that existed before the action are excluded, and the first newly showing window
        // is returned. get throws if the action opened none.
        Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
        edt(action);
        return (JFrame) Arrays.stream(Window.getWindows()).filter(x -> x.isShowing() && !before.contains(x)).findFirst().get();
    }

    static void close(Window w) throws Exception {
        // WINDOW_CLOSING goes through the frame's own close handling, which for the parameters
        // window also resumes the reader.
        edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        assertFalse(w.isShowing());
    }

    /** Does the action, waits for the message box it shows, answers OK and returns its text. */
    static String dialog(Runnable action) throws Exception {
        // invokeLater is used instead of edt because a modal message box blocks the action until
        // it is answered. The test thread finds the pane, sets OK, and then reads the message.
        SwingUtilities.invokeLater(action);
        JOptionPane pane = shown(JOptionPane.class, p -> true);
        edt(() -> pane.setValue(JOptionPane.OK_OPTION));
        return String.valueOf(pane.getMessage());
    }

    /** Waits for a component of the given kind in a window on the screen. */
    static <T extends Component> T shown(Class<T> type, Predicate<T> p) throws Exception {
        // Tries 400 times with a 50 ms sleep after each pass, about 20 seconds, before failing.
        for (int i = 0; i < 400; i++, Thread.sleep(50))
            for (Window x : Window.getWindows()) {
                T t = x.isShowing() ? find(x, type, p) : null;
                if (t != null) return t;
            }
        throw new AssertionError("nothing shown");
    }

    static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
        if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
        // A JMenu keeps its items in its popup, reached through getMenuComponents, not
        // getComponents. The search is depth-first and returns the first match.
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component k : kids) {
            T t = find(k, type, p);
            if (t != null) return t;
        }
        return null;
    }

    static AbstractButton button(Component root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The component laid out right after the label or button whose text starts with the given text. */
    static Component next(Component root, String text) {
        // Only labels and buttons can match. Other components yield the text "\0", which none of
        // the captions searched for is a prefix of. The next sibling in the parent's component
        // order is returned, so the caption must not be its parent's last child.
        Component c = find(root, JComponent.class, x -> (x instanceof JLabel ? ((JLabel) x).getText()
                : x instanceof AbstractButton ? ((AbstractButton) x).getText() : "\0").startsWith(text));
        Container parent = c.getParent();
        return parent.getComponent(Arrays.asList(parent.getComponents()).indexOf(c) + 1);
    }

    static String text(Component c) {
        // Anything that is not a JLabel is cast to JTextField.
        return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText();
    }

    static List<Object> row(JTable t, int r) {
        List<Object> cells = new ArrayList<>();
        // Cells are read through the view, in the column order the table shows.
        for (int c = 0; c < t.getColumnCount(); c++) cells.add(t.getValueAt(r, c));
        return cells;
    }
}

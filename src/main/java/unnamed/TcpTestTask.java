/*
 * Runs on the background thread started by the panel's TCP test. It shows a wait cursor, makes
 * sure devtcp.dat exists in the work directory, and runs swcwin.exe against the address in the IP
 * field. An exit code of 0 counts as connected.
 */
package unnamed;

import java.awt.Cursor;
import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.bizerbabs800.main.AppContext;

class TcpTestTask implements Runnable {
    final ConnectionSettingsPanel owner;

    TcpTestTask(ConnectionSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.parentWindow != null) {
            this.owner.parentWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        boolean connected = false;

        try {
            File f = new File(this.owner.workDir + "devtcp.dat");
            if (!f.exists()) {
                ResourceExtractor.extract("devtcp.dat", this.owner.workDir + "devtcp.dat");
            }

            String command = this.owner.workDir + "swcwin.exe /devf" + this.owner.workDir + "devtcp.dat /host" + this.owner.ipField.getText() + " /cmdI";
            int result = this.owner.runCommand(command);
            if (result == 0) {
                connected = true;
            }
        } catch (Throwable e1) {
            // Any failure here, including extraction errors, is only logged and counts as not
            // connected.
            AppContext.getLogger().logException(Level.SEVERE, "testTCP", e1);
            connected = false;
        } finally {
            // The cursor is restored and one of the two messages is shown whether the command ran
            // or threw.
            if (this.owner.parentWindow != null) {
                this.owner.parentWindow.setCursor(Cursor.getDefaultCursor());
            }
            if (connected) {
                this.owner.showMessage("<b>Udało się nawiązać połączenie</b>", connected);
            } else {
                this.owner.showMessage("Sprawdź poprawność parametrów <b>kanał komunikacji</b> lub <b>włącz</b> urządzenie.", connected);
            }
        }
    }
}

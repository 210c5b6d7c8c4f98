/*
 * Choosing the TCP/IP radio button enables the IP field and disables the port list, the reverse of
 * SelectComListener, so only the address stays editable.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectTcpListener implements ActionListener {
    final ConnectionSettingsPanel owner;

    SelectTcpListener(ConnectionSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.owner.ipField.setEnabled(true);
        this.owner.comPortBox.setEnabled(false);
    }
}

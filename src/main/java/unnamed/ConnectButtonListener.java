/*
 * Forwards the test button's press to DbSettingsPanel.testConnection, which runs the check on a
 * new thread.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectButtonListener implements ActionListener {
   final DbSettingsPanel owner;

   ConnectButtonListener(DbSettingsPanel owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.testConnection();
   }
}

/*
 * When pressed, reloads every field from the panel's settings store, replacing any unsaved edits
 * in the form.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshButtonListener implements ActionListener {

   final DbSettingsPanel owner;

   RefreshButtonListener(DbSettingsPanel owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.loadSettings(owner.settings);
   }
}

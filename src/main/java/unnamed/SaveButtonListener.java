/*
 * When pressed, writes the form's driver class, connection string and user name to the panel's
 * settings store.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveButtonListener implements ActionListener {
 final DbSettingsPanel owner;
    SaveButtonListener(DbSettingsPanel owner) {
       this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
       owner.saveSettings(owner.settings);
    }
}

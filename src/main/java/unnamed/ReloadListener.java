/*
 * Pressing the Odczytaj button reloads every widget from the stored settings through loadSettings,
 * dropping unsaved edits.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener
{
	final ConnectionSettingsPanel owner;
	
	ReloadListener(ConnectionSettingsPanel owner)
	{
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.loadSettings();
		
	}

}

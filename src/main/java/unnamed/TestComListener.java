/*
 * Pressing the Sprawdź COM button starts the COM connection test on a new background thread.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestComListener implements ActionListener
{
	final ConnectionSettingsPanel owner;
	
	TestComListener(ConnectionSettingsPanel owner)
	{
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.startComTest();
		
	}

}

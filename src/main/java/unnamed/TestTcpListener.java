/*
 * Pressing the Sprawdź TCP button starts the TCP connection test on a new background thread.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestTcpListener implements ActionListener
{
	final ConnectionSettingsPanel owner;
	
	TestTcpListener(ConnectionSettingsPanel owner)
	{
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.startTcpTest();
		
	}

}

/*
 * Choosing the COM radio button disables the IP field and enables the port list, so only the COM
 * input stays editable.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectComListener implements ActionListener
{
	final ConnectionSettingsPanel owner;
	
	SelectComListener(ConnectionSettingsPanel owner)
	{
		this.owner=owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.ipField.setEnabled(false);
		owner.comPortBox.setEnabled(true);
		
	}

}

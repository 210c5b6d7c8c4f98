/*
 * Handles choosing the EAN8 radio button. It switches the prefix field to a one-digit mask and
 * fills it with the stored EAN8 prefix, or 0 when no one-character prefix is stored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

class Ean8Listener implements ActionListener
{
	final ConnectionSettingsPanel owner;
	
	Ean8Listener(ConnectionSettingsPanel owner)
	{
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			  owner.prefixField.setFormatterFactory(
	                new DefaultFormatterFactory(new MaskFormatter("#")));
			  	owner.prefixField.setText(owner.getEan8Prefix());
		
	       }    catch (ParseException e1) {
		e1.printStackTrace();
	}
	}

}

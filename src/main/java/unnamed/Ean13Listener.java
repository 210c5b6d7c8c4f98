/*
 * Handles choosing the EAN13 radio button. It switches the prefix field to a six-digit mask and
 * fills it with the stored EAN13 prefix, or 000000 when no six-character prefix is stored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

class Ean13Listener implements ActionListener
{
	final ConnectionSettingsPanel owner;
	
	Ean13Listener(ConnectionSettingsPanel owner)
	{
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			  owner.prefixField.setFormatterFactory(
	                new DefaultFormatterFactory(new MaskFormatter("######")));
			  	owner.prefixField.setText(owner.getEan13Prefix());
		
	       }    catch (ParseException e1) {
		e1.printStackTrace();
	}
		
	}

}

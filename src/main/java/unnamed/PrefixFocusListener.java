/*
 * Focus listener on the prefix field whose focusLost does nothing, so leaving the field changes no
 * state.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PrefixFocusListener extends FocusAdapter
{
	final ConnectionSettingsPanel owner;

	PrefixFocusListener(ConnectionSettingsPanel owner)
	{
		this.owner=owner;
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

}

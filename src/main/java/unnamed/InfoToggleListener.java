/*
 * Tray checkbox listener that flips the frame's infoEnabled flag on each change, whatever state
 * the event reports.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class InfoToggleListener implements ItemListener {

	final DataExchangeFrame frame;
	InfoToggleListener(DataExchangeFrame frame){
		this.frame = frame;
	}


	@Override
	public void itemStateChanged(ItemEvent e) {
		frame.infoEnabled = !frame.infoEnabled;
	}
}

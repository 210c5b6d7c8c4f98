/*
 * A tray icon click restores the frame. showWindow sets always-on-top to bring it forward, and
 * this listener clears that right away.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrayClickListener implements ActionListener {

	final DataExchangeFrame frame;

	TrayClickListener(DataExchangeFrame frame){
		this.frame = frame;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		frame.showWindow();
		frame.setAlwaysOnTop(false);
	}
}

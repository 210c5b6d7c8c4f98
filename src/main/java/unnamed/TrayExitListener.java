/*
 * Exit item of the tray popup; it ends the JVM at once with status 0.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrayExitListener implements ActionListener {

	final DataExchangeFrame frame;

	TrayExitListener(DataExchangeFrame frame){
		this.frame = frame;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		System.exit(0);
	}
}

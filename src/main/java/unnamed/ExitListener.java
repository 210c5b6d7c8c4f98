/*
 * Menu action for the exit item; it ends the JVM at once with status 0, without any window-closing
 * handling.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitListener implements ActionListener {

	final DataExchangeFrame frame;

	ExitListener(DataExchangeFrame frame){
		this.frame = frame;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		System.exit(0);
	}
}

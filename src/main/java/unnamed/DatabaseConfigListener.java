/*
 * Menu action that opens the database settings panel for the shared configuration in a 640x280
 * window owned by the main frame.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DatabaseConfigListener implements ActionListener {

	final DataExchangeFrame frame;

	DatabaseConfigListener(DataExchangeFrame frame){
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
                new AppFrame(new DbSettingsPanel(frame.config), new Dimension(640, 280), frame);
	}
}

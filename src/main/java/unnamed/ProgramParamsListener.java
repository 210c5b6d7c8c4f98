/*
 * Menu action that builds a connection settings panel from the shared configuration, the device
 * server and the external server listener. It shows the panel in a 480x520 window owned by the
 * main frame.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProgramParamsListener implements ActionListener {

	final DataExchangeFrame frame;

	ProgramParamsListener(DataExchangeFrame frame){
		this.frame = frame;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		ConnectionSettingsPanel panel = new ConnectionSettingsPanel(frame.config, pl.com.galnolix.bizerbabs800.main.AppContext.getDeviceServer(), pl.com.galnolix.bizerbabs800.main.AppContext.getExternalServerListener());
		// The panel is given its window only after the window has been built around it.
		panel.attachWindow(new AppFrame(panel, new Dimension(480, 520), frame));
	}
}

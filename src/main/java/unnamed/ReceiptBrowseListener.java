/*
 * Menu action that opens a day-by-day receipt browser in a 480x300 window owned by the main frame,
 * with ReceiptOpenAction handling the chosen row.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

class ReceiptBrowseListener implements ActionListener {

	final DataExchangeFrame frame;

	ReceiptBrowseListener(DataExchangeFrame frame){
		this.frame = frame;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// The four arrays are parallel: entry i of headers, keys, column sizes and alignments all
		// describe column i.
		String[] headers = new String[] { "Czas", "Wysłany", "Numer", "Wartość" };
		String[] keys = new String[]{ "scaledate","number", "total", "isreaded" };
		int[] columnSizes = new int[]{ 50, 50, 80, 100 };
		ReceiptTableModel model = new ReceiptTableModel();
		int[] alignments = new int[] {SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.RIGHT, SwingConstants.RIGHT};
		ReceiptOpenAction action = new ReceiptOpenAction(this, model);
		DayNavigationPanel dayBrowser = new DayNavigationPanel(headers, keys, columnSizes, alignments, action,  true);
		AppFrame af = new AppFrame(dayBrowser, new Dimension(480, 300), frame);
		af.setTitle("Paragony odczytane z kasy ");
		// The browser is given its owning window only after AppFrame has been created around it.
		dayBrowser.setOwnerFrame(af);
	}

}

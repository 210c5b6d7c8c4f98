/*
 * Row handler for the receipt browser. It supplies the table model as the browser's data service,
 * labels the open action, and opens the chosen row as a receipt.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JOptionPane;

class ReceiptOpenAction implements DayProvider {

	final ReceiptTableModel model;
	final ReceiptBrowseListener parent;
	
	ReceiptOpenAction(ReceiptBrowseListener parent, ReceiptTableModel model){
		this.parent = parent;
		this.model = model;
	}

	@Override
	public DataService getService(){
		return this.model;
	}

	@Override
	public String getActionLabel() {
		return "Pokaż paragon";
	}

	@Override
	public void openRow(int selectedRow) {
		try {
			// Column 0 of the selected row gives the receipt id; the receipt is loaded through the
			// data handler and shown in a 640x480 window owned by the main frame.
			ReceiptPanel rp = new ReceiptPanel(pl.com.galnolix.bizerbabs800.main.AppContext.getDataHandler().getReceipt(model.getReceiptId(selectedRow, 0)));
			new AppFrame(rp, new Dimension(640, 480), parent.frame).setName("Paragon :");
		} catch (ParseException2 ex) {
			// Parse and service failures are handled alike: the stack trace is printed and a
			// message dialog with no parent window shows the error text.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Błąd odczytu paragonu: " + ex.getMessage());
		} catch (ServiceException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Błąd odczytu paragonu: " + ex.getMessage());
		}
	}
}

/*
 * Main window of the data exchange server: a fixed 800x600 frame showing one receipt panel, with a
 * menu that opens database settings, program parameters, a receipt browser and an exit item. The
 * frame is its own window listener. Iconifying hides it and puts a drawn icon in the system tray,
 * whose popup offers exit and an Info checkbox. Clicking the icon calls showWindow, which removes
 * the icon and restores the frame. While the icon exists, report turns messages into tray balloons
 * if Info is ticked, and other code reaches the receipt panel through getReceiptListener.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;

public class DataExchangeFrame extends JFrame implements MessageListener,
													     WindowListener {

	/**
	 * Fixed window size; the constructor also uses it to centre the frame on screen.
	 */
	private Dimension windowSize = new Dimension(800,600);
	ReceiptPanel receiptPanel;

	ParamStore config;

	private javax.swing.JMenuBar menuBar;
	private javax.swing.JMenu fileMenu;
	private javax.swing.JMenuItem menuItem;


	/**
	 * Set by minimizeToTray and cleared by showWindow; report checks it before showing any
	 * balloon.
	 */
	private TrayIcon trayIcon;
	private PopupMenu popupMenu;
	private CheckboxMenuItem infoCheckbox;
	/**
	 * Seeds the Info checkbox each time the tray popup is rebuilt; InfoToggleListener flips it on
	 * every checkbox change, so a new popup starts in the last chosen state.
	 */
	boolean infoEnabled = true;

	/** Creates the main application window. */
	public DataExchangeFrame() {

		addKeyListener(new FrameKeyListener(this));

		config = pl.com.galnolix.bizerbabs800.main.AppContext.getConfig();
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle("Serwer Wymiany Danych Bizerba  - Acme Sp z.o.o  -  " +
				 pl.com.galnolix.bizerbabs800.main.AppContext.getVersionString());

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		setResizable(false);
		createMenuBar();
		getContentPane().setLayout(new SpringLayout());


		receiptPanel = new ReceiptPanel(ReceiptFactory.createReceipt());
		getContentPane().add(receiptPanel);
		LayoutUtil.makeCompactGrid(getContentPane(), 1, 1, 10, 10, 10, 10);

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window: on a 1920x1080 screen x = (1920-800)/2 = 560 and y = (1080-600)/2 =
		// 240.
		setBounds((d.width - windowSize.width) / 2,
				  (d.height - windowSize.height) / 2,
				  windowSize.width,
				  windowSize.height);
		addWindowListener(this);
	}

	private void createMenuBar() {
		menuBar = new javax.swing.JMenuBar();
		fileMenu = new javax.swing.JMenu();
		fileMenu.setText("Plik");
		// One menuItem field is reused for all four entries, each fully set up and added before
		// the field is reassigned; the shortcuts are Alt+K, Alt+P, Alt+R and Alt+Q.
		menuItem = new javax.swing.JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.ALT_MASK));
		menuItem.setText("Konfiguracja bazy danych");
		menuItem.addActionListener(new DatabaseConfigListener(this));
		fileMenu.add(menuItem);

		menuItem = new javax.swing.JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_MASK));
		menuItem.setText("Parametry programu");
		menuItem.addActionListener(new ProgramParamsListener(this));
		fileMenu.add(menuItem);

		menuItem = new javax.swing.JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_MASK));
		menuItem.setText("Przeglądanie paragonów");
		menuItem.addActionListener(new ReceiptBrowseListener(this));
		fileMenu.add(menuItem);

		menuItem = new javax.swing.JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
		menuItem.setText("Zakończ");
		menuItem.addActionListener(new ExitListener(this));
		fileMenu.add(menuItem);

		menuBar.add(fileMenu);

		setJMenuBar(menuBar);
	}

	/**
	 * Creates popup menu that is used with system tray icon
	 */
	private PopupMenu createPopupMenu() {
		popupMenu = new PopupMenu();
		MenuItem mi = new MenuItem("Zakończ");
		mi.addActionListener(new TrayExitListener(this));
		popupMenu.add(mi);
		// Rebuilt on every minimize, so the checkbox that report reads belongs to the latest
		// popup.
		infoCheckbox = new CheckboxMenuItem("Info");
		infoCheckbox.setState(infoEnabled);
		infoCheckbox.addItemListener(new InfoToggleListener(this));
		popupMenu.add(infoCheckbox);

		return popupMenu;
	}

	/**
	 * Requests the system tray to remove the tray icon for this application and
	 * restores the window.
	 *
	 */
	final void showWindow() {
		// The icon is removed before the field is cleared, because remove needs the reference;
		// once the field is null, report shows no balloons.
		SystemTray.getSystemTray().remove(trayIcon);
		setExtendedState(Frame.NORMAL);
		setVisible(true);
		// Raises the window above others; TrayClickListener turns always-on-top off again right
		// after this call.
		setAlwaysOnTop(true);
		trayIcon = null;
	}

	/**
	 * Minimize to the system tray.
	 */
	private void minimizeToTray() {
		setVisible(false);
		Image img = createImage(32, 32);
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setColor(Color.GREEN);
		// Rectangles from the same corner with heights 0 to 31 put a bottom edge on every row,
		// filling the 32x32 image green before the white label is drawn on top.
		for (int i = 0; i < 32; i++) {
			g.drawRect(0, 0, 31, i);
		}
		g.setColor(Color.WHITE);
		g.drawString("IS", 2, 12);

		trayIcon = new TrayIcon(img);
		trayIcon.setPopupMenu(createPopupMenu());
		trayIcon.addActionListener(new TrayClickListener(this));
		try {
			// If the tray rejects the icon, the stack trace is printed and the window is shown
			// again, so the program can still be reached.
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
			setVisible(true);
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
		// Close events from windows other than this frame re-enable it and restore its normal
		// state; the frame's own close is left to EXIT_ON_CLOSE.
		if (!e.getComponent().equals(this)) {
			setEnabled(true);
			setExtendedState(JFrame.NORMAL);
		}
	}

	@Override
	public void windowClosing(WindowEvent e) {
		if (!e.getComponent().equals(this)) {
			setEnabled(true);
			setExtendedState(JFrame.NORMAL);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
		// Iconifying hides the frame and replaces it with the tray icon.
		minimizeToTray();
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	public ReceiptListener getReceiptListener() {
		return receiptPanel;
	}

	public void showMessage(final String msg) {
		
		JOptionPane.showMessageDialog(this, msg);
	}

	@Override
	public void report(String caption, String msg, MessageLevel level) {
		// Balloons appear only while the tray icon exists and the Info checkbox is ticked; each of
		// the four levels maps to the tray message type of the same name.
		if(trayIcon != null && infoCheckbox.getState()) {
			switch(level) {
				case INFO: trayIcon.displayMessage(caption, msg, TrayIcon.MessageType.INFO); break;
				case ERROR: trayIcon.displayMessage(caption, msg, TrayIcon.MessageType.ERROR); break;
				case NONE: trayIcon.displayMessage(caption, msg, TrayIcon.MessageType.NONE); break;
				case WARNING: trayIcon.displayMessage(caption, msg, TrayIcon.MessageType.WARNING); break;
			}
		}
	}

}

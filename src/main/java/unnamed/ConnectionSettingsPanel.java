/*
 * Settings panel that loads connection, barcode and timing values from the LocalParams section of
 * a ParamStore into Swing widgets and writes them back. The constructor prepares a work folder,
 * stops the reader, extracts the external tool files, builds the widgets and then loads the
 * values, in that order. Closing the attached window starts the reader again. Small listener
 * classes in the same package react to the buttons and radio buttons, reading and changing the
 * package-visible fields directly. The two test buttons run swcwin.exe on background threads
 * through runCommand.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import pl.com.galnolix.bizerbabs800.main.AppContext;
import pl.com.galnolix.bizerbabs800.main.Lifecycle;
import pl.com.galnolix.bizerbabs800.main.ScanListener;

/** This class reads basic params from local configuration file
 * and shows it in the window
 * */
public class ConnectionSettingsPanel extends JPanel implements WindowListener
{
	/**
	 * Absolute path of the testconnection folder under the application base path, ending with a
	 * file separator. File names are appended to it directly by extractFiles and by both test
	 * tasks.
	 */
	String workDir="";
	private ButtonGroup connectionGroup;
	private ButtonGroup formatGroup;
	/**
	 * Package-visible so that SelectComListener, SelectTcpListener and ComTestTask can read or
	 * toggle it.
	 */
	JComboBox comPortBox;
	private JRadioButton comRadio;
	private JRadioButton tcpRadio;
	private JRadioButton ean8Radio;
	JRadioButton ean13Radio;
	JFormattedTextField prefixField;
	JTextField ipField;
	private JTextField listenerPortField;
	private JButton readButton;
	private JButton saveButton; 
	private JButton testTcpButton;
	private JButton testComButton;
	private JComboBox pluAsCodeBox;
	/**
	 * Source and target of every setting. loadSettings reads it; saveSettings and the two prefix
	 * savers write it.
	 */
	private ParamStore m_params;
	/**
	 * Null until attachWindow is called. While it is null, the test tasks skip the wait cursor.
	 */
	AppFrame parentWindow;
	/**
	 * Keeps only the most recently started test thread. Starting another test replaces the
	 * reference without waiting for the earlier thread.
	 */
	private Thread testThread;
	/**
	 * buildUi replaces this spinner with a new one, and does the same for receiptTimeSpinner.
	 */
	private JSpinner refreshSpinner=new JSpinner();
	JSpinner receiptTimeSpinner=new JSpinner();
	JComboBox checkDigitBox;
	private Lifecycle reader;
	 /**
	  * Told the barcode format, prefix and check-digit choice by SaveListener after each save.
	  * When it is null, that step is skipped.
	  */
	 ScanListener m_scanListener;

	
	/**
	 * workDir must be set before extractFiles copies tool files into it. buildUi must create the
	 * widgets before loadSettings fills them.
	 */
	ConnectionSettingsPanel(ParamStore params,Lifecycle readerIn,ScanListener scanListenerIn)
	{
		final File out = new File(AppContext.getBasePath()+"testconnection");
		out.mkdirs();
		String path=out.getAbsolutePath();
		// Adds the separator when it is missing, so .../testconnection becomes .../testconnection/
		// and workDir + "devcom.dat" names a file inside the folder.
		if (!path.endsWith(File.separator)) path+=File.separator;
		this.workDir=path;

		
		this.m_params=params;
	    this.reader=readerIn;
	    // The reader is stopped while this panel is open and restarted from windowClosing.
	    this.reader.stop2();
	    this.m_scanListener=scanListenerIn;
	    extractFiles();
		buildUi();
		loadSettings();
	}
	
	/**
	 * Registers the panel as the window's listener, so closing the window restarts the reader;
	 * the test tasks also use this window for the wait cursor.
	 */
	public void attachWindow(AppFrame window)
	{
		this.parentWindow=window;
		this.parentWindow.addWindowListener(this);
	}
	
	/**
	 * Creates every widget and listener and nests the titled sub-panels. The defaults set here are
	 * overwritten by loadSettings, which the constructor calls next.
	 */
	private void buildUi(){
		
		setLayout(new BorderLayout());
	
		connectionGroup = new ButtonGroup();
		formatGroup=new ButtonGroup();
		ipField=createTextField("127.0.0.1");
		listenerPortField=createTextField("3456");
	    comPortBox=new JComboBox();
	    // Ten fixed port names; a stored COM value outside this list cannot be selected by
	    // loadSettings.
	    comPortBox.setModel(new DefaultComboBoxModel(new String[] { "COM1", "COM2","COM3","COM4","COM5","COM6","COM7","COM8","COM9","COM10" }));
	    pluAsCodeBox=new JComboBox();
	    pluAsCodeBox.setModel(new DefaultComboBoxModel(new String[] { "TAK", "NIE" }));
	    checkDigitBox=new JComboBox();
	    checkDigitBox.setModel(new DefaultComboBoxModel(new String[] { "TAK", "NIE" }));
	    refreshSpinner=new JSpinner();
	    // Refresh interval from 5 to 100 in steps of 1, starting at 5.
	    refreshSpinner.setModel(new SpinnerNumberModel(5,5,100,1));
	    
	    comRadio=new JRadioButton("COM");
		comRadio.addActionListener(new SelectComListener(this));
	    connectionGroup.add(comRadio);
		tcpRadio=new JRadioButton("TCP/IP");
		tcpRadio.addActionListener(new SelectTcpListener(this));
		connectionGroup.add(tcpRadio);
		JPanel params=new JPanel(new SpringLayout());
		params.add(tcpRadio);
		params.add(ipField);
		params.add(comRadio);
		params.add(comPortBox);
		// The two size arguments of each arrangeGrid call multiply to the number of components
		// added to that panel (here 2 × 2 = 4, later 3 × 2 = 6), so they must change whenever a
		// panel gains or loses a component.
		LayoutUtil.arrangeGrid(params, 2, 2, 5, 5, 5, 5);
		JPanel channelPanel=new JPanel(new BorderLayout());
		channelPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), "Kanał komunikacji"));
		channelPanel.add(params,BorderLayout.NORTH);
		JPanel listenerPanel=new JPanel(new SpringLayout());
		listenerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), "Nr portu nasłuchu informacji z PCPOS7 Premium: "));
		listenerPanel.add(listenerPortField);
		LayoutUtil.arrangeGrid(listenerPanel, 1, 1, 5, 5, 5, 5);
		JPanel listenerP=new JPanel(new BorderLayout());
		listenerP.add(listenerPanel,BorderLayout.NORTH);
		JPanel buttonPanel=new JPanel();
		saveButton=new JButton("Zapisz");
		saveButton.setToolTipText("Zapisuje konfiguracje do pliku");
		saveButton.addActionListener(new SaveListener(this));
		readButton=new JButton("Odczytaj");
		readButton.setToolTipText("Odczutyje konfiguracje z pliku , UWAGA bierząće zmiany zostaną zresetowane");
		readButton.addActionListener(new ReloadListener(this));
		testTcpButton=new JButton("Sprawdź TCP");
		testTcpButton.setToolTipText("Sprawdza czy bierząće ustawienia pozwalają na nawiązanie komunikacji przez sieć");
		testTcpButton.addActionListener(new TestTcpListener(this));
		testComButton=new JButton("Sprawdź COM");
		testComButton.setToolTipText("Sprawdza czy bierząće ustawienia pozwalają na nawiązanie komunikacji przez port szeregowy");
		testComButton.addActionListener(new TestComListener(this));
		buttonPanel.add(saveButton);
		buttonPanel.add(readButton);
		buttonPanel.add(testTcpButton);
		buttonPanel.add(testComButton);
		JPanel pluAsCodePanel=new JPanel(new SpringLayout());
		pluAsCodePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), ""));
		pluAsCodePanel.add(new JLabel(" Ilość czasu pomiedzy odczytami z kasy (5s..100s)         "));
		pluAsCodePanel.add(refreshSpinner);
		pluAsCodePanel.add(new JLabel(" Numer PLU jako kod kreskowy"));
		pluAsCodePanel.add(pluAsCodeBox);
		LayoutUtil.arrangeGrid(pluAsCodePanel, 2, 2, 5, 5, 5, 5);
		JPanel barcodePanel=new JPanel(new SpringLayout());
		barcodePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), "Format drukowanego kodu kreskowego - UWAGA wymagany jest 6 cyf numeru paragonu"));
		
		ean8Radio=new JRadioButton("EAN8");
		ean8Radio.addActionListener(new Ean8Listener(this));
		// EAN8 starts selected, matching the one-digit mask and the prefix 0 set below.
		ean8Radio.setSelected(true);
	    formatGroup.add(ean8Radio);
	    ean13Radio=new JRadioButton("EAN13");
	    ean13Radio.addActionListener(new Ean13Listener(this));
	    formatGroup.add(ean13Radio);
	    prefixField=new JFormattedTextField();
	    try {
				  // The mask "#" accepts exactly one digit, the EAN8 prefix length. Ean13Listener
				  // swaps in a six-digit mask.
				  prefixField.setFormatterFactory(
		                new DefaultFormatterFactory(new MaskFormatter("#")));
	
	       }    catch (ParseException e) {
		e.printStackTrace();
	}
	    prefixField.setText("0");
	    prefixField.setBackground(new Color(255, 255, 224));
	    prefixField.addFocusListener(new PrefixFocusListener(this));
	    barcodePanel.add(ean8Radio);
	    barcodePanel.add(ean13Radio);
	    barcodePanel.add(new JLabel("Przedrostek kodu kreskowego: "));
	    barcodePanel.add(prefixField);
	    barcodePanel.add(new JLabel("Sprawdzać cyfrę kontrolną: "));
	    barcodePanel.add(checkDigitBox);
	    LayoutUtil.arrangeGrid(barcodePanel, 3, 2, 5, 5, 5, 5);
	    JPanel receiptTimePanel=new JPanel(new SpringLayout());
	    receiptTimeSpinner=new JSpinner();
	    // Minutes from 1 to 36000, starting at the maximum.
	    receiptTimeSpinner.setModel(new SpinnerNumberModel(36000,1,36000,1));
	    receiptTimePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), "Czas aktywnosci paragonu w minutach"));
    	JLabel label = new JLabel("Paragony starsze o tyle minut nie są uwzględniane przy odczycie PC-Pos");
	    label.setForeground(Color.RED);
		receiptTimePanel.add(label);
		receiptTimePanel.add(receiptTimeSpinner);
		LayoutUtil.arrangeGrid(receiptTimePanel, 1, 2, 5, 5, 5, 5);
		
		
		
		
		JPanel settingsPanel=new JPanel(new SpringLayout());
		settingsPanel.add(channelPanel);
		settingsPanel.add(listenerP);
		settingsPanel.add(pluAsCodePanel);
		settingsPanel.add(barcodePanel);
		settingsPanel.add(receiptTimePanel);
		LayoutUtil.arrangeGrid(settingsPanel, 5, 1, 5, 5, 5, 5);
		this.add(settingsPanel,BorderLayout.CENTER);
		this.add(buttonPanel,BorderLayout.SOUTH);
		
	}
	
	
	
	/**
	 * Reads each LocalParams key, using a default when the key is missing, and pushes the values
	 * into the widgets. ReloadListener also runs it, which discards unsaved edits.
	 */
	final void loadSettings(){
		String section="LocalParams";
		boolean rbcheck;
		
		// Enables only the input for the chosen channel, the same states that SelectTcpListener
		// and SelectComListener set on click.
		rbcheck=m_params.getBoolean(section, "TypeTCPIP", false);
		if (rbcheck) {
			tcpRadio.setSelected(true);
			ipField.setEnabled(true);
			comPortBox.setEnabled(false);
		} else {
			comRadio.setSelected(true);
			ipField.setEnabled(false);
			comPortBox.setEnabled(true);
		}	
		String ip=m_params.getString(section, "IP", "127.0.0.1");
		String comport=m_params.getString(section, "COM", "COM1");
		String listenerPort=m_params.getString(section, "IpListener", "5577");
		String refreshTime=m_params.getString(section, "RefreshTime", "8");
		int receiptActiveTime=m_params.getInt(section,"ReceiptActiveTime", 36000);
		String pluAsCode=m_params.getString(section, "PluAsCode", "TAK");
		String checkDigitFlag=m_params.getString(section, "ChechControlNumberInCode", "NIE");
		String ean8Prefix=m_params.getString(section, "Ean8Prefix", "0");
		String ean13Prefix=m_params.getString(section,"Ean13Prefix", "000000");
		rbcheck=m_params.getBoolean(section, "EAN8", true);
		if (rbcheck) {
			 ean8Radio.setSelected(true);
			 // A stored prefix of the wrong length leaves the field's mask and text as they were.
			 // For example, an Ean8Prefix of 12 is skipped here.
			 if (ean8Prefix.length()==1){
				 try {
					  prefixField.setFormatterFactory(
				                new DefaultFormatterFactory(new MaskFormatter("#")));
					  prefixField.setText(ean8Prefix);
				 	
				       }    catch (ParseException e) {
					e.printStackTrace();
				}
				    
			 }
		} else{ 
			ean13Radio.setSelected(true);
			if (ean13Prefix.length()==6) {
				try {
				  prefixField.setFormatterFactory(
		                new DefaultFormatterFactory(new MaskFormatter("######")));
				  prefixField.setText(ean13Prefix);
			
		       }    catch (ParseException e) {
				e.printStackTrace();
			}
			}
			
		}
		// A non-numeric RefreshTime makes parseInt throw NumberFormatException out of this method.
		int refresh=Integer.parseInt(refreshTime);
		ipField.setText(ip);
		listenerPortField.setText(listenerPort);
		refreshSpinner.setValue(refresh);
		receiptTimeSpinner.setValue(receiptActiveTime);
		// On a non-editable combo box, an item missing from the model leaves the current selection
		// unchanged, so a stored COM11 keeps the previously selected port.
		comPortBox.setSelectedItem(comport);
		pluAsCodeBox.setSelectedItem(pluAsCode);
		checkDigitBox.setSelectedItem(checkDigitFlag);
		 
	}
	
	/**
	 * Reads the stored value, not the field. It falls back to 0 when the value is null or not
	 * exactly one character, so callers always get a one-character string.
	 */
	final String getEan8Prefix()
	{
		String prefix=m_params.getString("LocalParams", "Ean8Prefix", "0");
		if (prefix==null||prefix.length()!=1) prefix="0";
		return prefix;
		
	}
	/**
	 * Same rule for EAN13: anything null or not six characters long becomes 000000.
	 */
	final String getEan13Prefix()
	{
		String prefix = m_params.getString("LocalParams", "Ean13Prefix", "000000");
		if (prefix==null||prefix.length()!=6) prefix="000000";
		return prefix;
		
	}
	
	/**
	 * Writes nothing for a null or non-six-character prefix, so the stored value stays.
	 */
	private void saveEan13Prefix(String prefix) throws ConfigException
	{
		String section="LocalParams";
		if (prefix!=null&&prefix.length()==6)
		{  
			m_params.setString(section, "Ean13Prefix", prefix);
		}
	}
	
	/**
	 * Writes only a one-character prefix.
	 */
	private void saveEan8Prefix(String prefix) throws ConfigException
	{
		String section="LocalParams";
		if (prefix!=null&&prefix.length()==1)
		{  
			m_params.setString(section, "Ean8Prefix", prefix);
		}
		
	}
	
	
	
	/**
	 * Writes every widget value to LocalParams, then confirms with a dialog. A ConfigException
	 * from any setter stops the remaining writes and skips the dialog. The prefix is stored only
	 * for the selected format and only with the right length, so EAN13 text of 1234 leaves
	 * Ean13Prefix unchanged.
	 */
	final void saveSettings() throws ConfigException
	{
		String section ="LocalParams";
		m_params.setBoolean(section, "TypeTCPIP", tcpRadio.isSelected());
		m_params.setBoolean(section, "EAN8", ean8Radio.isSelected());
		m_params.setString(section, "IP", ipField.getText());
		m_params.setString(section, "COM", comPortBox.getSelectedItem().toString());
		m_params.setString(section, "IpListener", listenerPortField.getText());
		m_params.setString(section, "RefreshTime", refreshSpinner.getValue().toString());
		m_params.setString(section, "PluAsCode", pluAsCodeBox.getSelectedItem().toString());
		m_params.setString(section,"ChechControlNumberInCode", checkDigitBox.getSelectedItem().toString());
		// The cast relies on the spinner's SpinnerNumberModel holding Integer values.
		m_params.setInt(section,"ReceiptActiveTime",((Integer)receiptTimeSpinner.getValue()).intValue());
		if (ean8Radio.isSelected())
		{
			String prefixValue=prefixField.getText();
			
			if (prefixValue!=null&&prefixValue.length()==1){
				saveEan8Prefix(prefixValue);
				}
		}
		if (ean13Radio.isSelected())
		{	String prefixValue=prefixField.getText();
			if (prefixValue!=null&&prefixValue.length()==6)
			{
				saveEan13Prefix(prefixValue);
			}
			
		}
		JOptionPane.showMessageDialog(null, "Zapisano parametry");
	}
	
	final void showMessage(String msg,boolean error)
	{
		// The html wrapper makes the callers' <b> markup render in the dialog.
		String message="<html>"+msg+"</html>";
		if (error)
			  JOptionPane.showMessageDialog(this,message);
		else
			JOptionPane.showMessageDialog(this,message);
		
	}
	


	/**
	 * Shared look for the editable text fields: pale yellow background and centred text.
	 */
	private JTextField createTextField(String def)
	{
		JTextField res=new JTextField(def);
		res.setBackground(new Color(255, 255, 224));
		res.setHorizontalAlignment(JTextField.CENTER);
		return res;
		
		
		
	}
	
	/**
	 * Runs the test on a new thread so the external process does not block the Swing event thread.
	 * Each click starts another thread.
	 */
	final void startTcpTest()
	{
		this.testThread=new Thread(new TcpTestTask(this));
		this.testThread.start();
	}
	
	final void startComTest()
	{
		this.testThread=new Thread(new ComTestTask(this));
		this.testThread.start();
	}
	
	/**
	 * Blocks the calling thread until the process ends and returns its exit code. Runtime.exec
	 * splits the string on whitespace into the program and its arguments.
	 */
	final int runCommand(String command) throws IOException,InterruptedException
	{
		Process task = Runtime.getRuntime().exec(command);
		
		return task.waitFor();
	}

	@Override
	public void windowActivated(WindowEvent e) {
	
	}

	@Override
	public void windowClosed(WindowEvent e) {
	
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Restarts the reader stopped in the constructor. This only fires once attachWindow has
		// registered the panel as a listener.
		if (this.reader!=null)
		{
			this.reader.start2();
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
		
		
	}

	@Override
	public void windowOpened(WindowEvent e) {
		
		
	}
	
	/**
	 * Copies swcwin.exe, devcom.dat and devtcp.dat from the application resources into workDir
	 * when no file of that name, compared ignoring case, is already there. A failed extraction is
	 * logged and the loop moves on to the next file.
	 */
	private void extractFiles(){
		final File folder = new File(workDir);
		String[] list=folder.list();
		String[] deviceFiles=new String[]{"swcwin.exe","devcom.dat","devtcp.dat"};
		for (String name:deviceFiles)
		{
			boolean found=false;
			for (String existing:list)
			{
				if (name.equalsIgnoreCase(existing))
				{
					found=true;
					break;
				}
			}
			if (!found)
			{
				try {
					ResourceExtractor.extract(name,workDir+name);
					AppContext.getLogger().log(Level.INFO, "Wypakowuję z jara plik : "+workDir+name);
				} catch (IOException e) {
				
					AppContext.getLogger().logException(Level.SEVERE, "Nie można wypakować pliku", e);
				}
			}
		}
	}
	

}

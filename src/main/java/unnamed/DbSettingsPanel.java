/*
 * Edits the database connection settings held in the "Database" section of a ParamStore. The
 * arrays driverNames, driverClasses and urlPrefixes run in parallel with the combo box index, and
 * the INDEX_ constants name their positions. loadSettings picks the index from the stored driver
 * class and splits the stored connection string into server, port and database fields.
 * buildConnectString reverses that split, and saveSettings writes the result back. The test,
 * refresh and save buttons reach testConnection, loadSettings and saveSettings through small
 * listener classes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class DbSettingsPanel extends JPanel {
    private JLabel addressLabel;
    private JLabel dbTypeLabel;
    private JLabel userNameLabel;
    private JLabel portLabel;
    private JLabel dbNameLabel;
    JTextField userField;
    private JTextField serverField;
    private JTextField dbNameField;
    private JTextField serialField;
    private JComboBox driverCombo;

    /**
     * Position i of driverNames, driverClasses and urlPrefixes describes the same driver; the last
     * position is the fallback for a stored driver class that matches no entry.
     */
    private String[] driverNames = { "MSDE", "Sybase",
                                     "ODBC", "PostgreSQL", "Sybase (sterownik jconn2)", "<nieznany>" };
    private String[] driverClasses = { 
      "net.sourceforge.jtds.jdbc.Driver", "com.sybase.jdbc3.jdbc.SybDriver",
      "sun.jdbc.odbc.JdbcOdbcDriver",
      "org.postgresql.Driver",  "com.sybase.jdbc2.jdbc.SybDriver" , ""};
      

    /**
     * Raw values from the last load. When the fallback entry is selected, getDriverClass returns
     * customDriver and buildConnectString returns connectString unchanged.
     */
    private String connectString, customDriver;
    /**
     * Indexes 1 and 4 share one prefix, and they are parsed and built the same way.
     */
    private String[] urlPrefixes = { 
       "jdbc:jtds:sqlserver://", "jdbc:sybase:Tds:",
       "jdbc:odbc:", "jdbc:postgresql://", "jdbc:sybase:Tds:",  ""  };
       

    private JFormattedTextField portField;
    private JButton testButton, refreshButton, saveButton;

    private JPanel mainPanel = null;
    /**
     * Store read by loadSettings and written by saveSettings; the refresh and save listeners pass
     * it back in.
     */
    ParamStore settings;

    private final int INDEX_MSDE = 0;
    private final int INDEX_SYBASE = 1;
    private final int INDEX_ODBC = 2;
    private final int INDEX_POSTGRESQL = 3;
    private final int INDEX_SYBASE_JCONN2 = 4;
    private final int INDEX_UNKNOWN = 5;
  
    /**
     * Builds the form, wires the three buttons, then fills the fields from settings through
     * loadSettings.
     */
    DbSettingsPanel(ParamStore settings) {

        this.settings = settings;

        dbTypeLabel = new JLabel("Typ bazy danychs");
        userNameLabel = new JLabel("Nazwa użytkownika");
        dbNameLabel = new JLabel("Nazwa bazy");
        addressLabel = new JLabel("Adres serwera lub nazwa ODBC");
        portLabel = new JLabel(" Nr portu");

        userField = new JTextField();
        serialField = new JFormattedTextField();
        driverCombo = new JComboBox(driverNames);
        testButton = new JButton("Sprawdź połączenie z bazą");
        testButton.addActionListener(new ConnectButtonListener(this));

        serverField = new JTextField();
        serverField.setPreferredSize(new Dimension(300, 20));
        dbNameField = new JTextField();

        portField = new JFormattedTextField();
        portField.setPreferredSize(new Dimension(50, 20));

        refreshButton = new JButton("Odśwież parametry");
        refreshButton.addActionListener(new RefreshButtonListener(this));

        saveButton = new JButton("Zapisz Parametry");
        saveButton.addActionListener(new SaveButtonListener(this));

        JPanel serverRow = new JPanel(new SpringLayout());
        serverRow.add(serverField);
        serverRow.add(portLabel);
        serverRow.add(portField);
        LayoutUtil.makeGrid(serverRow, 1, 3, 1, 1, 1, 1);

        JPanel formPanel = new JPanel(new SpringLayout());
        formPanel.add(dbTypeLabel);
        formPanel.add(driverCombo);
        formPanel.add(addressLabel);
        formPanel.add(serverRow);
        formPanel.add(dbNameLabel);
        formPanel.add(dbNameField);
        formPanel.add(userNameLabel);
        formPanel.add(userField);
        // Four label/field rows in two columns; the order of the adds above decides which label
        // pairs with which field.
        LayoutUtil.makeGrid(formPanel, 4, 2, 10, 10, 10, 10);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(testButton);
        buttonPanel.add(refreshButton);
        buttonPanel.add(saveButton);

        mainPanel = new JPanel (new BorderLayout());

        JPanel wrapPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        wrapPanel.add(formPanel);

        mainPanel.add(wrapPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        loadSettings(settings);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Each key is written in its own try, so a failing write does not stop the others. Every
     * exception is caught and ignored, and the caller gets no signal.
     */
    final void saveSettings(ParamStore settings) {
        String section = "Database";

        String driverClass = getDriverClass();
        try {
            settings.setParam(section, "Drivers", driverClass);
        } catch (ConfigException impossible) {}
          catch (Exception e) {
          }

        String conn = buildConnectString();
        try {
        	settings.setParam(section, "ConnectString", conn);
      		} 
      	catch (ConfigException impossible) {
      		} 
      	catch (Exception e) {
      		}

        String username = userField.getText();
        try {
            settings.setParam(section, "UserName", username);
        } catch (ConfigException impossible) { }
          catch (Exception e) { }
       }

    /**
     * The check runs on a new thread so that connecting does not hold up the caller; the result
     * arrives later as a dialog from ConnectTestTask.
     */
    final void testConnection() {
        ConnectTestTask task = new ConnectTestTask(this);
        new Thread(task).start();
    }

    /**
     * The message may be HTML, as ConnectTestTask sends it.
     */
    final void showMessage(String message, boolean  error) {
        JOptionPane.showMessageDialog(this, message);
    }

    /**
     * Returns the class at the combo index, for example driverClasses[3] for index 3, or the raw
     * class read at the last load when the fallback entry is selected.
     */
    final String getDriverClass() {
        if (driverCombo.getSelectedIndex() == INDEX_UNKNOWN) {
            return customDriver;
        }
        return driverClasses[driverCombo.getSelectedIndex()];
    }

    /**
     * Drivers, ConnectString and SerialNo are each read in their own try, and any exception is
     * ignored, leaving that value at its initial setting. UserName ignores only ConfigException.
     */
    final void loadSettings(ParamStore settings) {
        String section = "Database";

        String driverClass = "";
        try {
            driverClass = settings.getParam(section, "Drivers");
        } catch (ConfigException e) {
        } catch (Exception e) {}

        String conn = "";
        try {
            conn = settings.getParam(section, "ConnectString");
        } catch (ConfigException e) {
        } catch (Exception e) {}


        String username = "";
        try {
            username = settings.getParam(section, "UserName");
        } catch (ConfigException impossible) {
        }

        String serial = "";
        try {
            serial = settings.getParam(section, "SerialNo");
        } catch (ConfigException impossible) {
        } catch (Exception e) {}

        userField.setText(username);
        serialField.setText(serial);

        // unknown driver classes fall back to the "<nieznany>" entry
        driverCombo.setSelectedIndex(INDEX_UNKNOWN);
        // The match ignores case and the first equal entry wins; if nothing matches, the fallback
        // index set above stays.
        for (int i = 0; i < driverClasses.length; i++) {
            if (driverClasses[i].compareToIgnoreCase(driverClass) == 0) {
                driverCombo.setSelectedIndex(i);
                break;
            }
        }

        // The raw values are kept so the fallback entry can save back a driver and URL that this
        // panel does not parse.
        customDriver = driverClass;
        connectString = conn;

        // strip the driver's URL prefix, then split host from the rest
        String prefix = urlPrefixes[driverCombo.getSelectedIndex()];
        StringBuffer buff = new StringBuffer(conn);
        int offset = 0;
        // The prefix is removed only when the string starts with it; otherwise parsing starts at
        // position 0 with the text as stored.
        if (buff.indexOf(prefix) == 0) {
            offset = prefix.length();
        }
        // The port is cleared before parsing. The database field is not cleared here, so it keeps
        // its previous text unless a branch below sets it.
        portField.setText("");
        buff.delete(0, offset);
        // The regex inserts ':' before the first '/' or '?' when no ':' comes before it, so a
        // string without a port still yields two tokens. For example, 'host/db' becomes 'host:/db'
        // and splits into host and '/db'; 'host:5432/db' is left as it is and splits into host and
        // '5432/db'.
        String[] tokens = buff.toString().replaceFirst("^([^:/?]*)([/?])", "$1:$2").split(":");
        serverField.setText(tokens[0]);
        if (tokens.length > 1) {

            switch (driverCombo.getSelectedIndex()) {
                // Example: after the prefix, 'host:5000?ServiceName=db' gives tokens host and
                // '5000?ServiceName=db', then port 5000 and, from the text after '=', database db.
                case INDEX_SYBASE_JCONN2:
                case INDEX_SYBASE:
                    try {
                    String[] args = tokens[1].split("\\?");
                    if (args.length > 0) {
                        portField.setText(args[0]);
                        if (args.length > 1) {
                            String[] params = args[1].split("=");
                            if (params.length > 1) {
                                dbNameField.setText(params[1]);
                            }
                        }
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Example: 'host:5432/db' gives port 5432 and database db; 'host/db' gives the
                // token '/db', so the port becomes empty and the database db.
                case INDEX_MSDE:
                case INDEX_POSTGRESQL:
                    String[] portAndDb = tokens[1].split("/");
                    if (portAndDb.length > 0) {
                        portField.setText(portAndDb[0]);
                        if (portAndDb.length > 1) {
                            dbNameField.setText(portAndDb[1]);
                        }
                    }
                    break;
                // This entry has no port or database part; the text before the first ':' stays in
                // the server field.
                case INDEX_ODBC:
                    portField.setText("");
                    dbNameField.setText("");
                    break;
                // The fields are blanked because, for this entry, buildConnectString uses the
                // stored connectString instead of them.
                case INDEX_UNKNOWN:
                    portField.setText("");
                    dbNameField.setText("");
                    serverField.setText("");
                    break;
            }
        }
     }

    /**
     * Rebuilds prefix + server + ':' port + database part from the fields, the inverse of
     * loadSettings' split. For example, server srv, port 5432 and database db give prefix +
     * 'srv:5432/db'; an empty port drops the ':' part.
     */
    final String buildConnectString() {
    	String portPart = portField.getText().length() == 0 ? 
                    "" : ":" + portField.getText();
        String dbName = "";

        switch(driverCombo.getSelectedIndex()) {
          // Only the server text follows the prefix.
          case INDEX_ODBC: 
          	portPart = "";
            dbName = "";
            break;
          
          // The database goes into a ServiceName parameter, for example prefix +
          // 'srv:5000?ServiceName=db'.
          case INDEX_SYBASE:  case INDEX_SYBASE_JCONN2:        
          	dbName = "?ServiceName="+ dbNameField.getText();
            break;
                                                                         
          // default also covers the fallback index, whose result is replaced below by
          // connectString.
          case INDEX_MSDE: case INDEX_POSTGRESQL:                                                  
          default:    
            dbName = "/" + dbNameField.getText();
         }	 
     
          return (driverCombo.getSelectedIndex() == INDEX_UNKNOWN) ? connectString  :
            urlPrefixes[driverCombo.getSelectedIndex()] + serverField.getText() + portPart  + dbName;
      }
    
}

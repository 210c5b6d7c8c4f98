/*
 * Builds the application's global state once and exposes it through static getters. The
 * constructor loads the configuration file, then starts logging, the data handler, the window, the
 * device reader thread and the external server, and each step reads fields set by earlier ones.
 * All references live in static fields, so their getters return null until the constructor has
 * run. The version and production date are the exception, since they come from static
 * initializers. The order matters: the device reader needs the window's receipt listener and the
 * logger, and the server needs the window, the logger and the device reader.
 */
package pl.com.galnolix.bizerbabs800.main;

import java.io.File;
import java.util.logging.Level;

import unnamed.DataServer;
import unnamed.ServerSettings;
import unnamed.ServerFactory;
import unnamed.DateException;
import unnamed.CalendarDate;
import unnamed.DateFormats;
import unnamed.ParamStoreFactory;
import unnamed.ParamStore;
import unnamed.Version;
import unnamed.VersionFactory;
import unnamed.DataHandler;
import unnamed.DbControllerFactory;
import unnamed.DbWrapperFactory;
import unnamed.DataExchangeFrame;
import unnamed.ReceiptListener;
import unnamed.LoggerException;
import unnamed.LoggerFactory;
import unnamed.Logger;

/**
 * AppContext
 *
 * Klasa przechowuje wszelkie globalnie potrzebne referencje
 *
 */

public class AppContext {
    private static Logger logger = null;
    private static ParamStore config;
    private static ConnectionConfig settings;
    private static DataServer server;
    private static BizerbaReaderThread deviceServer;
    private static DataExchangeFrame window;
    private static DataHandler dataHandler;
    private static ParabonRequestHandler externalServer;
    /**
     * Version and build date are fixed here, so getVersion and getProductionDate work without
     * constructing AppContext, which Bs800ApplicationInfoAnt relies on.
     */
    private static Version version = VersionFactory.create(7, 8, 64, 187);
    private static int buildYear = 2022;
    private static int buildMonth = 12;
    private static int buildDay = 1;

    /**
     * Child paths are built by plain concatenation onto this value, so it is expected to end with
     * a file separator, which BizerbaMainEntry ensures.
     */
    private static String basePath;



    AppContext(String installConfPath, String baseDir) {
        basePath=baseDir;
        initConfig(installConfPath);
        initLogging();
        initDataHandler();
        initWindow();
        initDeviceServer();
        initServer();
    }

    public static Version getVersion() {
        return version;
    }

    public static CalendarDate getProductionDate() {
        // If DateException rejects the fixed date, the stack trace is printed and today's date is
        // returned instead.
        try {
            return DateFormats.create(buildYear,buildMonth,buildDay);
        } catch (DateException ex) {
            ex.printStackTrace();
            return DateFormats.today();
        }
    }
  
    public static String getBasePath(){
        return basePath;
    }

    public static DataHandler getDataHandler() {
        return dataHandler;
    }

    public static Lifecycle getDeviceServer() {
        return deviceServer;
    }

    public static ParamStore getConfig() {
        return config;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static ScanListener getExternalServerListener() {
        return externalServer;
    }

    public static ReceiptListener getReceiptListener() {
        // Dereferences window, so initWindow must run first; the constructor calls
        // initDeviceServer, which uses this, after initWindow.
        return window.getReceiptListener();
    }

    public static String getVersionString(){
        return version.toVersionString();
    }

    private void initLogging(){
        try {
                // The level name defaults to FINER; a name Level.parse rejects, such as a
                // misspelling, leaves Level.ALL.
                String nameLevel = config.getString("LocalResources","EventLoggingLevel", "FINER");
                Level level = Level.ALL;
                try {
                    level = Level.parse(nameLevel);
                } catch (IllegalArgumentException iae) {
                    //ignorujemy blad konwersji - zostaje Level.ALL
                }
                //utworzenie katalogu w ktorym jest plik logu zdarzen
                String logPath= basePath+"log";
                // With basePath C:\app\ the directory is C:\app\log and the default log file is
                // C:\app\log\logfile; mkdirs creates missing parents and does no harm if the
                // directory already exists.
                File log= new File(logPath);
                log.mkdirs();
                String logfile=log.getAbsolutePath()+File.separator+"logfile";

                logger = LoggerFactory.createLogger("pl.com.galnolix.pcpos.log", config.getString("LocalResources", "EventLogFileName", logfile), 1024 * 1024, 32, level);
                logger.log(Level.INFO, "Serwer Wymiany Danych BizerbaBS800 wersja : " + getVersionString());
                logger.log(Level.INFO, "Wersja JVM: " + System.getProperty("java.version"));
                logger.log(Level.INFO, "System operacyjny: " + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
        } catch (LoggerException ecf) {
                ecf.printStackTrace();
        }
    }

    private void initConfig(String confPath){
        config = ParamStoreFactory.load(confPath);
        String section="LocalParams";
        // Defaults are COM transport on COM1, listener port 5577, a refresh of 8 seconds and EAN8
        // barcodes.
        boolean tcpip = config.getBoolean(section, "TypeTCPIP",false); //false (com) true tcpip
        String host = config.getString(section, "IP","127.0.0.1");
        String com=config.getString(section, "COM","COM1");
        String openport=config.getString(section,"IpListener","5577");
        String refreshTime=config.getString(section,"RefreshTime","8");
        // PluAsCode is kept as raw text and interpreted in ConnectionConfig. The control-number
        // flag becomes true only for exactly TAK, so tak or TAK with spaces counts as false.
        String pluAsCode=config.getString(section,"PluAsCode","TAK");
        String checkControlNumber=config.getString(section,"ChechControlNumberInCode","NIE");
        String ean8Prefix=config.getString(section,"Ean8Prefix","0");
        String ean13Prefix=config.getString(section,"Ean13Prefix","000000");
        int receiptActiveTime=config.getInt(section,"ReceiptActiveTime",36000);
        boolean ean8=config.getBoolean(section,"EAN8",true); //domyslnie ean8
        BarcodeType barcodeType;
        String eanPrefix;
        if(ean8){
            // ean8
            eanPrefix=ean8Prefix;
            barcodeType=BarcodeType.EAN8;
        }
        else{
            // ean13
            eanPrefix=ean13Prefix;
            barcodeType=BarcodeType.EAN13;
        }
        // A non-numeric RefreshTime or IpListener makes parseInt throw NumberFormatException,
        // which escapes the constructor before any server starts.
        int refreshSeconds=Integer.parseInt(refreshTime);
        int listenerPort=Integer.parseInt(openport);
        settings = new ConnectionConfig(this, tcpip, host, com,refreshSeconds,listenerPort,pluAsCode,checkControlNumber.equals("TAK"),barcodeType,eanPrefix,receiptActiveTime);
    }

    private void initWindow(){
        window=new DataExchangeFrame();
        window.setVisible(true);
      
    }

    private void initDataHandler(){
        dataHandler = DbWrapperFactory.createWrapper(DbControllerFactory.createController(getConfig(),settings.getReceiptActiveTime()));
    }

    private void initDeviceServer(){
        //odbiornik danych z urzadzenia
        File deviceDir= new File(basePath+"device");
        deviceDir.mkdirs();
        String dataDir=deviceDir.getAbsolutePath();
        // Guarantees a trailing separator, so C:\app\device becomes C:\app\device\.
        if(!dataDir.endsWith(File.separator)){
            dataDir+=File.separator;
        }

        String comName=settings.getComPort();//z conf
        // Refresh is passed in milliseconds, 8000 for the default of 8 seconds, and the host is
        // empty in COM mode.
        deviceServer = new BizerbaReaderThread(settings.getRefreshMillis(), dataDir, settings.getHost(), comName, 20,settings.isPluAsCode(),getReceiptListener(),getLogger());
        deviceServer.getId();    //watek

    }

    private void initServer(){
        try {
            //tworzeniem serwera zewnetrznego
            ServerSettings serverSettings = new ServerSettings();
            serverSettings.logger = getLogger();
            serverSettings.port = settings.getListenerPort();
            serverSettings.version = version;
            serverSettings.statistics = false;
            serverSettings.verbose = false;
            serverSettings.secure = false;
            serverSettings.maxConnections = 0;
            server = ServerFactory.createServer(serverSettings);

            externalServer = new ParabonRequestHandler ("BizerbaBS800", "ExternalServer",  settings.getBarcodeType(), settings.getEanPrefix(),settings.isCheckControlNumber(),window,getLogger());
            //dodanie uslugi do serwera
            server.addService(externalServer);
        } catch (Exception e) {
            // Any exception while creating the server or adding the service ends up here. The
            // message assumes the port is taken, the device reader is stopped, and the error is
            // logged only when a logger exists.
            showMessage("Wybrany port IP jest już zajęty sprawdź czy aplikacja nie jest już włączona!!!!");
            if(deviceServer!=null){
                deviceServer.stop2();
            }
            if (logger != null) {
              logger.logException(Level.SEVERE, " [initializeServerThread] ",
                    e);
             }
        }
    }

    /**
     * Does nothing before initWindow has created the window.
     */
    public void showMessage(String msg) {
        if (window != null)
            window.showMessage(msg);
    }

}

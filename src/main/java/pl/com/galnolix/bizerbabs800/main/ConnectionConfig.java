/*
 * Holds connection and barcode settings, which are set only in the constructor by
 * AppContext.initConfig and read during device reader and server setup. Some getters convert the
 * stored values: seconds become milliseconds, the host is hidden in COM mode, and the PLU flag is
 * read from text.
 */
package pl.com.galnolix.bizerbabs800.main;

/**
 * ConnectionConfig
 *
 * Skład obiektu z ustawieniami połączenia (do i na zewnątrz)
 *
 */
class ConnectionConfig {
    private String host;
    private ConnectionType connectionType;
    private int refreshTime;
    private int listenerPort;
    private String comPort;
    private String pluAsCode;
    private boolean checkControlNumber;
    private BarcodeType barcodeType;
    private String eanPrefix;
    private int receiptActiveTime;
    final AppContext owner;

    /**
     * tcpip true means TCP, false means COM.
     */
    ConnectionConfig(AppContext owner, boolean tcpip,String host,String comPort, int refreshTime,
                     int listenerPort,String pluAsCode,boolean checkControlNumber,BarcodeType barcodeType,String eanPrefix,int receiptActiveTime) {
        this.owner = owner;
        if(tcpip)
            this.connectionType = ConnectionType.TCP;
        else
            this.connectionType =  ConnectionType.COM;
        this.host = host;
        this.pluAsCode=pluAsCode;
        this.refreshTime = refreshTime;
        this.comPort = comPort;
        this.listenerPort = listenerPort;
        this.barcodeType=barcodeType;
        this.checkControlNumber=checkControlNumber;
        this.eanPrefix=eanPrefix;
        this.receiptActiveTime=receiptActiveTime;
    }

    public String getHost() {
        // In COM mode this returns an empty string, whatever IP was configured.
        if(connectionType==ConnectionType.TCP){
            return host;
        }
        return "";
    }
    public int getRefreshMillis() {
        // The stored value is in seconds, so 8 gives 8000; values above 2147483 seconds overflow
        // int.
        return refreshTime*1000;
    }
    public int getListenerPort() {
        return listenerPort;
    }
    public String getComPort() {
        return comPort;
    }
    public boolean isPluAsCode(){
        // Only the exact text NIE gives false; TAK, nie, an empty string or null all give true.
        if("NIE".equals(pluAsCode))return false;
        return true;
    }

    public boolean isCheckControlNumber(){
           return checkControlNumber;
    }

    public BarcodeType getBarcodeType(){
        return barcodeType;
    }

    public String getEanPrefix(){
        return eanPrefix;
    }

    public int getReceiptActiveTime(){
        return receiptActiveTime;
    }
}

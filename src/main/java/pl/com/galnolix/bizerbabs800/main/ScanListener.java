package pl.com.galnolix.bizerbabs800.main;

/**
 * ScanListener
 *
 * Odbiorca odczytanego kodu kreskowego
 *
 */

public interface ScanListener {

    /**
     * Delivers one read code together with its barcode type.
     */
    public void onScan(BarcodeType barcodeType, String codeString, boolean origin);

}

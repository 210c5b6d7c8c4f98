package pl.com.galnolix.bizerbabs800.main;

/**
 * ScanListener
 *
 * Odbiorca odczytanego kodu kreskowego
 *
 */

public interface ScanListener {

    /**
     * Delivers the barcode type, the EAN prefix and whether the check digit is verified.
     */
    public void onScan(BarcodeType barcodeType, String prefix, boolean checkDigits);

}

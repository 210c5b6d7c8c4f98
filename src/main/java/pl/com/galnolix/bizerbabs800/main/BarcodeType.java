package pl.com.galnolix.bizerbabs800.main;

/**
 * BarcodeType
 *
 * Enumerowany typ na rodzaje kodu kreskowego
 *
 */

public enum  BarcodeType {
    /**
     * The only two barcode formats supported.
     */
    EAN8,EAN13
}

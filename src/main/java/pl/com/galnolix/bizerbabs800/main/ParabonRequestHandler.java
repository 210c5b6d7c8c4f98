/*
 * Answers remote requests for one receipt, identified by a scanned code. Only UdrStruct requests
 * are served. Their parabonCode parameter is turned into a receipt number by convertCode, and the
 * receipt is loaded through the data handler. A found, non-blank receipt is returned as a map with
 * IsEmpty false and the receipt's structure; every other outcome gets the empty-receipt map.
 * convertCode reads the format, prefix and check-digit settings that onScan can replace at run
 * time, and both methods are synchronized on the handler.
 */
package pl.com.galnolix.bizerbabs800.main;

import java.util.logging.Level;

import unnamed.DataMap;
import unnamed.DbRowTemplate;
import unnamed.Logger;
import unnamed.MessageLevel;
import unnamed.MessageListener;
import unnamed.ParseException2;
import unnamed.Receipt;
import unnamed.RemoteException;
import unnamed.RemoteListener;
import unnamed.RemoteObject;
import unnamed.RemoteRequest;
import unnamed.RequestType;
import unnamed.ServiceException;

public class ParabonRequestHandler extends RemoteObject implements RemoteListener, ScanListener {

    private Logger logger;
    private MessageListener messageListener;
    private boolean checkDigits;
    private BarcodeType barcodeFormat;
    private String prefixCode;

    ParabonRequestHandler(String host, String bindName, BarcodeType barcodeFormat,
            String prefixCode, boolean checkDigits, MessageListener messageListener, Logger logger) {
        
        // Binds under bindName first, then stores the settings that convertCode uses.
        bind(host, bindName);
        this.logger = logger;
        this.messageListener = messageListener;
        this.prefixCode = prefixCode;
        this.checkDigits = checkDigits;
        this.barcodeFormat = barcodeFormat;
    }

    @Override
    protected void onRelease() {
        logInfo("Otrzymałem zdalne rządanie zwolnienia zasobu ");
    }

    @Override
    public void handleRequest(RemoteRequest request) {
        // Service, parse and number failures reply with an empty receipt; a RemoteException is
        // only logged.
        try {
            try {
                if (request.getType() == RequestType.UdrStruct) {
                    String code = request.getParams().getString("parabonCode");
                    logInfo("Otrzymałem zdalne rządanie pobrania paragonu o numerze: " + code);
                    String parabonNumber = convertCode(code);
                    // "0" is convertCode's marker for a rejected or missing code.
                    if (!parabonNumber.equals("0")) {
                        Receipt receipt = AppContext.getDataHandler().loadReceipt(parabonNumber, true);
                        if (!receipt.isBlank()) {
                            DbRowTemplate structMap = new DbRowTemplate();
                            structMap.put("IsEmpty", false);
                            structMap.put("ParabonBizerba", receipt.toStruct());
                            request.setResponse(structMap);
                            showInfo("Pobrano:", "Kod " + code + " - numer " + parabonNumber);
                            logInfo("Pobrano:  Kod " + code + " - numer " + parabonNumber);
                            return;
                        } else {
                            request.setResponse(emptyReceipt());
                            logInfo("Brak paragonu : Kod " + code + " - numer " + parabonNumber);
                            return;
                        }
                    } else {
                        request.setResponse(emptyReceipt());
                        logInfo("Brak paragonu : Kod " + code + " - numer " + parabonNumber);
                        return;
                    }

                } else {
                    request.setResponse(emptyReceipt());
                    return;
                }
            } catch (ServiceException e) {
                request.setResponse(emptyReceipt());
                logError("e", e);
            } catch (ParseException2 e){ 
                request.setResponse(emptyReceipt());
                logError("e", e);
            } catch (NumberFormatException e) {
                request.setResponse(emptyReceipt());
                logError("e", e);
            }
        } catch (RemoteException e) {
            logError("e", e);
        }
    }

    private void logError(String msg, Throwable e1) {
        if (logger != null) {
            logger.log(Level.SEVERE, msg, e1);
        }
    }

    private void logInfo(String msg) {
        if (logger != null) {
            logger.log(Level.INFO, msg);
        }
    }

    private void showError(String title, String msg) {
        if (messageListener != null) {
            messageListener.report(title, msg, MessageLevel.ERROR);
        }
    }

    private void showInfo(String title, String msg) {
        if (messageListener != null) {
            messageListener.report(title, msg, MessageLevel.INFO);
        }
    }

    /**
     * Reply used for every miss: IsEmpty true with an empty nested row.
     */
    private DataMap emptyReceipt() {
        DbRowTemplate structMap = new DbRowTemplate();
        structMap.put("IsEmpty", true);
        structMap.put("ReceiptBizerba", new DbRowTemplate());
        return structMap;
    }

    /**
     * Null gives "0". Codes shorter than 7 characters are returned unchanged, with no prefix or
     * check-digit test. Other lengths give "0", and an error is shown.
     */
    private synchronized String convertCode(String code) {
        if (code == null) {
            return "0";
        }
        if (code.length() < 7) {
            return code;
        }
        String number = "";
        // 8-character codes are accepted only in EAN8 format; the number is what lies between the
        // one-character prefix and the check digit. Example: prefix "2" and "20001234" give
        // "000123" when checks are off.
        if (code.length() == 8 && barcodeFormat == BarcodeType.EAN8) {
            number = code.trim();
            if (checkDigit(code) && code.substring(0, 1).equals(prefixCode)) {
                number = number.substring(1, number.length() - 1);
                return number;
            }
            logInfo("Kod " + code + "  - zła cyfra kontrolna lub prefiks");
            showError("!!!", "Kod " + code + " - zła cyfra kontrolna lub prefiks");
            return "0";
        }
        // 13-character codes are accepted in any format; the number is characters 6–11, after the
        // six-character prefix. Example: prefix "200001" and "2000010001234" give "000123" when
        // checks are off.
        if (code.length() == 13){
            number = code.trim();
            if (checkDigit(code) && code.substring(0, 6).equals(prefixCode)) {
                number = number.substring(6, number.length() - 1);
                return number;
            }
            logInfo("Kod " + code + "  - zła cyfra kontrolna lub prefiks");
            showError("!!!", "Kod " + code + " - zła cyfra kontrolna lub prefiks");
            return "0";
        } else {
            logInfo("Kod " + code + " nie odpowiada wybranemu formatowi");
            showError("!!!", "Kod " + code + " nie odpowiada wybranemu formatowi");
            return "0";
        }
    }

    /**
     * Always true when checking is off. Any character that is not a digit throws
     * NumberFormatException, which handleRequest answers with an empty receipt.
     */
    private boolean checkDigit(String code) {
        if (!checkDigits) {
            return true;
        }
        if (code.length() != 8 && code.length() != 13) {
            return false;
        }
        int[] digits = new int[code.length() - 1];
        for (int i = 0; i < code.length() - 1; i++) {
            digits[i] = Integer.parseInt(code.substring(i, i + 1));
            System.out.println(digits[i]);
        }
        int controlDigit = Integer.parseInt(code.substring(code.length() - 1, code.length()));
        System.out.println(controlDigit);
        int sum = 0;
        int evenWeight = 3, oddWeight = 1;
        // The weights depend on the configured format, not on the code's length: EAN8 gives 3 to
        // even positions and 1 to odd ones, while EAN13 swaps them.
        if (barcodeFormat == BarcodeType.EAN13) {
            evenWeight = 1;
            oddWeight = 3;
        }
        for (int i = 0; i < digits.length; i++) {
            if (i % 2 == 0) {
                sum = sum + digits[i] * evenWeight;
            } else {
                sum = sum + digits[i] * oddWeight;
            }
            System.out.println(sum);
        }
        // The control digit is the smallest value from 1 to 9 that brings the sum to a multiple of
        // 10, or 0 if the sum already is one. Example in EAN13 format: "4006381333931" sums to 89,
        // so the control digit is 1 and the code passes.
        int controlSum = 0;
        for (int i = 1; i < 10; i++) {
            if ((sum + i) % 10 == 0) {
                controlSum = i;
                break;
            }
        }
        System.out.println(controlDigit + " ---------" + controlSum);
        if (controlSum != controlDigit) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized with convertCode, so a request sees either the old or the new settings.
     */
    @Override
    public synchronized void onScan(BarcodeType barcodeFormat, String prefix, boolean check) {
        this.prefixCode = prefix;
        this.checkDigits = check;
        this.barcodeFormat = barcodeFormat;
    }
}

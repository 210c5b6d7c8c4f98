/*
 * Polls a scale from a background daemon thread, turning its sales records into saved Receipt
 * objects. Each cycle runs external command-line tools that download the receipt table, convert it
 * to fixed-width text and parse it. Each receipt is saved through the application's data handler,
 * and the listener is told about it. When rawBarcodes is false, the thread also downloads the
 * product and code tables to build a PLU-to-barcode map. It rebuilds that map every reloadEvery
 * cycles, or when a PLU is missing from it. The constructor starts the thread; start2 and stop2
 * only switch whether each cycle does work. products, codeLengths, barcodes and cycleCount are
 * read and changed by run, readReceipts and refreshBarcodes, all on this thread.
 */
package pl.com.galnolix.bizerbabs800.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import unnamed.DateFormats;
import unnamed.DbValue;
import unnamed.Logger;
import unnamed.Masker;
import unnamed.Money;
import unnamed.MoneyFormat;
import unnamed.ParseException2;
import unnamed.Receipt;
import unnamed.ReceiptFactory;
import unnamed.ReceiptListener;
import unnamed.ResourceExtractor;
import unnamed.ScaleTimeException;
import unnamed.ServiceException;

public class BizerbaReaderThread extends Thread implements Lifecycle {

  /**
   * Minimum time in milliseconds between the starts of two cycles, measured from lastReadTime.
   */
  private int readInterval;
  /**
   * Start time of the last cycle; it is set in the constructor, so the first cycle waits about one
   * full interval.
   */
  private Date lastReadTime = null;
  /**
   * Must end with a path separator, because file names are appended to it directly and
   * createBokaBatch cuts off its last character.
   */
  private String dataDir;
  /**
   * An empty string selects the serial device file with comPort; any other value selects the TCP
   * device file. It must not be null, since equals is called on it.
   */
  private String tcpHost;
  private String comPort;
  private String charset;
  /**
   * Maps a PLU number to the 13-character text read from artykuly.txt; it stays null until the
   * first load, which refreshBarcodes checks.
   */
  private HashMap products = null;
  /**
   * Maps the two-character key from kody.txt to the number of digits used when padding PLU numbers
   * into barcodes.
   */
  private HashMap codeLengths = new HashMap();
  /**
   * Maps a PLU number (Integer) to its built barcode; refreshBarcodes replaces the whole map each
   * time.
   */
  private HashMap barcodes = new HashMap();
  /**
   * devicePath is the absolute form used in commands run directly; deviceParam is the relative
   * form written into the batch file, which first changes into dataDir.
   */
  private String devicePath;
  private String deviceParam;

  /**
   * Compared with == against cycleCount before it is incremented, so 0 matches only while
   * cycleCount is 0 and a negative value never matches.
   */
  private int reloadEvery;
  private String newline = "\r\n";
  private ReceiptListener receiptListener;
  /**
   * Volatile because start2 and stop2 are called from other threads, while run reads it on this
   * one.
   */
  private volatile boolean running;

  /**
   * When true, receipt lines use the PLU number with leading zeros removed as their code, and no
   * product or code tables are downloaded.
   */
  private boolean rawBarcodes = true;

  /**
   * May be null; logError and logInfo check for it before logging.
   */
  Logger logger;
  /**
   * Numer cyklu odczytu, wykorzystywany do przeladowania
   */
  int cycleCount = 0;
  /**
   * Tworzy watek do odczytu
   *
   * @param readInterval interwał odczytu w milisekundach
   * @param dataDir katalog roboczy
   * @param logger interfejs do logowania
   *
   */
  BizerbaReaderThread(int readInterval, String dataDir, String tcpHost, String comPort, 
          int reloadEvery, boolean rawBarcodes, ReceiptListener receiptListener, Logger logger) {
    this.receiptListener = receiptListener;
    // Cp852 is used to decode every text file the tools produce and to write parabon.txt and the
    // batch file.
    this.charset = "Cp852";
    this.readInterval = readInterval;
    this.lastReadTime = DateFormats.getInstance().now();

    this.comPort = comPort;
    this.dataDir = dataDir;

    this.rawBarcodes = rawBarcodes;
    this.reloadEvery = reloadEvery;
    this.tcpHost = tcpHost;
    // Example: tcpHost "" and comPort "1" give deviceParam "devcom.dat /host1", and devicePath is
    // the same text prefixed with dataDir.
    if(this.tcpHost.equals("")){
        this.devicePath = this.dataDir + "devcom.dat /host"+this.comPort;  
        this.deviceParam = "devcom.dat /host"+this.comPort;  
    }else{
        this.devicePath = this.dataDir + "devtcp.dat /host"+this.tcpHost; 
        this.deviceParam = "devtcp.dat /host"+this.tcpHost; 
    }
   
    this.logger = logger;
    running = true;
    // As a daemon, the thread does not keep the JVM alive once the other threads end.
    setDaemon(true);
    setName("TReadFromBizerbaThread");
    // The thread starts inside the constructor, so every field must be assigned above this line;
    // run reads them at once.
    start();
  }

  @Override
  public void run()  {
      devicePath.trim();
    // Builds the barcode map once before the first cycle, so receipt lines can be resolved from
    // the start.
    if (!rawBarcodes) {
      refreshBarcodes();
    }
    // An exception leaves the inner loop; this outer loop then re-enters it, so a failure abandons
    // only the current cycle.
    while (true) {
      try {
        while (true) {
          // Example: readInterval 5000 and elapsed 1200 pause for 3800 ms. When elapsed is exactly
          // 0 the pause is skipped.
          int elapsed = (int) (new Date().getTime() - lastReadTime.getTime());
        
          if (elapsed < readInterval && elapsed != 0) {
            Masker.pause(readInterval - elapsed);
          }
          lastReadTime = DateFormats.getInstance().now();
          // lastReadTime is updated before this check, so a stopped thread still wakes once per
          // interval and only skips the work.
          if (!running) {
            continue;
          }
          // Periodic refresh: after reloadEvery cycles the tables are downloaded again and the
          // counter starts over.
          if (cycleCount == reloadEvery && !rawBarcodes) {
            refreshBarcodes();
            cycleCount = 0;
          }
          // fetchReceipts returns an empty iterator when any tool exits with a nonzero code, so
          // such a cycle saves nothing.
          saveReceipts(fetchReceipts());
          cycleCount++;
        }
      }
      catch (InterruptedException e1) {
        // These failures are only logged; polling continues through the outer loop.
        logError("TReadFromBizerbaThread - odczyt produktow", e1);
      }
      catch (IOException e1) {
        logError("TReadFromBizerbaThread - odczyt produktow", e1);
      } catch (ParseException2 e1) {
        logError("TReadFromBizerbaThread - odczyt produktow", e1);
      } catch (NumberFormatException e1) {
        logError("TReadFromBizerbaThread - odczyt produktow", e1);
      }
    }
  }
 

  /**
   * Odczytuje paragony z pliku boka.txt, powstalego z konwersji
   * standardowego dla wagi Bizerba pliku BOKA.
   *
   * @return iterator po obiekcie typu Receipt
   * @exception IOException rzucany przy bledach odczytu z pliku
   */
  private Iterator readReceipts() throws IOException {
    // Only receipts closed by an <END> record are added to this list.
    ArrayList receipts = new ArrayList();
    // Gives an <END> record that arrives before any <PLU> record a receipt to compare with and
    // add.
    Receipt receipt = ReceiptFactory.createReceipt();
    boolean startReceipt = true;

    FileInputStream is = new FileInputStream(dataDir + "boka.txt");
    try {
      logInfo("|-> "+is.available());
      // Records are fixed-width: a 5-byte tag, then either an 84-byte PLU body or a 16-byte END
      // body.
      byte[] header = new byte[5];
      byte[] bodyPlu = new byte[84];
      byte[] footer = new byte[16];
      byte[] supplement = null;
      String headerString, bodyPluString, footerString, supplementString;
      // Each pass reads one tag and then the body that belongs to it; the loop ends at end of
      // file.
      while (is.read(header) != -1) {
        headerString = new String(header, charset);

        // Fields are cut by fixed character offsets; characters 2–6 and 82–83 of the body are not
        // used.
        if (headerString.equals("<PLU>") && is.read(bodyPlu) != -1) {
          bodyPluString = new String(bodyPlu, charset);
          logInfo(bodyPluString);
          String[] bodyPluTable = new String[15];
          bodyPluTable[0] = bodyPluString.substring(0, 2); //Nr kasy
          bodyPluTable[1] = bodyPluString.substring(7, 13); //Nr paragonu
          bodyPluTable[2] = bodyPluString.substring(13, 17); // Rok
          bodyPluTable[3] = bodyPluString.substring(17, 19); // Miesiac
          bodyPluTable[4] = bodyPluString.substring(19, 21); // Dzien
          bodyPluTable[5] = bodyPluString.substring(21, 23); // Godzina
          bodyPluTable[6] = bodyPluString.substring(23, 25); // Minuta
          bodyPluTable[7] = bodyPluString.substring(25, 31); // Nr PLU
          bodyPluTable[8] = bodyPluString.substring(31, 49); // Nr EAN
          bodyPluTable[9] = bodyPluString.substring(49, 57); // Ilosc
          bodyPluTable[10] = bodyPluString.substring(57, 65); // Cena
          bodyPluTable[11] = bodyPluString.substring(65, 73); // Wart 1 z kol.
          bodyPluTable[12] = bodyPluString.substring(73, 81); // Wart 1 z kola
          bodyPluTable[13] = bodyPluString.substring(81, 82); // Blad

          logInfo(bodyPluTable[0] + "|" + bodyPluTable[1]+ "|" + bodyPluTable[2] + "|" + bodyPluTable[3]+ "|" + bodyPluTable[4]+ "|" + bodyPluTable[5]+ "|" + bodyPluTable[6]+ "|" + bodyPluTable[7]+ "|" + bodyPluTable[8]+ "|" + bodyPluTable[9]+ "|" + bodyPluTable[10]+ "|" + bodyPluTable[11]+ "|" + bodyPluTable[12]+ "|" + bodyPluTable[13]+ "|");

          // Any non-numeric field throws NumberFormatException; run() logs it and the receipts of
          // this read are lost.
          int scaleNumber = Integer.parseInt(bodyPluTable[0]);
          int receiptNumber = Integer.parseInt(bodyPluTable[1]);

          int hour = Integer.parseInt(bodyPluTable[5]);
          int minute = Integer.parseInt(bodyPluTable[6]);
          int year = Integer.parseInt(bodyPluTable[2]);
          int month = Integer.parseInt(bodyPluTable[3]);
          int day = Integer.parseInt(bodyPluTable[4]);
          int pluNumber = Integer.parseInt(bodyPluTable[7]);
          String code = bodyPluTable[8].trim();
          // Raw mode ignores the EAN field. Example: PLU field "000123" becomes code "123", and an
          // all-zero field becomes "".
          if (rawBarcodes) {
            code = bodyPluTable[7].trim();
            while (code.length() > 0 && code.charAt(0) == "0".codePointAt(0)) {
              logInfo("Konwersja kodu kreskowego : "+code);
              code = code.substring(1, code.length());
            }
          }
          else {
            // Non-raw mode: an empty or "0" EAN field is replaced from the barcode map. On a miss,
            // all tables are downloaded once and the refresh counter is reset. If the PLU is still
            // missing, the line keeps the EAN field text.
            if (code.equalsIgnoreCase("") || code.equalsIgnoreCase("0")) {
              String barcode = (String) barcodes.get(pluNumber);
              if (barcode != null) {
                code = barcode.trim();
              }
              else {
                refreshBarcodes();
                cycleCount = 0;
                barcode = (String) barcodes.get(pluNumber);
                if (barcode != null) {
                  code = barcode;
                }
              }
            }
          }
          // MoneyFormat.parse failures propagate as ParseException2 to run, which discards this
          // whole read.
          Money quantity = MoneyFormat.parse(bodyPluTable[9]);
          Money price = MoneyFormat.parse(bodyPluTable[10]);
          Money value = MoneyFormat.parse(bodyPluTable[11]);
          Money secondValue = MoneyFormat.parse(bodyPluTable[12]);
          int status = Integer.parseInt(bodyPluTable[13]);

          // The first PLU line after the start or after an <END> opens a new receipt, taking its
          // number, scale number and time.
          if (startReceipt) {
            receipt = ReceiptFactory.createReceipt();
            receipt.setNumber(receiptNumber);
            receipt.setScaleNumber(scaleNumber);
            // A scale time that is rejected is logged through the application logger, not this
            // thread's logger, and the receipt is still built.
            try {
              receipt.setScaleTime(
                      year,
                      month,
                      day,
                      hour,
                      minute);
            }
            catch (ScaleTimeException ex) {
               AppContext.getLogger().log(Level.SEVERE, "TReadFromBizerbaThread", ex);
            }
            startReceipt = false;
            receipt.addItem(ReceiptFactory.createReceiptItem(status,
                    pluNumber,
                    code,
                    quantity,
                    price,
                    value,
                    secondValue));
          }
          else {
            // Later lines must carry the open receipt's number; a line that does not is logged and
            // dropped, while the receipt stays open.
            boolean error = (receipt.getNumber() != receiptNumber);
            if (error) {
              logInfo("Błąd numer na paragonie i pozycji są rózne , ta pozycja nie zostanie dołączona do paragonu");
            }
            else {
              receipt.addItem(ReceiptFactory.createReceiptItem(status,
                      pluNumber,
                      code,
                      quantity,
                      price,
                      value,
                      secondValue));
            }
          }
        }
        else if (headerString.equals("<END>") && is.read(footer) != -1) {
          // END body: characters 0–6 hold the receipt number and 7–14 the total; the last byte is
          // not used.
          footerString = new String(footer, charset);
          logInfo(footerString);
          String[] footerTable = new String[2];
          footerTable[0] = footerString.substring(0, 7);
          footerTable[1] = footerString.substring(7, 15);

          logInfo(footerTable[0] + "|" + footerTable[1]);
          int receiptNumber = Integer.parseInt(footerTable[0].trim());
          Money total = MoneyFormat.parse(footerTable[1]);
          // Closes the receipt, so the next PLU line starts a new one.
          startReceipt = true;
          // When the footer's number differs from the receipt's, the receipt is still kept, but
          // with a zero total.
          boolean error = (receipt.getNumber() != receiptNumber);
          if (error) {
            total = MoneyFormat.ZERO;
            receipt.setTotal(total);
            logInfo("Błąd numer paragonu i podsumowania  są różne , paragon zostanie zapisany z wartością zerową ");
          } else {
              receipt.setTotal(total);
          }
          receipts.add(receipt);
        
        }
        else {
          // Any other tag reads everything still available and logs it, which discards the rest of
          // the file for this read.
          supplement = new byte[is.available()];
          is.read(supplement);
          supplementString = new String(supplement, charset);
          logInfo("Nierozpoznana linia : "+supplementString);
        }
      }
    } finally {
      // Closed even when parsing throws; receipts parsed so far are then lost, because the
      // exception propagates.
      is.close();
    }
    logInfo("Odczytano parabonów: " + receipts.size());
    return receipts.iterator();
  }


  /**
   * Reads 19-byte records: a 4-digit PLU number, then 13 characters of text; the last 2 bytes are
   * not used. Example: "0012" becomes key 12.
   */
  private void loadProducts() throws IOException {
    // The map is replaced before reading, so if parsing fails partway, products holds the records
    // read so far instead of null.
    products = new HashMap();
    int itemPacketLength = 17;
    FileInputStream is =
            new FileInputStream(dataDir + "artykuly.txt");
    byte[] packet = new byte[itemPacketLength + 2];
    String packetString;
    try {
      while (is.read(packet) != -1) {
        packetString = new String(packet, charset);
        String[] packetTable = new String[2];
        packetTable[0] = packetString.substring(0, 4);
        packetTable[1] = packetString.substring(4, 17);
        int code = Integer.parseInt(packetTable[0]);
        products.put(code, packetTable[1]);
      }
    } finally {
      is.close();
    }
  }


  /**
   * Reads 10-byte records: a 2-character key, then 6 characters whose 'P' count gives the digit
   * length. Example: "PPPPP " gives 5. Bytes 8–9 are not used.
   */
  private void loadCodeLengths() throws IOException {
    codeLengths = new HashMap();
    FileInputStream is =
            new FileInputStream(dataDir + "kody.txt");
    byte[] packet = new byte[2 + 8];
    String packetString;
    while (is.read(packet) != -1) {
      packetString = new String(packet, charset);
      String[] packetTable = new String[2];
      packetTable[0] = packetString.substring(0, 2);
      packetTable[1] = packetString.substring(2, 8);
      int len = 0;
      for (int ix = 0; ix < packetTable[1].length(); ix++) {
        if (packetTable[1].charAt(ix) == 'P') {
          len++;
        }
      }
      codeLengths.put(packetTable[0], len);
    }
    is.close();
  }


  @Override
  public void start2() {
    // Only resumes the work inside each cycle; the thread itself is already running.
    running = true;

  }


  @Override
  public void stop2() {
    // The thread keeps waking every interval but skips downloading and saving until start2 is
    // called.
    running = false;
  }


  /**
   * Downloads the PLST table into plst.imp, converts it into artykuly.txt and loads products. A
   * failed extraction or a nonzero exit code leaves products as it was.
   */
  private void extractProducts() throws IOException,
          InterruptedException, ParseException2
  {
    String[] files = new String[]{
      "swascii.exe",
      "plst_txt.if",
      "swcwin.exe",
      "devtcp.dat",      
      "devcom.dat",
      "plst.imp",};
    String[] trash = new String[]{
      "swc_cmd.log",
      "swc_bat.log",
      "swc_err.log", };
    try {
      extractMissingFiles(dataDir, files);
    }
    catch (MainException ex) {
      logError("[readProduct]", ex);
      return;
    }
    // Deletes the tools' old log files before the tools run again.
    deleteFiles(dataDir, trash);
    String importFileName = "plst.imp";
    // Runtime.exec splits this string on whitespace, so dataDir must not contain spaces.
    // devicePath already carries its own /host argument.
    String cmd =dataDir +  "swcwin.exe /devf" + devicePath
            + " /cmdH" + " /tabPLST" + " /tid0" + " /datf" + dataDir + importFileName; 
    // The second argument only labels the output lines that runCommand logs.
    int runResult = runCommand(cmd, 3);
    if (runResult == 0) {
      if (runResult == 0) {
        // Creates or empties artykuly.txt before the conversion writes into it.
        createFile(dataDir, "artykuly.txt", true);
        cmd =dataDir +  "swascii.exe /i" + dataDir + importFileName
                + " /o" + dataDir + "artykuly.txt " + dataDir + "plst_txt.if";
        runResult = runCommand(cmd, 1);
        if (runResult == 0) {
          loadProducts();
        }
      }
    }
  }


  /**
   * Same steps as extractProducts for the COST table: cost.imp is converted into kody.txt, which
   * then fills codeLengths.
   */
  private void extractCodes() throws IOException,
          InterruptedException {
    String[] files = new String[]{
      "swascii.exe",
      "cost_txt.if",
      "swcwin.exe",
      "devtcp.dat",      
      "devcom.dat",
      "cost.imp",};
    String[] trash = new String[]{
      "swc_cmd.log",
      "swc_bat.log",
      "swc_err.log", };
    try {
      extractMissingFiles(dataDir,  files);
    }
    catch (MainException ex) {
      logError("[readProduct]", ex);
      return;
    }
    deleteFiles(dataDir, trash);
    String importFileName = "cost.imp";
    String cmd = dataDir + "swcwin.exe /devf" + devicePath
            + " /cmdH" + " /tabCOST" + " /tid0" + " /datf" + dataDir + importFileName;
    int result = runCommand(cmd, 4);
    if (result == 0) {
      createFile(dataDir, "kody.txt", true);
      cmd = dataDir + "swascii.exe /i" + dataDir + importFileName
              + " /o" + dataDir + "kody.txt " + dataDir + "cost_txt.if";
      result = runCommand(cmd, 1);
      if (result == 0) {
        loadCodeLengths();
      }
    }
  }


  /**
   * Exceptions from either download are logged, and the map is then rebuilt from whatever products
   * and codeLengths hold at that point.
   */
  private void refreshBarcodes() {
    try {
      extractProducts();
      extractCodes();
    }
    catch (IOException e1) {
      logError("TReadFromBizerbaThread - tworzenie barcodu", e1);
    }
    catch (InterruptedException e1) {
      logError("TReadFromBizerbaThread - tworzenie barcodu", e1);
    } catch (ParseException2 ex) {
    logError("TReadFromBizerbaThread - tworzenie barcodu", ex);
    } catch (NumberFormatException ex) {
    logError("TReadFromBizerbaThread - tworzenie barcodu", ex);
    }
    // If products were never loaded nothing is built; barcodes keeps its old value, which is empty
    // before the first successful load.
    if (products == null) {
      return;
    }
    barcodes = new HashMap();
    String barcode;
    logInfo("Lista towarów zaprogramowanych na kasie: ");
    for (Iterator i = products.keySet().iterator(); i.hasNext();) {
      Integer code = (Integer) i.next();
      // The product text, trimmed and with leading zeros removed, is the key looked up in
      // codeLengths.
      String prefix = ((String) products.get(code)).trim();
      while (prefix.length() > 0 && prefix.charAt(0) == "0".codePointAt(0)) {
        prefix = prefix.substring(1, prefix.length());
      }
      Integer codeLength;
      if ((codeLength = (Integer) codeLengths.get(prefix)) != null) {
        // Prefix followed by the PLU number padded with zeros to codeLength digits. Example:
        // prefix "21", length 5, PLU 42 gives "2100042". PLUs whose prefix has no length get no
        // barcode.
        barcode = String.format("%s%0" + codeLength + "d", prefix, code);
        barcodes.put(code, barcode);
        logInfo("PLU:\t"+code+"\tBARCODE: "+barcode);
      }
    }
        logInfo("-----------------------------------------");
  }


  /**
   * The listener is told about a receipt only after it is saved; a ServiceException for one
   * receipt is logged, and the rest are still saved.
   */
  private void saveReceipts(Iterator receipts) {
    while (receipts.hasNext()) {
      Receipt receipt = (Receipt) receipts.next();
      try {
        DbValue receiptId = AppContext.getDataHandler().save(receipt);
        logInfo("Zapisano parabon o nr "+receipt.getNumber()+" id: " + receiptId.toString());
        if (receiptListener != null) {
          receiptListener.update(receipt);
        }
      }
      catch (ServiceException ex) {
        logError("TReadFromBizerbaThread - bład zapisu do bazy parabonu o nr " + receipt.getNumber(), ex);
      }
    }
  }


  /**
   * Steps: write parabon.txt, convert it to parabon.imp, run the generated batch that downloads
   * BOKA, convert BOKA to boka.txt, then parse it. A nonzero exit code at any step returns no
   * receipts.
   */
  private Iterator fetchReceipts() throws IOException, InterruptedException, ParseException2 {
    String[] files = new String[]{
      "swascii.exe",
      "sxascii.exe",
      "txt_parabon.if",      
      "swcwin.exe",
      "devtcp.dat",      
      "devcom.dat",
      "boka.if",      
      "BOKA.imp",
      "parabon.imp",};
    String[] trash = new String[]{
      "swc_cmd.log",
      "swc_bat.log",
      "swc_err.log",};
    // These two values are written as stop followed by start, so parabon.txt contains "11"; it is
    // converted to parabon.imp and passed to the download as /parf.
    int start = 1;
    int stop = 1;
    String filePath = dataDir + "parabon.txt";
    File parabonFile = new File(filePath);
    parabonFile.createNewFile();
    OutputStreamWriter ostream = new OutputStreamWriter(
            new FileOutputStream(parabonFile), charset);
    ostream.write("" + stop + start);
    ostream.close();
    final String bokaFileName = "BOKA";
    try {
      // Unlike the table downloads, missing helper files abort the cycle here with an IOException,
      // which run logs.
      extractMissingFiles(dataDir, files);
    }
    catch (MainException ex) {
      logError("[readParabons]", ex);
      throw new IOException("Brak plików");
    }
    deleteFiles(dataDir, trash);
    // A BOKA.imp taken from the resources is renamed to BOKA, the file name that the batch passes
    // as /datf.
    File bokaFile = new File(dataDir + "BOKA.imp");
    if (bokaFile.exists()) {
      bokaFile.renameTo(new File(dataDir + bokaFileName));
    }
    String importFileName = "parabon.imp";
    String cmd = dataDir + "swascii.exe /i" + dataDir + "parabon.txt" + " /o" + dataDir
            + importFileName + " " + dataDir + "txt_parabon.if";
    int result = runCommand(cmd, 1);
    if (result == 0) {
      cmd = createBokaBatch(bokaFileName, importFileName);
      result = runCommand(cmd, 4);
      if (result == 0) {
        // Empties boka.txt so that the conversion writes into an empty file.
        createFile(dataDir, "boka.txt", true);
        cmd = dataDir + "sxascii.exe /i" + dataDir + bokaFileName
                + " /o" + dataDir + "boka.txt " + dataDir + "boka.if";
        result = runCommand(cmd, 5);
        if (result == 0) {
          return readReceipts();
        }
      }
    }
    return new ArrayList().iterator();
  }

  /**
   * Tworzy plik wsadowy pobierajacy z wagi plik BOKA i zwraca jego sciezke.
   *
   * @throws java.io.IOException
   */
  private String createBokaBatch(String boka, String paraFile)
          throws IOException {

    // The batch file is rewritten on every call. It changes into dataDir, so it can use the
    // relative deviceParam and file names.
    File batFile = new File(dataDir + "bokastart.bat");
    if (!batFile.exists()) {
      batFile.createNewFile();
    }
    // Drops the trailing separator for the cd command; for example, "dir/" becomes "dir".
    String winDataDir = dataDir.substring(0, dataDir.length() - 1);
    OutputStreamWriter ostream = new OutputStreamWriter(
            new FileOutputStream(batFile), charset);
    ostream.write("cd " + winDataDir + newline);
    ostream.write("swcwin.exe" + " /devf" + deviceParam + " /cmdH" + " /tabBOKA"
            + " /tid0" + " /datf" + boka + " /parf" + paraFile
            + " /dispN" + newline);
    ostream.close();
    return batFile.getAbsolutePath();
  }
  
  /**
   * Creates the file if it is missing. If it exists, clear truncates it to empty, and without
   * clear it is left as it is.
   */
  private void createFile(String dir, String fileName, boolean clear)  throws IOException{
      File file = new File(dir+fileName);
      if (!file.createNewFile()) {
       if(!clear) return;
       OutputStreamWriter ostream =
               new OutputStreamWriter(new FileOutputStream(file), charset);
       ostream.write("");
       ostream.close();
       return;
      }
  }


  /**
   * Both output streams are drained on their own threads so the child process is not blocked
   * writing to them. Returns the exit code; waitFor throws InterruptedException if this thread is
   * interrupted while waiting.
   */
  private int runCommand(String cmd, int id) throws IOException,
          InterruptedException {
    Runtime rt = Runtime.getRuntime();
    logInfo("Polecenie --->>> " + cmd + "<<< ---");
    Process proc = rt.exec(cmd);

    // any error message?
    ProcessOutputLogger errorGobbler = new ProcessOutputLogger(this,
            proc.getErrorStream(), id+" ERROR");

    // any output?
    ProcessOutputLogger outputGobbler = new ProcessOutputLogger(this,
            proc.getInputStream(), id+" INPUT");

    // kick them off
    errorGobbler.start();
    outputGobbler.start();

    // any error???
    int exitVal = proc.waitFor();
    logInfo("ExitValue: " + exitVal);
    return exitVal;
  }


  private void deleteFile(String fileName) {
    File file = new File(fileName);
    file.delete();
  }


  /**
   * Deletes only names that appear in the directory listing, matched with exact case.
   */
  private void deleteFiles(String path, String[] files) {  
    File dir = new File(path);
    String[] list = dir.list();
    for (String name : files) {
      for (String fromList : list) {
        if (name.equals(fromList)) {
          logInfo("Kasuje plik: " + path + name);
          deleteFile(path + name);
        }
      }
    }
  }


  /**
   * Names are matched against the directory listing ignoring case, and each absent one is
   * extracted from the resources into filePath. The first failure stops with a MainException;
   * files extracted before it stay on disk.
   */
  private void extractMissingFiles(String filePath, String[] files)
          throws MainException {
    File dir = new File(filePath);
    String[] list = dir.list();
    boolean exist;
    for (String file : files) {
      exist = false;
      for (String it : list) {
        if (file.equalsIgnoreCase(it)) {
          exist = true;
          break;
        }
      }
      if (!exist) {
        try {
          ResourceExtractor.extract(file, filePath + file);
          logInfo("Wypakowuję z jara plik : "+filePath + file);
        }
        catch (IOException e1) {
          throw new MainException("Nie można wypakować pliku", e1);
        }
      }
    }
    return;
  }
  
  private void logError(String message, Throwable e) {
        if (logger != null) logger.log(Level.SEVERE, message, e);
  }
    
  /**
   * Package-private so ProcessOutputLogger threads can log child-process output through this
   * thread's logger.
   */
  final void logInfo(String message) {
        if (logger != null) logger.log(Level.INFO, message);
  }
}

/*
 * Command-line tool that writes a small Ant project file holding the production date and the
 * version, read from AppContext's static fields without starting the application.
 */
package pl.com.galnolix.bizerbabs800.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Bs800ApplicationInfoAnt {


  /**
   * Metoda tworzy plik xml z data produkcji i z wersja aplikacji.
   * Sciezka do pliku jest pierwszym parametrem wywolania.
   *
   * @param args String[] args
   */
  public static void main(String[] args) {

    if (args.length == 0 ){
      System.out.println("Brak podanej ścieżki do pliku");
      return;
    }


    String lineSeparator = System.getProperty("line.separator");
    File xmlFile = new File(args[0]);
    // Deleting first matters because RandomAccessFile in rw mode overwrites from the start but
    // keeps the trailing bytes of a longer old file.
    xmlFile.delete();

    try (RandomAccessFile raf = new RandomAccessFile(xmlFile, "rw")) {

      raf.writeBytes("<project>");
      raf.writeBytes(lineSeparator);

      // The yyyyMMdd pattern writes the fixed build date as eight digits: year, then month, then
      // day.
      raf.writeBytes("<property name=\"ProductionDate\" value=\"" +
                     AppContext.getProductionDate().
                     format("yyyyMMdd") + "\"/>");
      raf.writeBytes(lineSeparator);
      raf.writeBytes("<property name=\"ApplicationVersion\" value=\"" +
                     AppContext.getVersion() + "\"/>");
      raf.writeBytes(lineSeparator);
      raf.writeBytes("</project>");
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
      System.exit(1);
    } catch (IOException ex) {
      ex.printStackTrace();
      System.exit(1);
    }


  }
}

package eu.galnolix.verupdate.launcher;

import eu.galnolix.verupdate.dynavercheck.VersionCheckException;
import eu.galnolix.verupdate.utils.JReplace;
import eu.galnolix.verupdate.utils.UpdateException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * JLauncherBatch wykonuje aktualizację programu i uruchamia go poleceniem syste-
 * mowym lub wykonuje samą aktualizację
 * W parametrze przekazuje się ścieżkę do jar albo launcher.conf
 */
public class JLauncherBatch {
  public static String getVersion() {
    return "7.8.64.187";
  }
  public static String getBuildDate() {
    return "20221201";

  }
  /**
   * main
   * @param args argumenty wywolania: sciezka do jar albo launcher.conf
   *
   */
  public static void main(String[] args) throws VersionCheckException,
      UpdateException, IOException, ClassNotFoundException,
      IllegalAccessException, NoSuchMethodException,
      InvocationTargetException {
    // uaktualnienie i uruchomienie
    LauncherSettings settings;

    if (args.length == 0) {
      LauncherDialogs.showUsage();
      return;
    }

    // teraz sprawdzone ze przynajmniej jakis argument jest
    int mode = parseMode(args);
    // Mode 2 needs "launcher.conf" as the first argument and "-old" as the second; it starts the
    // first instance and skips the upgrade.
    if (mode == 2) { //2
      // startuj instancje first time
      new FirstInstanceStarter(args[0]);
    } else if (mode == 3) {
      LauncherDialogs.showUsage(); // nie rozpoznano argumentow
    } else {
      if (mode == 0) //0
        settings = new LauncherSettings(args);
      else //1
        settings = new ConfigLauncherSettings(args);


      // The upgrade runs before the command, so the command starts whatever the upgrade left in
      // place. If the upgrade returns early, the command still runs.
      upgrade(settings.getCurrentPath(), settings.getUpdatePath(), settings.getCurrentJarName());
      runCommand(settings.getCommand());
    }
  }

  /**
   * Only the first two arguments count. Returns 0 for a jar, 1 for launcher.conf, 2 for
   * launcher.conf with -old, and 3 when nothing matched.
   */
  private static int parseMode(String[] args) {

    boolean hasold = false;
    boolean hasconfig = false;
    boolean hasjar = false;

    // sprawdzane sa tylko dwa pierwsze argumenty
    for (int i = 0; i < args.length && i < 2; i++) {
      // launcher.conf is recognised only in the first argument. In the second it falls through to
      // the -old and .jar checks.
      if (i == 0 && args[i].toLowerCase().contains("launcher.conf")) {
        hasconfig = true;
      } else {
        if (args[i].toLowerCase().contains("-old"))
          hasold = true;
        else if (args[i].toLowerCase().contains(".jar"))
          hasjar = true;
      }
    }
    // -old matters only together with a config. With a jar path, -old is ignored and mode stays 0.
    if (hasold && hasconfig) return 2;
    if (hasconfig) return 1;
    if (hasjar)
      return 0;
    return 3;
  }

  /**
   * upgrade
   *
   * @param currentPath String
   * @param updatePath String
   * @param currentJarName String
   * @throws UpdateException
   */
  private static void upgrade(final String currentPath,
                             final String updatePath,
                             final String currentJarName) throws UpdateException {
    // Any missing path shows an error dialog and skips the upgrade. main still goes on to run the
    // command.
    if (currentJarName == null) {
      LauncherDialogs.showMessage("Nie wykryto programu jar", "Błąd");
      return;
    } else if (currentPath == null) {
      LauncherDialogs.showMessage("Nie odnaleziono katalogu programu jar", "Błąd");
      return;
    } else if (updatePath == null) {
      LauncherDialogs.showMessage("Nie odnaleziono katalogu programu do aktualizacji", "Błąd");
      return;
    }

    File updatesDir = new File(updatePath);

    // A missing update directory is created and the upgrade is skipped, since there is nothing to
    // copy yet.
    if (!updatesDir.exists()) {
      updatesDir.mkdir();
      return;
    }
    // uaktualnij plik jar i podkatalogi
    if (JReplace.replace(currentPath, updatePath, currentJarName))
      System.out.println("\n-- Upgrade zakończony sukcesem -- !\n");
    else
      System.out.println("\n-- Upgrade pominięty !\n");
  }


  /**
   * runCommand
   *
   * @param command String
   * @throws IOException
   */
  private static void runCommand(String command) throws IOException {
    System.out.println("command: " + command);
    Runtime rt = Runtime.getRuntime();
    // The command string is split on whitespace by Runtime.exec. The process is not waited for and
    // its output is not read.
    rt.exec(command);
  }
}

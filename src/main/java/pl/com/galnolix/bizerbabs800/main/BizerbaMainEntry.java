/*
 * Starts the application from the working directory, creating an empty program.conf there if none
 * exists, and builds AppContext with that file.
 */
package pl.com.galnolix.bizerbabs800.main;

import java.io.File;
import java.io.IOException;

import javax.swing.UIManager;

public class BizerbaMainEntry {

    public static void main(String[] args) throws IOException {
        String basePath = System.getProperty("user.dir");
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File confFile = new File(basePath + "program.conf");
        confFile.createNewFile();
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());


        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        finally{
             // The finally block builds AppContext even when setting the look and feel fails and
             // the catch returns.
             new AppContext(confFile.getAbsolutePath(),basePath);
        }


    }
}

/*
 * Runs on the thread started by DbSettingsPanel.testConnection. It builds a controller from the
 * panel's current driver class, connection string and user name, tests the connection, closes it,
 * and reports the outcome through the panel's dialog.
 */
package unnamed;

class ConnectTestTask implements Runnable {
    final DbSettingsPanel owner;

    ConnectTestTask(DbSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            DbController dbConn = DbControllerFactory.createController(
               owner.getDriverClass(), owner.buildConnectString(),
               owner.userField.getText(), 2, 1000);
            dbConn.testConnection();
            dbConn.close();            
            owner.showMessage("<html><b>Połączenie zostało nawiązane pomyślnie.</b></html>", false);
        } catch (Throwable t) {
            owner.showMessage("<html>Błąd podczas połączenia z bazą danych.<br><br>Sprawdź poprawność parametrów:<br>Adres serwera,Nazwa użytkownika,<br><br>Spróbuj jeszcze raz.<br><br>Komunikat błędu: " +
              t.getMessage() + "</html>", true);
        }
    }
}

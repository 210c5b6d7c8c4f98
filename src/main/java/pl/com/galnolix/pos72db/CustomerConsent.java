/*
 * Adapts one row of the CustomerConsent table to the DbRecord column model. The constructor fills
 * a fresh column map from an empty DbRowTemplate. clone builds a new instance the same way and
 * copies the current values into it. compositeKey turns a customer id and a consent id into one
 * string key.
 */
package pl.com.galnolix.pos72db;

import java.util.HashMap;

import unnamed.DataMap;
import unnamed.DbRecord;
import unnamed.DbRowTemplate;

/**
 * Adapter wiersza w tabeli CustomerConsent
 */
public class CustomerConsent extends DbRecord implements Cloneable {

  public static int STATUS_UNDEFINED = -1;
  public static int STATUS_WITHDRAWN = 0;
  public static int STATUS_GRANTED = 1;

  /**
   * klucz wiersza
   */
  private static String[] keyColumns = new String[] { "CustomerId", "ConsentId" };

  private static String[] timestampColumns = new String[] { "LastUpdate" };
  private static String statusColumn = "ConsentStatus";

  /**
   * Nie pusty konstruktor kolumn definiowanych w klasie
   */
  public CustomerConsent() {
    super();
    populateColumns(new DbRowTemplate());
  }

  /**
   * Replaces the column map before adding anything, so each call starts from an empty map;
   * finishColumns runs only after every column has been added.
   */
  private void populateColumns(DataMap init) {
    columns = new HashMap();
    addColumn("CustomerId", init, false);
    addColumn("ConsentId", init, false);
    addColumn("Status", init, false);
    addStringColumn("OperationDateStr", init, false);
    addStringColumn("version", init, true);
    addDateTimeColumn("LastUpdate", init, false);
    addStringColumn("ExternalId", init, true);
    super.finishColumns();
  }

  /**
   * Metoda statyczna zwracająca złożony klucz encji na podstawie customerId i consentId
   */
  public static String compositeKey(Integer customerId, Integer consentId) {
    // Plain string concatenation: compositeKey(12, 7) gives "12;7", and a null argument is printed
    // as "null", so compositeKey(null, 7) gives "null;7".
    return customerId + ";" + consentId;
  }

  @Override
  public Object clone() {
    // Building the copy through the constructor gives it its own column map, which copyTo then
    // fills, rather than sharing the source's map.
    CustomerConsent c = new CustomerConsent();
    super.copyTo(c.columns);
    return c;
  };
}

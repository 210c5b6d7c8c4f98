/*
 * Maps rows of the BazyDanych table to records and looks them up by DbId, by name among active
 * entries, or by serial number. The optional PclsId column is read only after detectPclsColumn has
 * found it, and the flag for it is static, so all instances share it. The finders close the
 * connection on request and rethrow any failure as a wrapped checked Exception. decryptPassword
 * turns a stored encrypted password back into trimmed text through TextCipher.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseRecord extends DbRecord implements Cloneable {
   
   /**
    * Set only by detectPclsColumn and never reset.
    */
   private static boolean hasPclsId = false;

   
   private String[] keyColumns = {"DbId"};
   
   private String tableName = "BazyDanych";
   
   
   /**
    * A DataAccessException is printed and swallowed, which leaves PclsId undetected. The finally
    * block still closes the connection after the early return.
    */
   public static void detectPclsColumn(DbConnection connection, boolean closeConnection) {
      
      try {
         if (DbQueryHelper.getColumnNames(connection, "BazyDanych", false).contains("pclsid"))
            hasPclsId = true;
      } 
      catch (DataAccessException ex) {
         ex.printStackTrace();
         return;
      }
      finally {
         if (closeConnection)
            connection.close();
      }
   }
   
   public static String decryptPassword(String encryptedPassword) throws CipherException {
   
      // Trims the decrypted text, so leading and trailing whitespace never reaches the caller.
      return new String(TextCipher.decryptValue(true, "CMarket dla Web", "ExchangePassword".toUpperCase(), encryptedPassword)).trim();
   }
   
   
   public DatabaseRecord() {
        load(new DbRowTemplate());
   } 
   
   public DatabaseRecord(DataMap row) {
        load(row);
   } 
   
   
   public Integer getDbId() { return getInteger("DbId"); }
   
   public String getSerialNumber() { return getString("NrSeryjny"); }
   
   public String getPassword() { return getString("HasloScs"); }
   
   public Integer getRdbmsId() { return getInteger("RdbmsId"); }
   
   public CalendarDate getSerialChange() { return getDate("ZmianaSerial"); }
   
   public Integer getActive() { return getInteger("Aktywny"); }
   
   public Integer getScsId() { return getInteger("ScsId"); }
   
   /**
    * Returns null when the column was not detected, which looks the same to a caller as a null
    * value.
    */
   public Integer getPclsId() {
      if (!hasPclsId)
         return null;    
      return getInteger("PclsId");
   }
   
   
   //<editor-fold defaultstate="collapsed" desc="load">
   private void load(DataMap row) {

      // Starts from a fresh map, so a reload leaves no stale keys.
      values = new HashMap<>();
      
      loadInteger("DbId", row);
      loadInteger("TaskAgent", row);
      loadString("NrSeryjny", row);
      
      loadString("HasloScs", row);
      
      loadInteger("RdbmsId", row);
      loadDate("ZmianaSerial", row);
      loadInteger("Aktywny", row);
      loadDate("Aktywowany", row);      
      loadInteger("ScsId", row);
      loadInteger("AppsId", row);
      loadStringField("Nazwa", row, true);
      loadInteger("KlientId", row);     
      // PclsId is loaded only once it has been detected, so rows from a table without it still
      // load.
      if (hasPclsId)
         loadInteger("PclsId", row);     
      // Marks the record loaded only after all fields are in values.
      super.markLoaded();
   }
   //</editor-fold>
   
   public static DatabaseRecord findByDbId(DbConnection connection, int dbId, boolean closeConnection) {
      
      // Returns the record for this primary key, or null when none exists.
      DatabaseRecord result = null;
      
      try {
         String sql = "select * from BazyDanych where DbId = :dDbId";
         
         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dDbId", dbId));

          DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null)
            result = new DatabaseRecord(row);
      }
      catch (Throwable exception) {
          // Any Throwable is wrapped with its message and cause, then rethrown through sneakyThrow
          // without a throws clause.
          throw sneakyThrow(new java.lang.Exception(exception.getMessage(), exception));
      } 
      finally {
         if (closeConnection)
            connection.close();
      }
      return result;
   }
     
   public static DatabaseRecord findByName(DbConnection connection, String databaseName, boolean closeConnection) {
      
      DatabaseRecord result = null;
      
      try {
         // Only rows with Aktywny 1 or 2 qualify. They are ordered by DbId descending, so among
         // entries sharing a name the highest DbId comes first.
         String sql = "select * from BazyDanych where Nazwa = :dNazwaKonta and Aktywny IN(1,2) order by DbId desc";
         
         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dNazwaKonta", databaseName));

         DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null)
         result = new DatabaseRecord(row);
      }
      catch (Throwable exception) {
          throw sneakyThrow(new java.lang.Exception(exception.getMessage(), exception));
      } 
      finally {
         if (closeConnection)
            connection.close();
      }
      return result;
   }
     
   public static DatabaseRecord findBySerialNumber(DbConnection connection, String serialNumber, boolean closeConnection) {
      
      DatabaseRecord result = null;
      
      try {
         // Ordered by DbId descending, so among rows sharing a serial number the highest DbId
         // comes first.
         String sql = "select * from BazyDanych where NrSeryjny = :dNrSeryjny order by DbId desc";
         
         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dNrSeryjny", serialNumber));

         DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null)
            result = new DatabaseRecord(row);
      }
      catch (Throwable exception) {
          throw sneakyThrow(new java.lang.Exception(exception.getMessage(), exception));
      } 
      finally {
         if (closeConnection)
            connection.close();
      }
      return result;
   }
   
   @Override
   public Object clone() {
      // Fills in the template first, then overwrites it with this record's values.
      DatabaseRecord cloned = new DatabaseRecord();
      super.copyValuesTo(cloned.values);
      return cloned;
   }
   
   // rzuca wyjatek checked bez deklaracji throws
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
   
}

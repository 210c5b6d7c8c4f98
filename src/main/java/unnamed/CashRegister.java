/*
 * Maps rows of the Kasy table to records and runs the queries that find, register, unregister,
 * count and save them. detectOptionalColumns has to run first against the target database, because
 * its static flags are shared by every instance and decide whether load and the optional getters
 * and setters touch the five optional columns. Each static query method closes the connection in
 * finally when closeConnection is true, and rethrows any failure as a checked Exception that wraps
 * the cause. Registration state lives in Zarejestrowana and Status: clearRegistration writes the
 * null/0 pair that findUnregistered looks for, and markRegistered writes a date with Status 1,
 * which findRegistered accepts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CashRegister extends DbRecord implements Cloneable {

   
   /**
    * Set only by detectOptionalColumns and never reset to false. Because the flag is static, one
    * detection covers every instance in the process.
    */
   private static boolean hasArchiveColumn = false;
   
   private static boolean hasLastCommColumn = false;
   
   private static boolean hasAppTypeColumn = false;
   
   private static boolean hasVersionColumn = false;
   
   private static boolean hasNipColumn = false;
   
 
   /**
    * Key column list passed to the SQL builders in save. Its first entry also names the column
    * that the existence check selects.
    */
   private String[] keyColumns = {"KasaId"};
   
  
   /**
    * Table name used by save; the finder queries spell Kasy out themselves.
    */
   private String tableName = "Kasy";

  
   /**
    * Reads the table's column names once and raises a flag for each optional column it finds. A
    * DataAccessException propagates and leaves the flags as they were already set, and the
    * connection is still closed when requested.
    */
   public static void detectOptionalColumns(DbConnection connection, boolean closeConnection) throws DataAccessException {
      
      try {
         // The checks below use lower-case names, so they match only when the returned set holds
         // names in lower case.
         HashSet<String> cols = DbQueryHelper.getColumnNames(connection, "Kasy", false); 
         
         if (cols.contains("ostarchiwum"))
            hasArchiveColumn = true;
          
         if (cols.contains("ostkomunikacja"))
            hasLastCommColumn = true;
       
         if (cols.contains("typaplikacji"))
            hasAppTypeColumn = true; 
         
         if (cols.contains("nrwersji"))
            hasVersionColumn = true; 
         
         if (cols.contains("nipdealera"))
            hasNipColumn = true; 
                  
      } finally {
         if (closeConnection)
            connection.close();
      }
      
   }
  
   /**
    * Builds an empty record from a row template; clone relies on this before it copies values in.
    */
   public CashRegister() {        
        load(new DbRowTemplate()); 
   } 
   
   /**
    * Loads a fetched row; optional columns are read only if they were detected beforehand.
    */
   public CashRegister(DataMap row) {    
        load(row);     
   } 
   
   
 
   public void setKasaId(Integer id) { setValue("KasaId", id); }
   
   public Integer getKasaId() { return getInteger("KasaId"); }
   

   public void setDeviceNumber(String number) { setValue("NrUrzadzenia", number); }
   
   public String getDeviceNumber() { return getString("NrUrzadzenia"); }
   
   
   public void setDbId(Integer id) { setValue("DbId", id); }
   
   public Integer getDbId() { return getInteger("DbId"); }
   
 
   public CalendarDate getRegistered() { return getDate("Zarejestrowana"); }
   
   
   public void setDeviceId(String deviceId) { setValue("IdUrzadzenia", deviceId); }
   
   public String getDeviceId() { return getString("IdUrzadzenia"); }
      
  
   public void setUniqueEcrNumber(String number) { setValue("NumerUnikatowyEcr", number); }
   
   public String getUniqueEcrNumber() { return getString("NumerUnikatowyEcr"); }
   
  
   public void setDbKasaId(Integer id) { setValue("DbKasaId", id); }
   
   public Integer getDbKasaId() { return getInteger("DbKasaId"); }
   
  
   public void setStatus(Integer status) { setValue("Status", status); }
   
   public Integer getStatus() { return getInteger("Status"); }
      
   
   /**
    * Optional-column setters do nothing when the column was not detected, so the value never
    * reaches values or save.
    */
   public void setLastArchive(CalendarDate moment) { 
      if (hasArchiveColumn) setDate("OstArchiwum", moment); 
   }
      
   public void setLastCommunication(CalendarDate moment) {
      if (hasLastCommColumn) setDate("OstKomunikacja", moment); 
   }
   
   
   /**
    * Returns null both when the column is missing and when its value is null.
    */
   public String getAppType() { 
      if (!hasAppTypeColumn) return null;
      return getString("TypAplikacji"); 
   }
   
   public void setAppType(String appType) { 
      if (hasAppTypeColumn) setValue("TypAplikacji", appType); 
   }
   
   
   public String getVersion() { 
      if (!hasVersionColumn) return null;
      return getString("NrWersji"); 
   }
   
   public void setVersion(String version) {
      if (hasVersionColumn) setValue("NrWersji", version); 
   }
   

   public void setNipDealer(String text) { 
      if (hasNipColumn) setValue("NipDealera", text); 
   }
   
   
   private void load(DataMap row) {

      // A fresh map drops anything that a previous load left behind.
      values = new HashMap<>();
      
      loadInteger("KasaId", row);
      loadString("NrUrzadzenia", row);
      loadInteger("DbId", row);
      loadDateField("Zarejestrowana", row, true);
      loadString("IdUrzadzenia", row);
      loadString("NumerUnikatowyEcr", row);
      loadInteger("DbKasaId", row);
      loadInteger("Status", row);
      
      // Optional columns load only when detected, so their keys stay out of values for tables that
      // lack them.
      if (hasArchiveColumn)
         loadDate("OstArchiwum", row);
      
      if (hasLastCommColumn)
         loadDate("OstKomunikacja", row);
      
      if (hasAppTypeColumn)
         loadString("TypAplikacji", row);
      
      if (hasVersionColumn)
         loadString("NrWersji", row);
     
       if (hasNipColumn)
         loadString("NipDealera", row);
            
       // Marks the record loaded only after every field, optional ones included, is in values.
       super.markLoaded();
          
   }
   
   
   public static CashRegister findByKasaId(DbConnection connection, int kasaId, boolean closeConnection) {
      
      // Returns the record with this primary key, or null when selectRow finds no row.
      CashRegister result = null;
      
      try {
         String sql = "select * from Kasy where KasaId = :dKasaId";
         
         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dKasaId", kasaId));

          DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null)
            result = new CashRegister(row);
         
      }
      catch (Throwable exception) {
          // Catching Throwable wraps errors too, in an Exception that carries the original message
          // and cause, which is then rethrown through sneakyThrow.
          throw sneakyThrow(new java.lang.Exception(exception.getMessage(), exception));
      } 
       
        finally {
         if (closeConnection)
            connection.close();
      }
      return result;
   }
   
   
    public static CashRegister findByDbIdAndDbKasaId(DbConnection connection, int dbId, int dbKasaId, boolean closeConnection) {
      
      // Looks up a register by its database id and its per-database register number, or returns
      // null when none matches.
      CashRegister result = null;
      
      try {
         String sql = "select * from Kasy where DbId = :dDbId and DbKasaId = :dDbKasaId";
         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dDbId", dbId));
         params.add(DbQueryHelper.parameter("dDbKasaId", dbKasaId));

         DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null) 
            result = new CashRegister(row); 
         
      }
      catch (Throwable exception) {
          throw sneakyThrow(new java.lang.Exception(exception.getMessage(), exception));

      } finally {
         if (closeConnection)
            connection.close();
      }
      return result;
   }

   public static CashRegister findUnregistered(DbConnection connection, int dbId, String deviceNumber, boolean closeConnection) {
      
      CashRegister result = null;
      
      try {
         // Unregistered means no registration date and Status 0, the state that clearRegistration
         // leaves. The 0 is concatenated into the SQL rather than bound.
         String sql = "select * from Kasy where DbId = :dDbId and NrUrzadzenia = :dNrUrzadzenia and Zarejestrowana is null and Status = " + Integer.toString(0);

         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dDbId", dbId));
         params.add(DbQueryHelper.parameter("dNrUrzadzenia", deviceNumber));
         DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null) 
            result = new CashRegister(row); 
         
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
   
  
   public static CashRegister findByUniqueEcr(DbConnection connection, int dbId, String uniqueEcrNumber, boolean closeConnection) {
      
      CashRegister result = null;
      
      try {
         // Several rows can share the number. They are ordered by KasaId, so the row that
         // selectRow returns follows that order.
         String sql = "select * from Kasy where DbId = :dDbId and NumerUnikatowyEcr = :dNrUnikatowy order by KasaId";

         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dDbId", dbId));
         params.add(DbQueryHelper.parameter("dNrUnikatowy", uniqueEcrNumber));

         DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null) 
            result = new CashRegister(row); 
         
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
   
   public static CashRegister findByDeviceId(DbConnection connection, int dbId, String deviceId, boolean closeConnection) {
      
      CashRegister result = null;
      
      try {
         // As in findByUniqueEcr, matching rows are ordered by KasaId before selectRow picks one.
         String sql = "select * from Kasy where DbId = :dDbId and IdUrzadzenia = :dIdUrzadzenia order by KasaId";

         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dDbId", dbId));
         params.add(DbQueryHelper.parameter("dIdUrzadzenia", deviceId));

         DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null) 
            result = new CashRegister(row); 
         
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
   
  
   public static void markRegistered(DbConnection connection, int kasaId, String deviceId, String uniqueEcrNumber, boolean closeConnection) {
      
      try {
         // Stamps the registration date from the database server's clock, sets Status to 1 and
         // stores the device id and unique ECR number for one KasaId.
         String sql = "update Kasy set Zarejestrowana = getdate(), Status = :dStatus, IdUrzadzenia=:dIdUrzadzenia, NumerUnikatowyEcr=:dNumerUnikatowyEcr where KasaId = :dKasaId";
         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dKasaId", kasaId));
         params.add(DbQueryHelper.parameter("dStatus", 1));
         params.add(DbQueryHelper.parameter("dIdUrzadzenia", deviceId));
         params.add(DbQueryHelper.parameter("dNumerUnikatowyEcr", uniqueEcrNumber));

         DbQueryHelper.executeUpdate(connection, sql, params, "", false);
      }
      catch (Throwable exception) {
         // Rolls back an open transaction before rethrowing. A failing rollback is ignored, so the
         // original error is the one that surfaces.
         if (connection.isInTransaction())
            try { connection.rollback(); } catch (Exception ignored) { }
          throw sneakyThrow(new java.lang.Exception(exception.getMessage(), exception));
      }
      finally {
         if (closeConnection)
            connection.close();
      }
      
   }
   
   
    public static void clearRegistration(DbConnection connection, int kasaId, boolean closeConnection) {
      
      try {
         // Besides resetting the date and status, clears DbKasaId, NrWersji and TypAplikacji, so
         // findUnregistered can return this row again for the same DbId and device number.
         String sql = "update Kasy set Zarejestrowana = null, DbKasaId = null, Status = :dStatus, NrWersji = null, TypAplikacji = null  where KasaId = :dKasaId";
         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dKasaId", kasaId));
         params.add(DbQueryHelper.parameter("dStatus", 0));
         DbQueryHelper.executeUpdate(connection, sql, params, "", false);
      }
      catch (Throwable exception) {
         if (connection.isInTransaction())
            try { connection.rollback(); } catch (Exception ignored) { }
          throw sneakyThrow(new java.lang.Exception(exception.getMessage(), exception));
      }
      finally {
         if (closeConnection)
            connection.close();
      }
      
   }

   
   public static CashRegister findRegistered(DbConnection connection, int dbId, String deviceNumber, boolean closeConnection) {
      
      CashRegister result = null;
      
      try {
         // Registered means a registration date is set and Status is anything but 0. Rows with a
         // null Status are excluded too, since SQL evaluates a comparison with null as unknown.
         String sql = "select * from Kasy where DbId = :dDbId and NrUrzadzenia = :dNrUrzadzenia and Zarejestrowana is not null and Status <> " + Integer.toString(0);

         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dDbId", dbId));
         params.add(DbQueryHelper.parameter("dNrUrzadzenia", deviceNumber));

          DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);
         
         if (row != null) 
            result = new CashRegister(row);
         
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

   
    public static int countActive(DbConnection connection, int dbId, boolean closeConnection) {
      
      int result = 0;
      
      try {
         // Counts rows of one database whose Status is 1 or 2; for example, statuses 0, 1, 2, 2
         // give 3.
         String sql = "select count(*) as ilosc from Kasy where DbId = :dDbId and Status in (:dStatus1, :dStatus2)";

         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dDbId", dbId));
         params.add(DbQueryHelper.parameter("dStatus1", 1));
         params.add(DbQueryHelper.parameter("dStatus2", 2));

         DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);

         // A missing row or a null count leaves the result at 0.
         if (row != null && row.getObject("ilosc") != null)
            result = row.getInt("ilosc");
         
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

   public static int countByAppType(DbConnection connection, int dbId, String appType, boolean closeConnection) {
      
      int result = 0;
      
      try {
         // Rows with Status 0, a null Status or a null TypAplikacji are never counted.
         String sql = "select count(*) as ilosc from Kasy where DbId = :dDbId and Status<>:dStatus and TypAplikacji=:dTypAplikacji";

         ArrayList params = DbQueryHelper.newParameterList();
         params.add(DbQueryHelper.parameter("dDbId", dbId));
         params.add(DbQueryHelper.parameter("dStatus", 0));
         params.add(DbQueryHelper.parameter("dTypAplikacji", appType));

         DataMap row = DbQueryHelper.selectRow(connection, sql, params, null, false);

         if (row != null && row.getObject("ilosc") != null)
            result = row.getInt("ilosc");
         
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
   
   
   /**
    * With validateAgainstDatabase, updates the row when one with this KasaId exists and inserts
    * otherwise; without it, always inserts. Unlike the finders, this method does not wrap
    * failures, so they propagate as thrown.
    */
   public void save(boolean validateAgainstDatabase, DbConnection connection, boolean closeConnection) throws DataAccessException {
      
       try {
         if (validateAgainstDatabase) { 
            ArrayList params = buildKeyParameters(true, this.keyColumns);
            String sql = "select " + this.keyColumns[0] + " from " + this.tableName + " where KasaId = :dKasaId";
            boolean recordExists = false;
            // A null KasaId skips the lookup, so a new record goes straight to insert.
            if (getKasaId() != null)
                if (DbQueryHelper.selectRow(connection, sql, params, null, false) != null)
                    recordExists = true; 
            
            if (recordExists)
               DbQueryHelper.executeUpdate(connection, buildUpdateSql(true, this.tableName, this.keyColumns, new String[0]),
                       params, "", false);

            else {
               // The identity query reads back the generated key; -1 means none came back, and
               // KasaId is left as it was.
               int newId = DbQueryHelper.executeUpdate(connection, buildInsertSql(this.tableName, new String[0], this.keyColumns), buildParameters(false), connection.getIdentityQuery(), false);
               if (newId != -1)
                  setKasaId(newId);
            }
         }
         else {
            
            // Skips the existence check, so a record that already has a KasaId is still inserted
            // as a new row.
            int newId = DbQueryHelper.executeUpdate(connection, buildInsertSql(this.tableName, new String[0], this.keyColumns), buildParameters(false), connection.getIdentityQuery(), false);
            if (newId != -1)
               setKasaId(newId);
         }
       
            // Reached only when the write succeeded, so a failed save leaves the record unmarked.
            markSaved();
      } finally {
         if (closeConnection)
            connection.close();
      }
       
   }
   
   @Override
   public Object clone() {
      // The no-arg constructor fills in a template first, then copyValuesTo overwrites it with
      // this record's values.
      CashRegister cloned = new CashRegister();
      super.copyValuesTo(cloned.values);
      return cloned;
   }
   
   // rzuca wyjatek checked bez deklaracji throws
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The RuntimeException return type is never produced; it only lets callers write throw in
      // front of the call.
      throw (T) thrown;
   }
 
}

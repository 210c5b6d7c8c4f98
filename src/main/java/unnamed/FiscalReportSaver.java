/*
 * Saves a daily fiscal report and its per-VAT-rate rows to the database in one transaction.
 * saveDailyReport opens the transaction, deletes the old VAT rows when the report already has an
 * id, and calls saveFiscalReport to insert or update the FiscalReport header and get its id. It
 * then inserts one FiscalReportVat row per FiscalValues entry and commits. Any failure rolls back
 * and is rethrown as DataAccessException, and the connection is closed at the end when
 * autoCloseConnection is set.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Klasa zapisująca do bazy danych raport dobowy
 *
 */
public class FiscalReportSaver {
    private static IdConverter idConverter = null;
    
    /*
     * Pobiera treść zapytania SQL dla zapisu wartości VAT
     */
    private static String vatInsertSql() {
         // Five positional placeholders in the order PosId, FiscalReportId, VatRateValue, Brutto,
         // Vat; the insert loop in saveDailyReport binds them by index 1 to 5 in that same order.
         return "INSERT INTO FiscalReportVat("+
                "PosId,"+
                "FiscalReportId,"+
                "VatRateValue,"+
                "Brutto,"+
                "Vat"+
                 ") "+
                "VALUES "+
                 "(?,?,?,?,?) ";
    }
  
  /*
   * Zapisuje raport dobowy do bazy danych
   */
  public static void saveDailyReport(final DataMap reportMap, final DbValue operatorId, DbConnection conn, String lastIdQuery, boolean autoCloseConnection, IdConverter idConv) throws DataAccessException {
    try {
      openTransaction(conn);
    } catch(TransactionOpenException ex) {
      // The connection is closed here because a failed begin leaves the method before the later
      // try, so its finally never runs for this path.
      if(autoCloseConnection) conn.close();
      throw new DataAccessException("Błąd podczas zapisu raportu dobowego. Nie można otworzyć transakcji",ex);
    }
    
    try {
      // The converted operator id stands in as the POS id wherever the report map gives no nonzero
      // PosId.
      final int operatorPosId = idConv.convert(operatorId);
      int posId = 0;
      
      // PosId is optional in the map; absent or 0 leaves posId at 0, which selects operatorPosId
      // below.
      if ( reportMap.containsKey( "PosId" ) ) {
          posId = reportMap.getInt( "PosId" );
      }
      
      final int inputReportId = RecordReader.readInt( reportMap, "FiscalReportId" );
      
      // A positive FiscalReportId marks an existing report whose VAT rows are wiped so the loop
      // re-inserts the full set rather than adding to it; e.g. FiscalReportId 7 with no PosId
      // deletes rows with posid = operatorPosId and FiscalReportId = 7.
      if ( inputReportId > 0 ) {
          //usuń zapisane wcześniej stawki VAT tego raportu
     
          ArrayList parametry = DbQueryHelper.newParamList();
          if ( posId != 0 ) {
            parametry.add( DbQueryHelper.param( "posid", posId ) );
          }
          else {
              parametry.add( DbQueryHelper.param( "posid", operatorPosId ) );
          }
          parametry.add( DbQueryHelper.param( "frid", inputReportId ) );

          String deleteSql = "DELETE FROM FiscalReportVat WHERE posid=:posid AND FiscalReportId=:frid";
          DbQueryHelper.execute( conn, deleteSql, parametry, "", false );
      }     
      
      // inputReportId of 0 or less makes saveFiscalReport insert and return the new id; a positive
      // value updates that report and returns the same id, so VAT rows always point at the saved
      // header.
      final int closingReportId = saveFiscalReport(operatorPosId,inputReportId,reportMap,idConv,lastIdQuery,conn);
      
      final DataList vats = reportMap.getList( "FiscalValues" );
      for(int vi=0;vi<vats.size();vi++)
      {
        final DataMap vat = (DataMap)vats.get(vi);
        Boolean taxFree = vat.getBoolean( "IsVatRateTaxFree" );
        BigDecimal vatRateValue = vat.getDecimal( "VatRateValue" );
        // Unboxing the Boolean throws if getBoolean returns null, which sends the save into the
        // rollback path; a tax-free rate is stored as VatRateValue -1 instead of the map's rate.
        if (taxFree)
            vatRateValue = new BigDecimal(-1);
         
        ArrayList params = new ArrayList();
        // Each VAT row's PosId comes from the converted operator id, not from the map's PosId.
        params.add( PositionalParams.of(1,idConv.convert(operatorId))); //PosId
        params.add( PositionalParams.of(2,closingReportId) );               //FiscalReportId
        params.add( PositionalParams.of(3, vatRateValue) );
        params.add( PositionalParams.of(4,vat.getDecimal("BruttoValue")) );
        params.add( PositionalParams.of(5, vat.getDecimal( "VatValue" )) );
        PositionalParams.execute( conn, vatInsertSql(), params, "", false );
      }        
      
      
      // Commit happens only after the header and every VAT row have been written, so a partial
      // report is never committed.
      commitTransaction( conn );
    } catch(Exception e) {
      // Any failure, including a DataAccessException thrown by commit itself, is rolled back and
      // wrapped again.
      rollbackTransaction( conn );
      throw new DataAccessException( "Błąd podczas zapisu raportu dobowego", e );
    } catch(Throwable e) {
      // Extends the rollback to Errors and other non-Exception throwables.
      rollbackTransaction( conn );
      throw new DataAccessException( "Błąd podczas zapisu raportu dobowego", e );
    }
    finally {
      // Runs on both success and failure, after commit or rollback.
      if(autoCloseConnection) conn.close();
    }
  }
  
  /*
   * Zapisuje nagłówek raportu (INSERT albo UPDATE) i zwraca jego identyfikator
   */
  private static int saveFiscalReport( int posId, int closingReportId, final DataMap record, IdConverter idConv, final String lastIdQuery, final DbConnection conn ) throws DataAccessException, ParseException2
  {
    //lista kolumn do zapisania
    String columnList = "";
    //lista wartości kolumn do zapisania
    String valueList = "";
    //lista kolumn do korekty
    String columnValueList = "";
    
    // Below 1 means a new header (INSERT built from columnList and valueList); otherwise an UPDATE
    // built from "col=:col," pairs in columnValueList. Every field step adds its named parameter
    // once to the shared params list and appends to whichever text applies.
    boolean isInsert = closingReportId < 1;
    
    int recPosId = 0;
    // The record's PosId, when nonzero, fills :posid; in an update :posid locates the row while
    // :posidn rewrites it, e.g. record PosId 5, posId 3, report 7 gives SET ... posid = 3 WHERE
    // posid=5 AND FiscalReportId=7.
    if ( record.containsKey( "PosId" ) ) {
        recPosId = record.getInt( "PosId" );
    }
    
    //dodaj parametry
    final ArrayList params = DbQueryHelper.newParamList();
    
    columnValueList = "UPDATE FiscalReport SET ";
    String posIdAssignment = " posid = :posidn ";
    columnList = "INSERT INTO FiscalReport(PosId,";
    valueList = " VALUES(:posid,";
    
    if ( recPosId != 0 ) {
        params.add(  DbQueryHelper.param( "posid", recPosId )  );
    }
    else {
        params.add(  DbQueryHelper.param( "posid", posId )  );
    }
    
    params.add(  DbQueryHelper.param( "posidn", posId )  );
    // :posidn and :frid are referenced only by the UPDATE text, but are bound for both statements.
    params.add(  DbQueryHelper.param( "frid", closingReportId )  );
            
    final String operatorId = "OperatorId";    
    // OperatorId is optional and converted through idConv like the caller's operator id.
    if(record.containsKey(operatorId)) {
      params.add( DbQueryHelper.param(operatorId, idConv.convert( record.getValue(operatorId) ))  );
      if ( isInsert ) {
        columnList += operatorId + ",";
        valueList += ":"+ operatorId + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", operatorId, operatorId);
      }
    }
    
    final String reportDate = "ReportDate";
    // ReportDate, FiscalReportNumber, ReceiptCount and ExternalId are always written, read through
    // RecordReader with the default date format.
    params.add( DbQueryHelper.param(reportDate, RecordReader.readDate(record, reportDate, DateFormats.defaultFormat())) );
    if ( isInsert ) {
      columnList += reportDate + ",";
      valueList += ":"+  reportDate  + ",";
    } else {
      columnValueList += String.format( "%s=:%s,", reportDate, reportDate);
    }
    
    final String fiscalReportNumber = "FiscalReportNumber";
    params.add( DbQueryHelper.param(fiscalReportNumber, RecordReader.readInt(record, fiscalReportNumber)) );
    if ( isInsert ) {
      columnList += fiscalReportNumber + ",";
      valueList += ":" + fiscalReportNumber  + ",";
    } else {
      columnValueList += String.format( "%s=:%s,", fiscalReportNumber, fiscalReportNumber);
    }
    
    final String isActive = "IsActive";
    // IsActive and Type are fixed to 1 on both insert and update.
    params.add( DbQueryHelper.param(isActive, 1) );

    if ( isInsert ) {
      columnList += isActive + ",";
      valueList += ":" + isActive + ",";
    } else {
      columnValueList += String.format( "%s=:%s,", isActive, isActive);
    }
      
    final String type = "Type";
    params.add( DbQueryHelper.param(type, 1) );
    
    if ( isInsert ) {
      columnList +=type + ",";
      valueList +=":"+type + ",";
    } else {
      columnValueList +=String.format( "%s=:%s,",type,type);
    }
    
    final String receiptCount = "ReceiptCount";
    params.add( DbQueryHelper.param(receiptCount, RecordReader.readInt(record, receiptCount)) );
    if ( isInsert ) {
      columnList += receiptCount + ",";
      valueList += ":" + receiptCount + ",";
    } else {
      columnValueList += String.format( "%s=:%s,", receiptCount, receiptCount);
    }
      
    final String externalId = "ExternalId";
    params.add( DbQueryHelper.param(externalId, RecordReader.readString(record, externalId)) );
    if ( isInsert ) {
      columnList += externalId + ",";
      valueList += ":" + externalId + ",";
    } else {
      columnValueList += String.format( "%s=:%s,", externalId, externalId);
    }
      
    final String canceledReceiptCount = "CanceledReceiptCount";
    // This and the following fields are written only when their key is present, so an update
    // leaves columns for absent keys unchanged.
    if(record.containsKey(canceledReceiptCount))
    {
      params.add( DbQueryHelper.param(canceledReceiptCount, RecordReader.readInt(record, canceledReceiptCount)) );
      if ( isInsert ) {
        columnList += canceledReceiptCount + ",";
        valueList += ":" + canceledReceiptCount + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", canceledReceiptCount, canceledReceiptCount);
      }
    }
    
    final String canceledReceiptValue = "CanceledReceiptValue";
    if(record.containsKey(canceledReceiptValue))
    {
      params.add( DbQueryHelper.param(canceledReceiptValue, RecordReader.readDecimal(record, canceledReceiptValue)) );
      if ( isInsert ) {
        columnList += canceledReceiptValue + ",";
        valueList += ":" + canceledReceiptValue + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", canceledReceiptValue, canceledReceiptValue);
      }
    }
    
    final String uniqueFiscalNumber = "UniqueFiscalNumber";
    if(record.containsKey(uniqueFiscalNumber))
    {
      params.add( DbQueryHelper.param(uniqueFiscalNumber, RecordReader.readString(record, uniqueFiscalNumber)) );
      if ( isInsert ) {
        columnList += uniqueFiscalNumber + ",";
        valueList += ":" + uniqueFiscalNumber + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", uniqueFiscalNumber, uniqueFiscalNumber);
      }
    }
    
    final String dbChangesCount = "DbChangesCount";
    if(record.containsKey(dbChangesCount))
    {
      params.add( DbQueryHelper.param(dbChangesCount, RecordReader.readInt(record, dbChangesCount)) );
      if ( isInsert ) {
        columnList += dbChangesCount + ",";
        valueList += ":" + dbChangesCount + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", dbChangesCount, dbChangesCount);
      }
    }
    
    final String printoutCount = "PrintoutCount";
    if(record.containsKey(printoutCount))
    {
      params.add( DbQueryHelper.param(printoutCount, RecordReader.readInt(record, printoutCount)) );
      if ( isInsert ) {
            columnList += printoutCount + ",";
            valueList += ":" + printoutCount + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", printoutCount, printoutCount);
      }
    }
    
    final String memoryResetCount = "MemoryResetCount";
    if(record.containsKey(memoryResetCount))
    {
      params.add( DbQueryHelper.param(memoryResetCount, RecordReader.readInt(record, memoryResetCount)) );
      if ( isInsert ) {
        columnList += memoryResetCount + ",";
        valueList += ":" + memoryResetCount + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", memoryResetCount, memoryResetCount);
      }
    }
    
    final String lastReceiptNo = "LastReceiptNo";
    if(record.containsKey(lastReceiptNo))
    {
      params.add( DbQueryHelper.param(lastReceiptNo, RecordReader.readInt(record, lastReceiptNo)) );
      if ( isInsert ) {
        columnList += lastReceiptNo + ",";
        valueList += ":" + lastReceiptNo + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", lastReceiptNo, lastReceiptNo);
      }
      
    }
    
    final String lastPrintoutNo = "LastPrintoutNo";
    if(record.containsKey(lastPrintoutNo))
    {
      params.add( DbQueryHelper.param(lastPrintoutNo, RecordReader.readInt(record, lastPrintoutNo)) );
      if ( isInsert ) {
        columnList += lastPrintoutNo + ",";
        valueList += ":" + lastPrintoutNo + ",";
      } else {
        columnValueList += String.format( "%s=:%s,", lastPrintoutNo, lastPrintoutNo);
      }
    } 
    
    final String creation = "Creation";
    // Creation is set only on insert, so an update keeps the original creation time; GETDATE() is
    // inlined in the SQL rather than bound.
    if ( isInsert ) {
      columnList += creation + ",";
      valueList += "GETDATE(),";
    } 
         
    final String lastUpdate = "LastUpdate";
    // LastUpdate closes both lists: ")" ends the insert, and the update gets no trailing comma so
    // the posid assignment can follow after ", ".
    if ( isInsert ) {
      columnList += lastUpdate + ")";
      valueList += "GETDATE())";
    } else {
      columnValueList += lastUpdate + "=GETDATE()";
    }
    
    String sql = "";    
    
    if ( isInsert ) {
        // With only the always-written keys this gives INSERT INTO
        // FiscalReport(PosId,ReportDate,FiscalReportNumber,IsActive,Type,ReceiptCount,ExternalId,Creation,LastUpdate)
        // VALUES(:posid,:ReportDate,...,GETDATE(),GETDATE()).
        sql = columnList + valueList;   
    }
    else {
        sql = columnValueList + ", " + posIdAssignment + " WHERE posid=:posid AND FiscalReportId=:frid";
    }
    
    // lastIdQuery is passed only for inserts, where the returned value is taken as the new report
    // id.
    int newId = DbQueryHelper.execute( conn, sql, params, isInsert ? lastIdQuery : "", false);
          
    // On update the value from execute is not used and the incoming id is returned.
    if ( isInsert )
      return newId;
    else
      return closingReportId;
  }
  
  /**
   * Opens DB transaction using given connection
   */
  private static void openTransaction(DbConnection conn) throws TransactionOpenException
  {
    // Connect and transaction failures from begin are both turned into TransactionOpenException,
    // so saveDailyReport handles them in one place and can close the connection.
    try {
      conn.begin();
    } catch(DbConnectException ex1) {
      throw new TransactionOpenException(ex1.getMessage(),ex1);
    } catch(DbTransactionException ex2) {
      throw new TransactionOpenException(ex2.getMessage(),ex2);
    }
  }
  
  /*
   * Zapisuje zmiany w bazie
   */ 
  private static void commitTransaction(DbConnection connection) throws DataAccessException {
    try
    {
      // A failed commit becomes DataAccessException, which the caller's catch then rolls back.
      connection.commit();
    }
    catch(SQLException e)
    {
      throw new DataAccessException(e.getMessage(), e);
    }
    catch(DbTransactionException e)
    {
      throw new DataAccessException(e.getMessage(), e);
    }
  }
  
  /**
   * Rollback failures are printed, not thrown, so the exception raised by saveDailyReport stays
   * the one describing the original failure.
   */
  private static void rollbackTransaction(DbConnection connection) {
    try
    {
      connection.rollback();
    }
    catch(SQLException e)
    {
      e.printStackTrace();
    }
    catch(DbTransactionException e)
    {
      e.printStackTrace();
    }
  }
  
}

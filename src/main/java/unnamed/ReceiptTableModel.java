/*
 * Holds the receipts for a date range, fetched through the application's data handler, and renders
 * each one as four text columns: scale time, read flag, number and total. Sort requests are
 * accepted but ignored, so rows keep the order the service returned.
 */
package unnamed;

import pl.com.galnolix.bizerbabs800.main.AppContext;

public class ReceiptTableModel implements DataService {
    
    /**
     * Starts as an empty list, so the row count is 0 before the first load.
     */
    DataList receipts = new DbResultSet(DataType.STRUCT);

   @Override
   public int getRowCount() {
       return receipts.size();
   }

    /**
     * Only the two dates are used. On a service failure the previous receipt list is kept and the
     * failure is thrown on as a DataAccessException.
     */
    @Override
    public void loadRecords(CalendarDate dateStart, CalendarDate dateEnd, QueryFilter filter, PrinterConfig cfg, DbValue appVersion,
            LoadCallback callback) {
        try {
            
            // Replaces the whole list, so rows from an earlier range are dropped.
            receipts = AppContext.getDataHandler().getReceipts(dateStart, dateEnd);
        } catch (ServiceException ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
    }
     
      /**
       * The col argument is ignored; the id comes from the receiptid field of the given row.
       */
      public DbValue getReceiptId(int row, int col) throws ParseException { return (((DataMap) receipts.get(row)).getValue("receiptid")); }

     
    @Override
    public String getCellText(int row, int col) {
        DataMap receipt = (DataMap) receipts.get(row);
        
        // Column 0 is the hour and minute, 1 is the literal TAK or NIE, 2 is the receipt number
        // and 3 is the total with two decimals, e.g. 12.5 shown as 12.50.
        switch (col) {
            case 0: {             
                return DateFormats.forDate(receipt.getDate("scaletime")).format("HH:mm");
                }
            case 1: {
               if (receipt.getBoolean("isreaded")) 
                    return "TAK"; 
                else 
                    return "NIE";
                }
            case 2: return ("" + receipt.getInt("number")); 
            case 3: {             
                return MoneyFormat.forValue(receipt.getNumber("total")).format("0.00"); 
                }
            // Any column past the fourth shows X.
            default: return "X";
           
        }
        
    }

   
    /**
     * Sort requests do nothing here, so toggling a header leaves the row order unchanged.
     */
    @Override
    public void setParameter(String name, boolean isAsc) { }

}

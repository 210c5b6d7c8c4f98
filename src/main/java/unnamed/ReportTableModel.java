/*
 * Backs a Swing table for the owner panel. A header click goes through toggleSortColumn, which
 * remembers the last sorted field and its direction, hands both to owner.service and fires a full
 * data change so the table redraws from the service.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

 /**
  * Table model that reads cells through the owner's service and column metadata through its column
  * layout, both looked up on each call.
  */
 class ReportTableModel extends AbstractTableModel implements ColumnAwareModel {
   
   /**
    * Field name of the last sorted column, null until the first sort.
    */
   private String lastColumnName = null;
   
   /**
    * Direction last sent to the service; it is meaningful only once lastColumnName is set.
    */
   private boolean sortAscending;
   
   final DayNavigationPanel owner;

   ReportTableModel(DayNavigationPanel owner) {
    super();
    this.owner = owner;
  }

  @Override
   public int getRowHeight(int row) { return 0; }

  @Override
  public ColumnInfo getColumnInfo(int column) {
    // A new descriptor on each call, holding only this model and the index.
    return new ReportColumn(this, column);
  }


  @Override
  public void toggleSortColumn(int column) {
    
    String fieldNames [] = owner.columnLayout.getFieldNames();
    // Columns beyond the field-name list are ignored, with no state change and no refresh.
    if (column < fieldNames.length) {
     
      // On the first sort, column 0 starts descending and any other column ascending. Later, the
      // same field (compared ignoring case) flips the direction, and a different field starts
      // ascending; clicks on 0, 0, 2 give descending, ascending, ascending.
      if (lastColumnName == null) {
        if (column == 0)
          sortAscending = false;
        else
          sortAscending = true;
      } else {
        if (lastColumnName.equalsIgnoreCase(fieldNames[column]))
          sortAscending = !sortAscending;
        else
          sortAscending = true;
      }
      
      lastColumnName = fieldNames[column];
      
      // A ParseException from the service is only printed, and the table is refreshed anyway.
      try {
        owner.service.setParameter(fieldNames[column], sortAscending);
      } catch (ParseException ex) {
        ex.printStackTrace();
      }
      
      fireTableDataChanged();
    }
    
  }
  
   @Override
   public int getColumnCount() { return owner.columnLayout.getColumnNames().length; }

   @Override
   public int getRowCount() { return owner.service.getRowCount(); }

   @Override
   public Object getValueAt(int row, int col) {
      try {
         // Conversion failures are shown as fixed text in the cell instead of being thrown out of
         // getValueAt.
         return owner.service.getCellText(row, col);
      } 
      catch (NumberFormatException e1) { return "NumberFormatException"; }
      catch (ParseException e) { return "UdrException"; }  
   }
   
   int getColumnAlignment(int col) {
      // Reads straight from the layout array, so a col beyond it throws
      // ArrayIndexOutOfBoundsException.
      return owner.columnLayout.getColumnAlignments()[col];
   }
   
   @Override
   public String getColumnName(int col) {
      return owner.columnLayout.getColumnNames()[col];
   }
   
   public int getColumnWidth(int col) {
      return owner.columnLayout.getColumnWidths()[col];
   }
   
}

/*
 * Column descriptor returned by ReceiptItemsTableModel.getColumnInfo. Its title is the model's
 * column name, its tooltip text is empty, and it is never sortable.
 */
package unnamed;

class ReceiptItemColumn implements ColumnInfo {
   final int index;
   final ReceiptItemsTableModel model;

   ReceiptItemColumn(ReceiptItemsTableModel model, int index) {
      this.model = model;
      this.index = index;
   }

   @Override
   public String getCellTooltip(int rowIndex) {
      return "";
   }

   @Override
   public String getTitle() {
      return model.getColumnName(index);
   }

   @Override
   public boolean isSortable() {
      return false;
   }
}

/*
 * Table model for the items of one Receipt: eight fixed columns whose values are strings built
 * from the receipt's items each time they are asked for. ReceiptPanel swaps the receipt through
 * setReceipt, which fires a full data change so the table reloads its rows. ReceiptPanel also
 * reads the column widths and alignments when it sets up renderers and widths.
 */
package unnamed;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

class ReceiptItemsTableModel extends AbstractTableModel implements ColumnAwareModel {
   final ReceiptPanel owner;
   private Receipt receipt;

   ReceiptItemsTableModel(ReceiptPanel owner, Receipt src) {
      this.owner = owner;
      receipt = src;
   }

   public void setReceipt(Receipt src) {
      receipt = src;
      fireTableDataChanged();
   }

   @Override
   public int getColumnIndent(int columnIndex) { return 0; }
   @Override
   public ColumnInfo getColumnInfo(int columnIndex) { return new ReceiptItemColumn(this, columnIndex); }

   /**
    * Column 0, the running number, is centred; every other column is right-aligned.
    */
   public int getColumnAlignment(int columnIndex) {
      if (columnIndex == 0)
         return SwingConstants.CENTER;
      else
         return SwingConstants.RIGHT;
   }

   /**
    * Preferred widths in pixels; they sum to 535, which ReceiptPanel uses as the viewport width.
    * Any index outside 0..7 gets 1.
    */
   public int getColumnWidth(int columnIndex) {
      switch (columnIndex) {
         case 0: return 10;
         case 1: return 100;
         case 2: return 80;
         case 3: return 25;
         case 4: return 80;
         case 5: return 80;
         case 6: return 80;
         case 7: return 80;
     }
     return 1;
   }

   /**
    * Clicking a row does nothing.
    */
   @Override
   public void onRowClicked(int rowIndex) {  };

   @Override
   public String getColumnName(int columnIndex) {
      switch (columnIndex) {
         case 0: return "Lp";
         case 1: return "Kod";
         case 2: return "Plu";
         case 3: return "Nr stawki";
         case 4: return "Ilość";
         case 5: return "Cena podst";
         case 6: return "Cena det";
         case 7: return "Należność";
      }
      return "";
   }

   @Override
   public int getColumnCount() { return 8; }
   /**
    * The row count follows the current receipt, so a receipt must be set before the table asks for
    * it.
    */
   @Override
   public int getRowCount() { return receipt.getItemCount(); }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      ReceiptItem item = receipt.getItem(rowIndex);
      switch (columnIndex) {
         // Lp is the 1-based row position, not a field of the item.
         case 0:
            return "" + (rowIndex + 1);
         case 1:
            return item.getCode();
         case 2:
            return "" + item.getPlu();
         case 3:
            return "" + item.getVatNumber();
         case 4:
            // Quantity uses the pattern 0.000, and the three money columns use 0.00 followed by '
            // zł'.
            return item.getQuantity().format("0.000");
         case 5:
            return item.getSimplyPrice().format("0.00") + " zł";
         case 6:
            return item.getPrice().format("0.00") + " zł";
         case 7:
            return item.getToPay().format("0.00") + " zł";
      }
      return "";
   }
}

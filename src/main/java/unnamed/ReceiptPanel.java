/*
 * Shows one receipt in three stacked rows: a read-only header with the receipt number, device
 * number and date/time, an items table, and the amount to pay in large type. The constructor
 * builds everything from the receipt passed in and fills the header only when that receipt is not
 * blank. Later receipts arrive through update, which rewrites the fields and hands the receipt to
 * the items model. itemsModel is created inside createItemsPanel, so that call must come before
 * any update.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

public class ReceiptPanel extends JPanel implements ReceiptListener {
   private ResultTable itemsTable = null;
   private Receipt receipt;
   private JTextField totalField, receiptNoField, deviceNoField, dateTimeField;
   ReceiptItemsTableModel itemsModel;

   ReceiptPanel(Receipt src) {
      receipt = src;
      // A blank receipt gets the longer title about the last receipt received; any other receipt
      // gets the short receipt title.
      if (receipt.isBlank()) 
         setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                   "Ostatni paragon otrzymany z wagi BS 800"));      
      else setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), "Paragon :"));

      setLayout(new SpringLayout());
      JPanel pnlReceiptAndTime = new JPanel(new SpringLayout());
      // Creates itemsModel and the table; it has to run before update at the end of the
      // constructor.
      JPanel pnlItemsTable = createItemsPanel();
      JPanel pnlTotalAmount = new JPanel(new SpringLayout());
      JPanel pnlEmpty = new JPanel(new SpringLayout());
      JPanel pnlLabelAndAmount = new JPanel(new SpringLayout());

      JLabel lblReceiptNo = createLabel("Numer paragonu z urządzenia: ");
      JLabel lblDeviceNo = createLabel("Numer urządzenia: ");
      JLabel lblDateTime = createLabel("Data paragonu z urządzenia: ");
      // These fields hold a single space until update fills them.
      receiptNoField = createField(" ");
      deviceNoField = createField(" ");
      dateTimeField = createField(" ");

      pnlReceiptAndTime.add(lblReceiptNo);
      pnlReceiptAndTime.add(receiptNoField);
      pnlReceiptAndTime.add(lblDeviceNo);
      pnlReceiptAndTime.add(deviceNoField);
      pnlReceiptAndTime.add(lblDateTime);
      pnlReceiptAndTime.add(dateTimeField);
      LayoutUtil.makeGrid(pnlReceiptAndTime, 3, 2, 5,5,5,5);

      JLabel lblTotal = createLabel("Do zapłaty: ");
      lblTotal.setFont(new Font("Tahoma", Font.PLAIN, 36));
      // The total is set here, so it shows even for a blank receipt.
      totalField = createField(receipt.getTotal().format("0.00") + " zł");
      totalField.setFont(new Font("Tahoma", Font.PLAIN, 36));
      totalField.setHorizontalAlignment(JTextField.RIGHT);

      pnlLabelAndAmount.add(lblTotal);
      pnlLabelAndAmount.add(totalField);
      LayoutUtil.makeGrid(pnlLabelAndAmount, 1, 2, 5,5,5,5);

      JTextField dummyField = createField(" ");
      dummyField.setBackground(new JLabel().getBackground());
      // A wide blank label fills the left cell, so the total sits in the right half.
      pnlEmpty.add(createLabel("                                                                           "));

      LayoutUtil.makeGrid(pnlEmpty, 1, 1, 5,5,5,5);

      pnlTotalAmount.add(pnlEmpty);     // << Filler ;
      pnlTotalAmount.add(pnlLabelAndAmount);

      LayoutUtil.makeGrid(pnlTotalAmount, 1, 2, 5,5,5,5);

      add(pnlReceiptAndTime) ;
      add(pnlItemsTable);
      add(pnlTotalAmount);
      // Three rows in one column: header, items, total.
      LayoutUtil.makeGrid(this, 3, 1, 5,5,5,5);

      if (!receipt.isBlank()) update(receipt);

   }

   @Override
   public void update(Receipt src) {
      totalField.setText(src.getTotal().format("0.00") + " zł");
      // setReceipt fires a data change, so the table reloads its rows.
      itemsModel.setReceipt(src);
      receiptNoField.setText("" + src.getNumber());
      deviceNoField.setText("" + src.getScaleNumber());
      dateTimeField.setText("Dzień:   [ " +  src.getScaleTime().format("dd.MM.yyyy") + " ]         Godzina:   [ " + src.getScaleTime().format("HH:mm") + " ]");
      repaint();
      receipt = src;
   }

   private JPanel createItemsPanel() {
      JPanel pnlItems = new JPanel(new SpringLayout());
      pnlItems.setBorder(BorderFactory.createTitledBorder(new SoftBevelBorder(BevelBorder.RAISED), "Pozycje paragonu", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
      JScrollPane spTable = new JScrollPane();
      spTable.setViewportView(createItemsTable());
      spTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

      Dimension dim = spTable.getVerticalScrollBar().getPreferredSize();  
      spTable.getVerticalScrollBar().setPreferredSize(new Dimension(dim.width, dim.height));

      pnlItems.add(spTable);
      LayoutUtil.makeGrid(pnlItems, 1, 1,0,0,0,0);
      return pnlItems;
   }

   private ResultTable createItemsTable() {
      if (itemsTable == null) {
         itemsModel = new ReceiptItemsTableModel(this, receipt);

         itemsTable = new ResultTable(itemsModel, ResultTable.AUTO_RESIZE_OFF);
         itemsTable.setSortingEnabled(true);
         // Rows are the font size plus 6 pixels tall; the viewport asks for 12 rows and the
         // 535-pixel sum of the column widths.
         itemsTable.setRowHeight(itemsTable.getFont().getSize() + 6);
         itemsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

         int totalWidth = 0;
         for (int i = 0; i < itemsModel.getColumnCount(); i++)
            totalWidth += itemsModel.getColumnWidth(i);
         itemsTable.setPreferredScrollableViewportSize(new Dimension(totalWidth, itemsTable.getRowHeight()*12));

         (itemsTable.getTableHeader()).setReorderingAllowed(false);

         // Column reordering is off, so view column i stays model column i when its renderer and
         // width are set here.
         for (int i = 0; i < itemsModel.getColumnCount(); i++) {
            itemsTable.getColumnModel().getColumn(i).setCellRenderer(new AlignmentCellRenderer(itemsModel.getColumnAlignment(i)));
            itemsTable.getColumnModel().getColumn(i).setResizable(true);
            itemsTable.getColumnModel().getColumn(i).setPreferredWidth(itemsModel.getColumnWidth(i));
         }
      }
      return itemsTable;
   }


   /**
    * Every value in the panel uses this: a read-only, centred field on a light yellow background.
    */
   private JTextField createField(String value) {
      JTextField result = new JTextField(value);

      result.setEditable(false);
      result.setBackground(new Color(255, 255, 224));
      result.setHorizontalAlignment(SwingConstants.CENTER);

      return result;
   }

   /**
    * Labels are right-aligned so they sit against the field beside them.
    */
   private JLabel createLabel(String value) {
      JLabel result = new JLabel(value);
      result.setHorizontalAlignment(SwingConstants.RIGHT);
      return result;
   }
}

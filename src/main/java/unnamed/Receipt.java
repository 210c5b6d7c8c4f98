/*
 * Receipt data held in memory: a timestamp, total, receipt number, scale number, a list of
 * ReceiptItem lines and a database id. It is built either empty, with the current time and zero
 * values, or from a DataMap read from storage. toStruct turns it back into a row map with nested
 * item rows. The blank flag separates an untouched receipt from one that was loaded or given a
 * number, scale number, time or total.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class Receipt {


    private CalendarDate scaleTime;
    private Money total;
    private int number;
    private int scaleNumber;
    /**
     * Raw list holding ReceiptItem objects; getItem casts each element back.
     */
    private ArrayList items;
    /**
     * True until a DataMap load or any setter runs; addItem leaves it unchanged.
     */
    private boolean blank;
    /**
     * Fresh receipts get a new value from the object factory; loaded ones take the stored
     * receiptId.
     */
    private DbValue receiptId;

    Receipt() {
        scaleTime = DateFormats.now();
        number = 0;
        scaleNumber = 0;
        total = MoneyFormat.ZERO;
        blank = true;
        receiptId = ObjectFactory.getInstance().createValue();
        items = new ArrayList();
    }

    /**
     * A null map gives the same empty receipt as the no-argument constructor. Otherwise every
     * field and each item is read by key, and the typed getters may throw ParseException2.
     */
    Receipt(DataMap obj) throws ParseException2 {

        if (obj != null) {

            receiptId = obj.getDbValue("receiptId");
            scaleTime = DateFormats.of(obj.getDateTime("scaleTime"));
            total = MoneyFormat.of(obj.getDecimal("total"));
            number = obj.getInteger("number").intValue();
            scaleNumber = obj.getInteger("scaleNumber").intValue();

            DataList itemsList = obj.getList("items");
            items = new ArrayList();

            for (int i = 0; i < itemsList.size(); i++) {
                // Each list element is cast to DataMap, and its money fields pass through
                // MoneyFormat.of before the item is built.
                DataMap item = (DataMap)itemsList.get(i);
                items.add(new ReceiptItem(
                        item.getInteger("vatNumber").intValue(),
                        item.getInteger("plu").intValue(),
                        item.getString("code"),
                        MoneyFormat.of(item.getDecimal("quantity")),
                        MoneyFormat.of(item.getDecimal("price")),
                        MoneyFormat.of(item.getDecimal("simplyprice")),
                        MoneyFormat.of(item.getDecimal("toPay"))));
            }
            blank = false;
        } else {
            receiptId = ObjectFactory.getInstance().createValue();
            scaleTime = DateFormats.now();
            number = 0;
            scaleNumber = 0;
            total = MoneyFormat.ZERO;
            blank = true;
            items = new ArrayList();
        }
    }

    /**
     * Writes capitalized keys (Total, Number, ScaleNumber, ScaleTime, Items), while the DataMap
     * constructor reads lower-case ones; receiptId and the blank flag are not included. Each item
     * becomes its own row in a STRUCT result set.
     */
    public DataMap toStruct() {
        DbRowTemplate str = new DbRowTemplate();
        str.put("Total", total.getValue());
        str.put("Number", number);
        str.put("ScaleNumber", scaleNumber);
        str.put("ScaleTime", scaleTime.toTimestamp());

        DbResultSet itemsList = new DbResultSet(DataType.STRUCT);
        for (Iterator i = items.iterator(); i.hasNext();) {
            ReceiptItem ri = (ReceiptItem)i.next();
            DbRowTemplate ristr = new DbRowTemplate();
            ristr.put("SimplyPrice", ri.getSimplyPrice().getValue());
            ristr.put("Price", ri.getPrice().getValue());
            ristr.put("ToPay", ri.getToPay().getValue());
            ristr.put("Quantity", ri.getQuantity().getValue());
            ristr.put("PLU", ri.getPlu());
            ristr.put("Code", ri.getCode());
            ristr.put("vatNumber", ri.getVatNumber());
            itemsList.add(ristr);
        }
        str.put("Items", itemsList);
        return str;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The index must lie in 0..getItemCount()-1, since ArrayList.get throws outside that range.
     */
    public ReceiptItem getItem(int i) {
        return (ReceiptItem)items.get(i);
    }

    public CalendarDate getScaleTime() {
        return scaleTime;
    }

    public Money getTotal() {
        return total;
    }

    public int getNumber() {
        return number;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    public void addItem(ReceiptItem ri) {
        items.add(ri);
    }

    public void setNumber(int number) {
        this.blank = false;
        this.number = number;
    }

    public void setScaleNumber(int scaleNumber) {
        this.blank = false;
        this.scaleNumber = scaleNumber;
    }

    /**
     * Blank is cleared before DateFormats.create runs, so a call that throws DateFormatException
     * still leaves the receipt marked non-blank.
     */
    public void setScaleTime(int year, int month, int day, int hour, int minute) throws
            DateFormatException {
        this.blank = false;
        this.scaleTime = DateFormats.create(year, month, day, hour, minute);
    }

    public void setTotal(Money total) {
        this.blank = false;
        this.total = total;
    }

    public boolean isBlank() {
        return blank;
    }
}

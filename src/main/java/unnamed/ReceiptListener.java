/*
 * Receives a new receipt; ReceiptPanel implements it to rewrite its fields.
 */
package unnamed;

public interface ReceiptListener {
   public void update(Receipt newReceipt);
}

/*
 * Static helpers that create an empty Receipt or a ReceiptItem from its seven values. They give
 * code outside the package access to the package-private constructors.
 */
package unnamed;

public class ReceiptFactory {

    public static Receipt createReceipt() {
        return new Receipt();
    }

    public static ReceiptItem createReceiptItem(int vatNumber, int plu, String code, Money quantity, Money price, Money simplyprice, Money toPay) {
        return new ReceiptItem(vatNumber, plu, code, quantity, price, simplyprice, toPay);
    }
}

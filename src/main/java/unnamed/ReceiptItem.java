/*
 * One receipt line: VAT number, PLU, code, quantity, price, simply-price and amount to pay, set at
 * construction and read through getters with no setters.
 */
package unnamed;

public class ReceiptItem {


    private int vatNumber;
    private int plu;
    private String code;
    private Money quantity;
    private Money price;
    private Money simplyPrice;
    private Money toPay;

    /**
     * Empty line with zero amounts, zero VAT number and PLU, and an empty code.
     */
    ReceiptItem() {
        vatNumber = 0;
        plu = 0;
        code = "";
        quantity = MoneyFormat.ZERO;
        price = MoneyFormat.ZERO;
        simplyPrice = MoneyFormat.ZERO;
        toPay = MoneyFormat.ZERO;
    }

    ReceiptItem(int vatNumber, int plu,
                String code, Money quantity,
                Money price, Money simplyPrice, Money toPay) {
        this.vatNumber = vatNumber;
        this.plu = plu;
        this.code = code;
        // Each Money argument passes through MoneyFormat.of before it is stored, the same step the
        // Receipt loader applies to the decimals it reads.
        this.quantity = MoneyFormat.of(quantity);
        this.price = MoneyFormat.of(price);
        this.simplyPrice = MoneyFormat.of(simplyPrice);
        this.toPay = MoneyFormat.of(toPay);
    }

    public int getVatNumber() {
        return vatNumber;
    }

    public int getPlu() {
        return plu;
    }

    public String getCode() {
        return code;
    }

    public Money getQuantity() {
        return quantity;
    }

    public Money getPrice() {
        return price;
    }

    public Money getSimplyPrice() {
        return simplyPrice;
    }

    public Money getToPay() {
        return toPay;
    }
}

/*
 * Builds a receipt view of a card payment in which the account number can be masked. BLIK and
 * mobile payments are always returned unmasked.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TEFTPrintableData;

public class CardReceiptMasker
{
  TEFTPrintableData payment;
  
  /**
   * The returned object is a copy of the payment field, so masking leaves the stored payment as it
   * was.
   */
  public ICardPaymentPrinter.IEFTPrintableData getMaskedPayment(boolean isMaskPAN)
  {
    TEFTPrintableData paymentClone = this.payment.clone();
    // A payment counts as BLIK or mobile by its authorization method, or by a card name containing
    // BLIK in any letter case.
    if ((this.payment.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.BLIK) || 
      (this.payment.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.MOBILE) || 
      (this.payment.getCardName().toUpperCase().contains("BLIK"))) {
      return paymentClone;
    }
    if (isMaskPAN)
    {
      String PAN = paymentClone.getPrimaryAccountNumber_Receipt();
      // Account numbers of four characters or fewer, and numbers already containing '*', pass
      // through unchanged.
      if ((PAN.length() > 4) && (!PAN.contains("*"))) {
        // Keeps the last four characters and left-pads them with '*' back to the original length,
        // e.g. 1234567890123456 becomes twelve stars followed by 3456.
        PAN = Masker.padLeft(PAN.substring(PAN.length() - 4), PAN.length(), '*');
      }
      paymentClone.setPrimaryAccountNumber_Receipt(PAN);
    }
    return paymentClone;
  }
}

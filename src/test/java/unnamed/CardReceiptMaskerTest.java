/*
 * Checks receipt masking of the account number. For a card payment the masked copy hides all but
 * the last four digits, while the payment the masker holds keeps the full number. BLIK and mobile
 * payments are never masked, even when masking is requested.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD;
import pl.com.galnolix.cardpayment.TEFTPrintableData;

class CardReceiptMaskerTest {

    private static TEFTPrintableData payment(AUTORIZATION_METHOD method) {
        // The initializer block of an anonymous subclass assigns the authorization method field
        // directly.
        TEFTPrintableData p = new TEFTPrintableData() { { authorizationMethod = method; } };
        p.setPrimaryAccountNumber_Receipt("1234567890123456");
        return p;
    }

    @Test
    void cardPanKeepsLastFourDigitsWhileBlikAndMobileStayUnmasked() {
        CardReceiptMasker masker = new CardReceiptMasker();
        masker.payment = payment(AUTORIZATION_METHOD.CARD);
        // Sixteen digits become twelve asterisks followed by the last four, 3456.
        assertEquals("************3456", masker.getMaskedPayment(true).getPrimaryAccountNumber_Receipt());
        // The stored payment keeps its number, so a printout without masking still has it.
        assertEquals("1234567890123456", masker.payment.getPrimaryAccountNumber_Receipt());
        assertEquals("1234567890123456", masker.getMaskedPayment(false).getPrimaryAccountNumber_Receipt());
        // Each non-card method gets a fresh payment, so the card case above cannot affect it.
        for (AUTORIZATION_METHOD m : new AUTORIZATION_METHOD[] { AUTORIZATION_METHOD.BLIK, AUTORIZATION_METHOD.MOBILE }) {
            masker.payment = payment(m);
            assertEquals("1234567890123456", masker.getMaskedPayment(true).getPrimaryAccountNumber_Receipt());
        }
    }
}

/*
 * Holds SQL text for receipts and the tables linked to them as static strings, to be run
 * elsewhere. Some statements use named parameters such as :PosId, others positional markers, and
 * callers must bind them in the style and order each statement expects.
 */
package pl.com.galnolix.pos72db;

import unnamed.ConnectionSource;
import unnamed.DbValue;

/**
 * Zapytania SQL dotyczące paragonów.
 */
public class ReceiptQueries {

  static private ConnectionSource dbConnection = null;

  static private Integer currentPosId = null;

  static private DbValue cachedValue = null;
  static private ReceiptPayload cachedPayload = null;

  /**
   * Only active receipts of Type 1 or 8 are selected, oldest first. Because of the LEFT JOIN, a
   * receipt yields one row per item, or a single row with null Quantity and Name when it has no
   * items.
   */
  static private String receiptByCustomerCardSql = "SELECT Receipt.* , ReceiptItem.Quantity ,Product.Name FROM Receipt LEFT JOIN ReceiptItem ON (Receipt.ReceiptId=ReceiptItem.ReceiptId AND "
      + "Receipt.PosId=ReceiptItem.PosId) LEFT JOIN Product ON (ReceiptItem.ProductId=Product.ProductId) WHERE "
      + "Receipt.CustomerCard=:CustomerCard  AND (Receipt.Type = 1 OR Receipt.Type = 8 ) AND Receipt.IsActive=1 ORDER by  Receipt.Creation ";

  /**
   * The nine markers bind in column order, starting with ReceiptId and PosId.
   */
  static private String insertReceiptBillSql = "INSERT INTO ReceiptBill(ReceiptId,PosId,Value,Interest,Fee ,Issuer,Reason,Barcode,Type) "
          + "VALUES(?,?,?,?, ?,?,?,?,?)";

  static private String insertReceiptPaymentSql = "INSERT INTO ReceiptPayment(PaymentFormId, CurrencyId, PosId, ReceiptId, Value, ValueInCurrency, Change, "
          + "ChangeInCurrency, Description) " + "VALUES (?,?,?,?,?,?,?,?,?)";

  static private String deleteReceiptDescriptionSql = "DELETE FROM ReceiptDescription  WHERE  ReceiptId=:ReceiptId AND PosId=:PosId AND DescType=:DescType";
  static private String selectReceiptDescriptionSql = "SELECT * FROM ReceiptDescription WHERE PosId=:PosId AND ReceiptId=:ReceiptId AND DescType=:DescType ORDER BY Ordinal ";
  /**
   * Returns every description type of one receipt, grouped by DescType and ordered by Ordinal
   * within each type.
   */
  static private String selectReceiptDescriptionsSql = "SELECT * FROM ReceiptDescription WHERE PosId=:PosId AND ReceiptId=:ReceiptId  ORDER BY DescType,Ordinal ";

  /**
   * Finds descriptions with the given type and text on receipts from any POS in the given group.
   */
  static private String selectDescriptionsByGroupSql = "SELECT rd.* FROM ReceiptDescription RD,Receipt R,Pos P WHERE "
          + "RD.PosId=R.PosId AND RD.PosId=P.PosId AND RD.ReceiptId=R.ReceiptId AND P.PosId In(Select PosId From Pos Where PosGroupId=:PosGroupId) AND "
          + "DescType=:DescType AND Description=:Description  ORDER BY Ordinal ";

  /**
   * A receipt with several links yields one row per link; with no link, the link columns are null.
   */
  static private String selectReceiptWithLinkSql = "SELECT receipt.* , ReceiptToReceipt.ReceiptId2, ReceiptToReceipt.posId2, Pos.Number  FROM Receipt  LEFT JOIN ReceiptToReceipt ON  receipt.posid = ReceiptToReceipt.posid AND receipt.ReceiptId = ReceiptToReceipt.ReceiptId "
          + "LEFT JOIN Pos ON Receipt.PosId=Pos.PosId  WHERE  receipt.posId= ? AND receipt.receiptid = ? ";

  static private String selectReceiptItemsSql = "SELECT ReceiptItem.* , product.VatRateId FROM ReceiptItem LEFT JOIN Product ON (ReceiptItem.productId = Product.productId) WHERE ReceiptItem.PosId = ? AND ReceiptItem.ReceiptId = ? ";

  /**
   * Link rows of Type 25 are left out.
   */
  static private String selectReceiptToReceiptSql = "SELECT * FROM ReceiptToReceipt WHERE PosId= ? AND RecEiptId = ? AND Type NOT IN ( 25)";

  /**
   * Binds ReceiptId first and PosId second, the reverse of several other statements here.
   */
  static private String deleteReceiptVatSql = " DELETE FROM ReceiptVat WHERE ReceiptId = ? AND PosId= ? ";

  static private String selectReceiptStatusSql = "SELECT Type , IsActive FROM Receipt WHERE ReceiptId = :dReceiptId AND PosId = :dPosId ";

  static String insertReceiptToReceiptSql = " INSERT INTO ReceiptToReceipt  (ReceiptId,PosId,ReceiptId2,PosId2,Type) VALUES (?,?,?,?,?)";
  /**
   * A receipt is keyed by ReceiptId and PosId, so only that POS terminal's receipt is updated.
   */
  static String updateReceiptDocNrSql = "UPDATE Receipt SET DocNr = :docNr WHERE ReceiptId = :receiptId AND PosId = :posId";
  /**
   * Binds ReceiptId, PosId and OperatorId in that order.
   */
  static String insertAddReceiptOperatorSql = " INSERT INTO AddReceiptOperator  (ReceiptId,PosId,OperatorId) VALUES (?,?,?)";

}

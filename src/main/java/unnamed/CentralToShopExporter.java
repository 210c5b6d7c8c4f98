/*
 * Writes records bound for one shop into an XML file named after that shop, one entry per send
 * call. The caller opens the file with openCentralFile, makes any number of send calls, then
 * closes it with closeCentralFile. Each send builds the attribute string for its message type with
 * MessageBuilder and hands it to the inherited writeData together with the data. There are two
 * shapes of call: one-record senders put an empty DbRowTemplate on the local side, while
 * two-record senders forward a local and a remote record as given. The shop number is the only
 * state kept here; the stream lives in the base exporter.
 */
package unnamed;

import java.io.IOException;

public class CentralToShopExporter extends XmlFileExporter {
	
	/**
	 * Set once by the constructor and used only to build the file name; -1 is just the field
	 * default before the constructor assigns it.
	 */
	private int shopId = -1;

	/**
	 * adres is the output directory handed to the base exporter; targetShopId becomes part of
	 * every file name opened later.
	 */
	public CentralToShopExporter(String adres, int targetShopId) {
		super(adres);
		shopId = targetShopId;
	}

	/**
	 * Builds the name prefix from the shop number, so shop 12 gives central2shop_12. The base open
	 * then appends an underscore, the current timestamp and .xml, deleting and recreating any file
	 * of the same full name.
	 */
	public void openCentralFile() throws IOException {
		super.open("central2shop_" + Integer.toString(shopId));
	}

	/**
	 * Closes the stream created by openCentralFile; every send call belongs between these two
	 * calls.
	 */
	public void closeCentralFile() throws IOException {
		super.close();
	}

	/**
	 * One-record senders pass a fresh empty DbRowTemplate as the local side, so the serialized
	 * LocalData entry is empty and only rec is written under TransmittedData. The message type
	 * here is RetShop2CentralDataParams, even though the method name has no Ret prefix.
	 */
	public void sendShop2CentralDataParams(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.RetShop2CentralDataParams));
	}

	/**
	 * Same one-record shape, tagged with RetDataExchangeParams; rec must already hold everything
	 * the serializer is to emit, because nothing is added here.
	 */
	public void sendDataExchangeParams(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.RetDataExchangeParams));
	}

	/**
	 * Two-record senders pass both maps through unchanged: localRec goes under LocalData and
	 * remoteRec under TransmittedData in the same XML entry, with attributes built from
	 * RetSendReceipt.
	 */
	public void sendRetReceipt(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendReceipt));
	}

	public void sendRetOpenShift(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendOpenShift));
	}

	public void sendRetCloseShift(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendCloseShift));
	}

	public void sendRetReceiptRefund(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendReceiptRefund));
	}
	
	public void sendRetFormula(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendFormula));
	}

	public void sendRetFormulaCorrection(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendFormulaCorrection));
	}

	public void sendRetExternalRelease(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendExternalRelease));
	}

	public void sendRetDomesticRelease(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendDomesticRelease));
	}

	public void sendRetShiftClearingDoc(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendShiftClearingDoc));
	}
	
	/**
	 * The senders from here to sendProductGroup all use the one-record shape and differ only in
	 * the MessageType given to MessageBuilder.
	 */
	public void sendBarcodeFormat(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendBarcodeFormat));
	}

	public void sendAirport(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendAirport));
	}

	public void sendAirline(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendAirline));
	}

	public void sendCategory(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendCategory));
	}

	public void sendComments(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendComments));
	}

	public void sendCurrency(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendCurrency));
	}

	public void sendCurrencyRates(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendCurrencyRates));
	}

	public void sendCustomer(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendCustomer));
	}

	public void sendCustomerCardFormat(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendCustomerCardFormat));
	}

	public void sendDiscountLevels(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendDiscountLevels));
	}

	public void sendDocNumberFormat(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendDocNumberFormat));
	}

	public void sendFormulaPattern(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendFormulaPattern));
	}

	/**
	 * The message type used here is SendKasjerzy; the method name and the type name differ, so a
	 * search by one will not find the other.
	 */
	public void sendCashiers(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendKasjerzy));
	}

	public void sendOperatorProfiles(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendOperatorProfiles));
	}

	public void sendPaymentForm(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendPaymentForm));
	}

	public void sendPointsRuleLoyaltySystem(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendPointsRuleLoyaltySystem));
	}

	public void sendPos(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendPos));
	}

	public void sendRulesDiscountLoyaltySystem(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendRulesDiscountLoyaltySystem));
	}
	
	public void sendShopInfo(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendShopInfo));
	}

	public void sendUnitName(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendUnitName));
	}

	public void sendVatRate(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendVatRate));
	}

	public void sendProduct(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendProduct));
	}

	public void sendProductGroup(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendProductGroup));
	}

	/**
	 * The senders from here to sendRetMarkdownTransfer forward both records unchanged, so the
	 * caller decides which local data accompanies each remote record.
	 */
	public void sendRetInternalDelivery(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendInternalDelivery));
	}

	public void sendRetExternalDelivery(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendExternalDelivery));
	}

	public void sendRetInternalDeliveryCorrection(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendInternalDeliveryCorrection));
	}

	public void sendRetInventory(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendInventory));
	}

	public void sendRetWaste(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendWaste));
	}

	/**
	 * Tagged with RetSendZamowienieWewnetrzne; as with several senders below, the method name does
	 * not match the MessageType constant, which matters when tracing a type back to its sender.
	 */
	public void sendRetInternalOrder(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendZamowienieWewnetrzne));
	}

	public void sendRetMW(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendMW));
	}

	public void sendRetInternalIssue(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendInternalIssue));
	}

	public void sendRetExternalIssue(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendExternalIssue));
	}

	public void sendRetReturnablePackaging(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendObrotOpakowaniami));
	}

	public void sendRetReclamation(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendReclamation));
	}

	public void sendRetExternalDeliveryCorrection(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendExternalDeliveryCorrection));
	}

	public void sendRetReturnToSupplier(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendZwrotDoDostawcy));
	}

	public void sendRetExternalOrder(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendZamowienieZewnetrzne));
	}

	public void sendRetMarkdownTransfer(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendPrzesuniecieTowarowPrzecenionych));
	}
	
	/**
	 * The senders from sendContract to sendEdiDoc return to the one-record shape, with an empty
	 * local record.
	 */
	public void sendContract(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendContract));
	}

	public void sendVatChangeDoc(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendDokumentZmianyVat));
	}

	public void sendInventory(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendInventory));
	}

	public void sendReturnablePackaging(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendObrotOpakowaniami));
	}

	public void sendPz(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendPz));
	}

	/**
	 * sendRetPw and sendRetRw use Ret message types yet take only one record, so their LocalData
	 * is empty like that of the other one-record senders.
	 */
	public void sendRetPw(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.RetSendPw));
	}

	public void sendRetRw(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.RetSendRw));
	}

	public void sendLotParty(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendPartieTowaru));
	}

	public void sendComplaint(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendReklamacja));
	}

	public void sendWaste(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendWaste));
	}

	public void sendInternalOrder(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendZamowienieWewnetrzne));
	}

	public void sendMW(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendMW));
	}

	public void sendMmComments(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendMmComments));
	}
	
	public void sendEdiDoc(DataMap rec) {
		super.writeData(new DbRowTemplate(), rec, MessageBuilder.build(MessageType.SendEdiDoc));
	}
	
	public void sendRetLotStore(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetSendLotStore));
	}

	/**
	 * The last two senders use the two-record shape again; this one is tagged with
	 * RetIsInventoryLotCleared, which lacks the Send part of the RetSend types used by every other
	 * two-record sender.
	 */
	public void sendRetIsInventoryLotCleared(DataMap localRec, DataMap remoteRec) {
		super.writeData(localRec, remoteRec, MessageBuilder.build(MessageType.RetIsInventoryLotCleared));
	}
}

/*
 * Builds, once when the class is initialized, a lookup table that turns a RequestType constant
 * into a fixed integer from 1 to 183, so a switch can branch on that integer instead of on the
 * constant's ordinal. The static block fills the one shared array by looking up each named
 * constant's ordinal and storing that constant's number at that index. Each store is guarded on
 * its own. Slots that are never assigned keep the int default of 0. The JVM finishes class
 * initialization before any code can read the static field, so readers always see the filled
 * table.
 */
package unnamed;

/**
 * Maps RequestType ordinals to switch case indices.
 */
class RequestTypeOrdinalMap {
    /**
     * The array is sized from RequestType.values().length, so any ordinal of the enum is a valid
     * index and a lookup cannot go out of bounds. Calling values() here also makes RequestType
     * initialize before any ordinal below is read. A constant added to the enum without a matching
     * statement below still gets a slot, but that slot holds 0.
     */
    static final int[] $SwitchMap$unnamed$RequestType = new int[RequestType.values().length];

    static {
        // Each assignment sits in its own try, so a failing constant only leaves its own slot at 0
        // and every later assignment still runs. NoSuchFieldError arises when this class runs
        // against a RequestType that no longer declares the named constant. In source, a name
        // absent from the enum is a compile error instead.
        try {
            // The table is filled by name, not by position. If dataExchangeObject has ordinal 0,
            // slot 0 gets 1. If the enum were reordered so that it became ordinal 5, slot 5 would
            // get 1 instead. The constant would still map to 1 with no edit here.
            $SwitchMap$unnamed$RequestType[RequestType.dataExchangeObject.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Worked lookup: were readProductStock at ordinal 1, reading
            // $SwitchMap$unnamed$RequestType[RequestType.readProductStock.ordinal()] returns the
            // value stored in slot 1, which is 2, and a switch over that value takes its case 2.
            $SwitchMap$unnamed$RequestType[RequestType.readProductStock.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readAllProductStock.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCustomerSaleLimitInfo.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // readMW takes 5, while getMW further down takes 68. Constants with similar names are
            // separate entries with separate numbers and never share a case.
            $SwitchMap$unnamed$RequestType[RequestType.readMW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.notifySavedDocument.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            // The numbers follow the order of the statements, not the enum's ordinals. echo gets 7
            // because it is the seventh assignment, whatever its ordinal is, so the stored values
            // and the indices they sit at are generally unrelated.
            $SwitchMap$unnamed$RequestType[RequestType.echo.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.saveDocument.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getInfoAllocateProductGroupOnPos.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readBarcodeFormats.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            // The six readCommentsFor* constants take the consecutive numbers 11 through 16. The
            // table does not group them, so code switching on these numbers needs a case for each
            // number it handles.
            $SwitchMap$unnamed$RequestType[RequestType.readCommentsForPayIn.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCommentsForPayOut.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCommentsForInvoiceForReceipt.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCommentsForReceiptRefund.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCommentsForInternalDeliveryCorrection.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCommentsForDomesticRelease.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCurrencies.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            // readCurrencies and readCurrencyRates take 17 and 18. Changing a number here changes
            // which branch of a switch on these values the constant reaches, so a number and the
            // case it selects must change together.
            $SwitchMap$unnamed$RequestType[RequestType.readCurrencyRates.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCustomerCardFormats.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            // The three readCustomersByTime* variants take 20, 21 and 22 as distinct numbers. Each
            // assignment looks up its exact constant name, so a slot holds the number of the
            // constant whose ordinal it is.
            $SwitchMap$unnamed$RequestType[RequestType.readCustomersByTime.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCustomersByTimeByTypePaczka.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCustomersByTimePaczka.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readDiscountLevel.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readDocNumberFormats.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readFormulaPatterns.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readProductShiftPatterns.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            // readOperators gets 27 and sendOperator, further down, gets 94. The array is indexed
            // by ordinal, so the two never collide even though both relate to operators by name.
            $SwitchMap$unnamed$RequestType[RequestType.readOperators.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readProfiles.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readPaymentForms.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readPricePlanProducts.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readPos.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readProductGroups.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readProductsByAsort.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            // readProductsByTime and readProductsByTimePaczka take 34 and 35, and
            // readProductsToDeleteByAsort takes 36. Neighbouring numbers here imply nothing about
            // neighbouring ordinals in the enum.
            $SwitchMap$unnamed$RequestType[RequestType.readProductsByTime.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readProductsByTimePaczka.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readProductsToDeleteByAsort.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readRulesDiscountLoyaltySystem.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readServiceReceiptsOnMarketDb.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readShopInfo.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCompanyInfo.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readUnitNames.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readVatRates.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            // A run of send* constants starts here at 43 and continues through
            // sendShiftClearingDoc at 53. Each number appears once in this run, so each of these
            // constants reaches its own case.
            $SwitchMap$unnamed$RequestType[RequestType.sendCorrectionFormula.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendDailyFiscalReport.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendDomesticRelease.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendExternalRelease.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendFormula.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendInvoice.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendReceipt.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendReceiptBill.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendReceiptRefund.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendServiceReceipt.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendShiftClearingDoc.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            // signalPosPremiumExportCompleted takes 54, between the send* run above and the two
            // Dbx session constants below.
            $SwitchMap$unnamed$RequestType[RequestType.signalPosPremiumExportCompleted.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            // startDbxSessionAsPrinter and stopDbxSession take 55 and 56. As with every entry, a
            // missing constant at run time leaves its slot at 0 and does not disturb the slot of
            // its neighbour.
            $SwitchMap$unnamed$RequestType[RequestType.startDbxSessionAsPrinter.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.stopDbxSession.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendExternalDelivery.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendInternalDelivery.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendInternalDeliveryCorrection.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendInventory.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendWaste.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            // A run of get* constants takes 62 through 72, from getPartieTowaru to getContract.
            // Send and get constants with matching names, such as getObrotOpakowaniami at 70 and
            // sendObrotOpakowaniami at 78, get different numbers.
            $SwitchMap$unnamed$RequestType[RequestType.getPartieTowaru.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getExternalDelivery.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getPW.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getRW.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getZwrotDoDostawy.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getZamowienieWewnetrzne.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getMW.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getWZ.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getObrotOpakowaniami.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getReklamacja.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getContract.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendInternalIssue.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendExternalIssue.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendKorektaWZ.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendZwrotOdbDoFaktury.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            // getLastInvoiceCorrectionIdForInvoice takes 77 in the middle of send* entries. The
            // position of a statement only fixes its number, not any grouping by name.
            $SwitchMap$unnamed$RequestType[RequestType.getLastInvoiceCorrectionIdForInvoice.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendObrotOpakowaniami.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendReclamation.ordinal()] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendZamowienieWewnetrzne.ordinal()] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendExternalDeliveryCorrection.ordinal()] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getInventory.ordinal()] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getExternalDeliveryCorrection.ordinal()] = 83;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readConfigParamsForPos.ordinal()] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readPointsRuleLoyaltySystem.ordinal()] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readWebRulesDiscountLoyaltySystem.ordinal()] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendCustomer.ordinal()] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendProduct.ordinal()] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.writeNotatki.ordinal()] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendZwrotDoDostawcy.ordinal()] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendPrzesuniecieTowarowPrzecenionych.ordinal()] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.getWaste.ordinal()] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendVignetteDoc.ordinal()] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendOperator.ordinal()] = 94;
        } catch (NoSuchFieldError e) {}
        try {
            // ReadDokumentZmianaVat starts with an upper-case letter, unlike its neighbours. The
            // lookup uses the exact field name, so this spelling must match the enum's
            // declaration.
            $SwitchMap$unnamed$RequestType[RequestType.ReadDokumentZmianaVat.ordinal()] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readMinimarketDok.ordinal()] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readInternalOrderFromCustomer.ordinal()] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readMinimarketPozDok.ordinal()] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendFifo.ordinal()] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendLotClear.ordinal()] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendLotStore.ordinal()] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendZamowienieZewnetrzne.ordinal()] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            // documentCounterIncAndRead and documentCounterRead take 103 and 104.
            $SwitchMap$unnamed$RequestType[RequestType.documentCounterIncAndRead.ordinal()] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.documentCounterRead.ordinal()] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            // The six quantity* constants take 105 through 110 in the order written here:
            // IsAvailable, Lock, Read, Remove, RemoveLocked, Unlock.
            $SwitchMap$unnamed$RequestType[RequestType.quantityIsAvailable.ordinal()] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.quantityLock.ordinal()] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.quantityRead.ordinal()] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.quantityRemove.ordinal()] = 108;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.quantityRemoveLocked.ordinal()] = 109;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.quantityUnlock.ordinal()] = 110;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readAirportData.ordinal()] = 111;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendReceiptRefundInvoice.ordinal()] = 112;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.mmBlockDocumentToEdit.ordinal()] = 113;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendExceptionTab.ordinal()] = 114;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendAndReadTime.ordinal()] = 115;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendStanStacji.ordinal()] = 116;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCashOutForLatestShift.ordinal()] = 117;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.isAllDocsOneCommentList.ordinal()] = 118;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCommentForDoc.ordinal()] = 119;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readDataForGastroSet.ordinal()] = 120;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.isInventoryLotCleared.ordinal()] = 121;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readMMDocParam.ordinal()] = 122;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readImagesForConfig.ordinal()] = 123;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readLotProfiles.ordinal()] = 124;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendMonitoringTypeDef.ordinal()] = 125;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendMonitoringOperation.ordinal()] = 126;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendMonitoringValChange.ordinal()] = 127;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendPartClearingDoc.ordinal()] = 128;
        } catch (NoSuchFieldError e) {}
        try {
            // readConfigParams takes 129, while readConfigParamsForPos took 84 earlier. A switch
            // on these numbers treats the two as unrelated cases.
            $SwitchMap$unnamed$RequestType[RequestType.readConfigParams.ordinal()] = 129;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readReceipt.ordinal()] = 130;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.findDocuments.ordinal()] = 131;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readDocument.ordinal()] = 132;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCustomerAccount.ordinal()] = 133;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendPosDbUUID.ordinal()] = 134;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.rcpEventSend.ordinal()] = 135;
        } catch (NoSuchFieldError e) {}
        try {
            // The clPos* constants are split across two runs: 136 through 139 here, and
            // clPosVerifyConnect and clPosStartDataExchange at 153 and 154 further down. Numbers
            // follow statement order, not name prefix.
            $SwitchMap$unnamed$RequestType[RequestType.clPosLoginRequest.ordinal()] = 136;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.clPosRegister.ordinal()] = 137;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.clPosUnRegister.ordinal()] = 138;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.clPosInitExchangeSession.ordinal()] = 139;
        } catch (NoSuchFieldError e) {}
        try {
            // The initDb* constants take 140 through 148 here. initDbProductGroupTree takes 151,
            // initDbGastroSet 161 and initDbFrazy 180. Anything that depends on their numbers must
            // use these exact values rather than assume a contiguous range.
            $SwitchMap$unnamed$RequestType[RequestType.initDbVatRate.ordinal()] = 140;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbUnitName.ordinal()] = 141;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbRegula.ordinal()] = 142;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbCustomerCardFormat.ordinal()] = 143;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbProductGroup.ordinal()] = 144;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbCurrency.ordinal()] = 145;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbPaymentForm.ordinal()] = 146;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbBarcodeFormat.ordinal()] = 147;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbDiscountLevel.ordinal()] = 148;
        } catch (NoSuchFieldError e) {}
        try {
            // localParamRead and localParamWrite take 149 and 150, which sit between the two
            // initDb* runs.
            $SwitchMap$unnamed$RequestType[RequestType.localParamRead.ordinal()] = 149;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.localParamWrite.ordinal()] = 150;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbProductGroupTree.ordinal()] = 151;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readReceiptFooter.ordinal()] = 152;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.clPosVerifyConnect.ordinal()] = 153;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.clPosStartDataExchange.ordinal()] = 154;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readWojewodztwa.ordinal()] = 155;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readPowodyKorekt.ordinal()] = 156;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readKraje.ordinal()] = 157;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readCategoryGroups.ordinal()] = 158;
        } catch (NoSuchFieldError e) {}
        try {
            // sendInvoiceVAT takes 159 and is a separate entry from sendInvoice at 48.
            // sendFakturaKorygujacaVAT follows at 160.
            $SwitchMap$unnamed$RequestType[RequestType.sendInvoiceVAT.ordinal()] = 159;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendFakturaKorygujacaVAT.ordinal()] = 160;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbGastroSet.ordinal()] = 161;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.sendEKopiaRaportuFiskalnego.ordinal()] = 162;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.deleteEKopieRaportuFiskalnego.ordinal()] = 163;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readBarcode.ordinal()] = 164;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readConsent.ordinal()] = 165;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readPersonType.ordinal()] = 166;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readConsentStatus.ordinal()] = 167;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readKomplety.ordinal()] = 168;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readArticle.ordinal()] = 169;
        } catch (NoSuchFieldError e) {}
        try {
            // zapiszDokument takes 170 and is a separate constant from saveDocument at 8. The two
            // reach different cases.
            $SwitchMap$unnamed$RequestType[RequestType.zapiszDokument.ordinal()] = 170;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readMagazyny.ordinal()] = 171;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readDefinicjeKodu.ordinal()] = 172;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readBanks.ordinal()] = 173;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readFakturaDoZwrotu.ordinal()] = 174;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.odczytajDokumenty.ordinal()] = 175;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.aktualizujDokument.ordinal()] = 176;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readHeadersDocument.ordinal()] = 177;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.checkExistsDocuments.ordinal()] = 178;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.readFrazy.ordinal()] = 179;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.initDbFrazy.ordinal()] = 180;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$RequestType[RequestType.insertTekstPozForInvToRecPPrem.ordinal()] = 181;
        } catch (NoSuchFieldError e) {}
        try {
            // readCategoriesPaczka takes 182. Its slot index is still its own ordinal, which is
            // unrelated to 182 and bounded only by the enum's size.
            $SwitchMap$unnamed$RequestType[RequestType.readCategoriesPaczka.ordinal()] = 182;
        } catch (NoSuchFieldError e) {}
        try {
            // 183 is the highest number stored. The array's length comes from the enum's constant
            // count, not from this largest number, so the stored values may exceed the array
            // length without harm. A new constant needs its own statement with an unused number to
            // get a slot other than 0.
            $SwitchMap$unnamed$RequestType[RequestType.readKursEuroWgAsortymentow.ordinal()] = 183;
        } catch (NoSuchFieldError e) {}
    }
}

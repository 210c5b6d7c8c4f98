-- Back-office database on PostgreSQL (the tables and columns that pl.com.galnolix.pos72db and unnamed use).
-- The code's SQL calls the SQL Server function getdate(); here it is defined.
CREATE OR REPLACE FUNCTION getdate() RETURNS timestamp LANGUAGE sql AS 'SELECT localtimestamp';

-- SQL Server's identity for the tables whose id the code also inserts explicitly (Shop, Pos, PosGroup,
-- CustomerCard): after an insert the identity query (lastval()) gives the inserted id, and the table's
-- serial sequence is moved above it, so that ids generated later do not collide with it.
-- The argument is the id column, in lower case.
CREATE OR REPLACE FUNCTION identity_insert() RETURNS trigger LANGUAGE plpgsql AS $$
DECLARE
    seq text := pg_get_serial_sequence(TG_TABLE_NAME, TG_ARGV[0]);
    id bigint := to_jsonb(NEW) ->> TG_ARGV[0];
    top bigint;
BEGIN
    EXECUTE 'SELECT CASE WHEN is_called THEN last_value ELSE last_value - 1 END FROM ' || seq INTO top;
    PERFORM nextval(seq);  -- makes it the session's last used sequence, which lastval() reads
    PERFORM setval(seq, id);
    IF id < top THEN
        PERFORM setval(seq, top + 1, false);
    END IF;
    RETURN NEW;
END $$;

CREATE TABLE Pos (PosId serial PRIMARY KEY, PosGroupId int, Number int, Name varchar(100), IsActive int, Type int,
    ExternalId varchar(100), Creation timestamp, LastUpdate timestamp);
CREATE TRIGGER Pos_identity BEFORE INSERT ON Pos FOR EACH ROW EXECUTE FUNCTION identity_insert('posid');

CREATE TABLE PosGroup (PosGroupId serial PRIMARY KEY, Name varchar(100), IsActive int, Creation timestamp, LastUpdate timestamp);
CREATE TRIGGER PosGroup_identity BEFORE INSERT ON PosGroup FOR EACH ROW EXECUTE FUNCTION identity_insert('posgroupid');

CREATE TABLE PosConfigParam (PosGroupId int, ParamGroup varchar(100), ParamName varchar(100), Ordinal int,
    ParamValue varchar(4000), LastUpdate timestamp);

CREATE TABLE Customer (CustomerId serial PRIMARY KEY, BirthDate timestamp, Creation timestamp, LastUpdate timestamp,
    Rebate decimal(19,4), ReceiverRebate decimal(19,4), SupplierRebate decimal(19,4), ReceiverMaxTradeCredit decimal(19,4),
    Name varchar(100), ShortName varchar(100), ExternalId varchar(100), Town varchar(100), PostalCode varchar(100),
    Street varchar(100), House varchar(100), Code varchar(100), BankName varchar(100), BankAccount varchar(100),
    Nip varchar(100), Phone varchar(100), Email varchar(100), Desc1 varchar(100), AcceptanceProposalDescJD varchar(100),
    ProposalDescJD varchar(100), RefereeSurnameJD varchar(100),
    IsActive int, ProdArtCount int, Shop int, LoyaltyPoints int, LevelNumber int, Customer int, Producer int, Supplier int,
    IsRetailCustomer int, ReceiverPaymentFormId int, SupplierPaymentFormId int, ReceiverPaymentTime int,
    SupplierPaymentTime int, ReceiverMaxPaymentTimeLimit int, ReceiverDefaultTradeLevel int, SupplierDeliveryTime int,
    SupplierFullBlockade int, SupplierBuyPriceOnInvoice int, SupplierBuyValueOnInvoice int,
    SupplierComputeVatInAnyVatRate int, MoverIdJD int, ProposalStatusJD int);

CREATE TABLE CustomerCard (CustomerCardId serial PRIMARY KEY, CustomerId int, CardCode varchar(50), ValidFrom timestamp,
    ValidUntil timestamp, IsActive int, IsSuspended int);
CREATE TRIGGER CustomerCard_identity BEFORE INSERT ON CustomerCard FOR EACH ROW EXECUTE FUNCTION identity_insert('customercardid');

CREATE TABLE DiscountLevel (LevelNumber int, DiscountRate decimal(19,4));
CREATE TABLE CustomerCategoryValues (CustomerId int, CategoryValueId int);
CREATE TABLE CustomerCategoryValue (CategoryValueId int, CategoryId int);
CREATE TABLE CustomerShopJD (CustomerId int, ShopId int, IsActive int, LastUpdate timestamp);
CREATE TABLE Product (ProductId int, ProducerId int, LastUpdate timestamp);
CREATE TABLE SupplierProduct (CustomerId int, ProductId int, IsActive int, LastUpdate timestamp);

CREATE TABLE Shop (ShopId serial PRIMARY KEY, Name varchar(100), ShortName varchar(50), NIP varchar(20), SerialNo varchar(50),
    CzasImportuKK timestamp, CzasEksportuKK timestamp, CzasPotwEksportuKK timestamp, Creation timestamp, LastUpdate timestamp,
    ShopType int, IsActive int, Number int, CustomerId int, GroupId int, identyfikatortowaru int,
    IdentyfikatorKontrahenta int, IsCentralStore int);
CREATE TRIGGER Shop_identity BEFORE INSERT ON Shop FOR EACH ROW EXECUTE FUNCTION identity_insert('shopid');

CREATE TABLE ShopCategoryValues (ShopId int, CategoryValueId int);
CREATE TABLE ShopCategoryValue (CategoryValueId int, CategoryId int);
CREATE TABLE ShopConfig (ShopId int, ParamGroup varchar(100), ParamName varchar(100), ParamValue varchar(100), LastUpdate timestamp);
CREATE TABLE Operator (OperatorId int, LastUpdate timestamp);
CREATE TABLE OperatorShops (OperatorId int, ShopId int, IsActive int);

CREATE TABLE FiscalReport (FiscalReportId serial PRIMARY KEY, PosId int, ReportDate timestamp, FiscalReportNumber int,
    IsActive int, Type int, ReceiptCount int, ExternalId varchar(100), CanceledReceiptValue decimal(19,4),
    Creation timestamp, LastUpdate timestamp, OperatorId int, CanceledReceiptCount int, UniqueFiscalNumber varchar(100),
    DbChangesCount int, PrintoutCount int, MemoryResetCount int, LastReceiptNo int, LastPrintoutNo int);
CREATE TABLE FiscalReportVat (PosId int, FiscalReportId int, VatRateValue decimal(19,4), Brutto decimal(19,4), Vat decimal(19,4));

CREATE TABLE Kasy (KasaId serial PRIMARY KEY, NrUrzadzenia varchar(50), DbId int, Zarejestrowana timestamp,
    IdUrzadzenia varchar(100), NumerUnikatowyEcr varchar(50), DbKasaId int, Status int, OstArchiwum timestamp,
    OstKomunikacja timestamp, TypAplikacji varchar(50), NrWersji varchar(50), NipDealera varchar(20));
CREATE TABLE BazyDanych (DbId int PRIMARY KEY, TaskAgent int, NrSeryjny varchar(50), HasloScs varchar(200), RdbmsId int,
    ZmianaSerial timestamp, Aktywny int, Aktywowany timestamp, ScsId int, AppsId int, Nazwa varchar(100), KlientId int,
    PclsId int);

-- Documents (daily reports are TypDok = 40), their text lines, sales, loyalty points and configuration.
CREATE TABLE Dok (DokId int, TypDok int, Data timestamp, Param3 int, KolejnyWDniu int, NrDok varchar(40), Blokada varchar(40));
CREATE TABLE TekstDok (DokId int, Znaczenie int, Tekst varchar(80));
CREATE TABLE Paragon (Data timestamp, Forma varchar(20), Kwota numeric(12,2));
CREATE TABLE DokPunkty (DokId int, Typ int, Kiedy timestamp, Kwota numeric(12,4));
CREATE TABLE ParPunkty (ParId int, Typ int, Kiedy timestamp, Kwota numeric(12,4));
CREATE TABLE Kontrahent (KontrId int, Rezerwa1 varchar(100) NOT NULL DEFAULT '', Zmiana timestamp);
CREATE TABLE Konfig (ParGrupa varchar(40), ParNazwa varchar(40), ParWartosc varchar(255));
CREATE TABLE Asort (AsId int, Nazwa varchar(40));

-- Stock per product and store, and the products whose change time the stock buffer stamps.
CREATE TABLE Istw (TowId int, MagId int, StanMag decimal(8,3));
CREATE TABLE Towar (TowId int, Zmiana timestamp);

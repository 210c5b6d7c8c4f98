-- Receipt database of the scale program on PostgreSQL (the tables and columns ReceiptDao uses).
-- ReceiptDao's INSERT calls the SQL Server function getdate(); here it is defined.
CREATE OR REPLACE FUNCTION getdate() RETURNS timestamp LANGUAGE sql AS 'SELECT localtimestamp';

CREATE TABLE Receipt (
    ReceiptId serial PRIMARY KEY,
    Number integer NOT NULL,
    ScaleNumber integer NOT NULL,
    TotalToPay numeric(12,2) NOT NULL,
    ScaleTime timestamp NOT NULL,
    IsReaded integer NOT NULL,
    ToDelete integer NOT NULL,
    IsActive integer NOT NULL,
    Creation timestamp NOT NULL,
    LastUpdate timestamp NOT NULL
);

CREATE TABLE ReceiptItem (
    ReceiptId integer NOT NULL REFERENCES Receipt,
    VatNumber integer NOT NULL,
    BasePrice numeric(12,2) NOT NULL,
    Price numeric(12,2) NOT NULL,
    Quantity numeric(12,3) NOT NULL,
    ToPay numeric(12,2) NOT NULL,
    Barcode varchar(20),
    Plu integer NOT NULL
);

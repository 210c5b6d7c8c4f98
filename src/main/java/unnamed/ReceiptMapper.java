/*
 * Folds the joined receipt-and-item rows of one receipt into an 11-slot record. The header fields
 * come from the first row, and every row, the first included, becomes one entry in the Items
 * table. isSameGroup decides which rows belong together by comparing their ReceiptId keys. The
 * positions declared in buildColumns must match the result slots filled in mapGroup.
 */
package unnamed;

import java.sql.Date;
import java.util.ArrayList;

class ReceiptMapper implements GroupHandler {

    @Override
    public ColumnDefs buildColumns(ColumnDefs metaData) {
        ColumnDefs result = TagBuilder.create();
        ColumnDef ref;
        ref = new ColumnDef(0, DataType.IDENTIFIER);
        result.put("ReceiptId", ref);
        ref = new ColumnDef(1, DataType.BOOLEAN);
        result.put("IsActive", ref);
        ref = new ColumnDef(2, DataType.BOOLEAN);
        result.put("IsReaded", ref);
        ref = new ColumnDef(3, DataType.BOOLEAN);
        result.put("toDelete", ref);
        ref = new ColumnDef(4, DataType.BIGDECIMAL);
        result.put("Total", ref);
        ref = new ColumnDef(5, DataType.INTEGER);
        result.put("ScaleNumber", ref);
        ref = new ColumnDef(6, DataType.INTEGER);
        result.put("Number", ref);
        ref = new ColumnDef(7, DataType.DATE);
        result.put("ScaleTime", ref);
        ref = new ColumnDef(8, DataType.DATE);
        result.put("DocTime", ref);
        ref = new ColumnDef(9, DataType.DATE);
        result.put("Update", ref);
        ref = new ColumnDef(10, DataType.TABLE);
        // Slot 10 holds the nested item list built in mapGroup.
        result.put("Items", ref);

        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Object[] mapGroup(ColumnDefs metaData, ArrayList rows) {
        Object[] result = new Object[11];
        // Header columns are read only from the first row, since all joined rows repeat the same
        // receipt values.
        result[0]
            = DbWrapperImpl.codec().toDbValue(MoneyFormat.parse(((Object[]) rows.get(0))[metaData.column("ReceiptId").index()].toString()).toLong());
        // These flag columns must arrive as Integer for the casts to work. Only the value 1
        // becomes true.
        result[1] = ((Integer) ((Object[]) rows.get(0))[metaData.column("isActive").index()]) == 1;
        result[2] = ((Integer) ((Object[]) rows.get(0))[metaData.column("isReaded").index()]) == 1;
        result[3] = ((Integer) ((Object[]) rows.get(0))[metaData.column("toDelete").index()]) == 1;
        result[4] = MoneyFormat.parse(((Object[]) rows.get(0))[metaData.column("totaltopay").index()].toString()).toDecimal();
        // Scale number and receipt number are passed through without conversion.
        result[5] = ((Object[]) rows.get(0))[metaData.column("scalenumber").index()];
        result[6] = ((Object[]) rows.get(0))[metaData.column("number").index()];
        result[7] = (Date) ((Object[]) rows.get(0))[metaData.column("ScaleTime").index()];
        // The creation column fills the DocTime slot and lastUpdate fills the Update slot.
        result[8] = (Date) ((Object[]) rows.get(0))[metaData.column("Creation").index()];
        result[9] = (Date) ((Object[]) rows.get(0))[metaData.column("lastUpdate").index()];

        DbResultSet items = new DbResultSet(DataType.STRUCT);

        for (int i = 0; i < rows.size(); i++) {
            DbRowTemplate map = new DbRowTemplate();
            map.put("VatNumber", MoneyFormat.parse(((Object[]) rows.get(i))[metaData.column("vatnumber").index()].toString()).toInt());
            map.put("plu", MoneyFormat.parse(((Object[]) rows.get(i))[metaData.column("plu").index()].toString()).toInt());
            // A null barcode becomes an empty string. The numeric item columns are parsed from
            // their text form with MoneyFormat.
            map.put("code", ((Object[]) rows.get(i))[metaData.column("Barcode").index()] != null ? ((Object[]) rows.get(i))[metaData.column("Barcode").index()].toString() : "");
            map.put("quantity", MoneyFormat.parse(((Object[]) rows.get(i))[metaData.column("quantity").index()].toString()).toDecimal());
            map.put("topay", MoneyFormat.parse(((Object[]) rows.get(i))[metaData.column("topay").index()].toString()).toDecimal());
            map.put("price", MoneyFormat.parse(((Object[]) rows.get(i))[metaData.column("price").index()].toString()).toDecimal());
            map.put("simplyprice", MoneyFormat.parse(((Object[]) rows.get(i))[metaData.column("simplyprice").index()].toString()).toDecimal());
            items.add(map);
        }

        result[10] = items;
        return result;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean isSameGroup(ColumnDefs metaData, Object[] row1, Object[] row2) {

        // Only the ReceiptId column decides whether two rows belong to one receipt.
        ColumnRef ref = metaData.column("ReceiptId");

        if (TagBuilder.key(row1[ref.index()]) == TagBuilder.key(row2[ref.index()])) {
            return true;
        } else {
            return false;
        }
    }
}

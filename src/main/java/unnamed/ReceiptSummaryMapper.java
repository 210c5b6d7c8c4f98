/*
 * Maps each row of the date-range receipt query into a five-slot summary (id, read flag, total,
 * number, scale time) that readReceiptsBetween collects into a list.
 */
package unnamed;

import java.sql.Date;

class ReceiptSummaryMapper implements ResultHandler {

    @Override
    public ColumnDefs buildColumns(ColumnDefs metaData) {
        ColumnDefs result = TagBuilder.create();
        ColumnDef ref;
        ref = new ColumnDef(0, DataType.IDENTIFIER);
        result.put("ReceiptId", ref);
        ref = new ColumnDef(1, DataType.BOOLEAN);
        result.put("IsReaded", ref);
        ref = new ColumnDef(2, DataType.BIGDECIMAL);
        result.put("Total", ref);
        ref = new ColumnDef(3, DataType.INTEGER);
        result.put("Number", ref);
        ref = new ColumnDef(4, DataType.DATE);
        result.put("ScaleTime", ref);

        return result;
    }

    @Override
    public Object[] mapRow(ColumnDefs metaData, Object[] row) {
        Object[] result = new Object[5];
        // The id is parsed to a long and wrapped with the shared codec, so the value can be passed
        // back to readReceiptById.
        result[0] = DbWrapperImpl.codec().toDbValue(MoneyFormat.parse(row[metaData.column("ReceiptId").index()].toString()).toLong());
        // The column must arrive as Integer for the cast. Only the value 1 marks the receipt as
        // read.
        result[1] = ((Integer) row[metaData.column("isReaded").index()]) == 1;
        // The total is parsed from its text form into a decimal.
        result[2] = MoneyFormat.parse(row[metaData.column("totaltopay").index()].toString()).toDecimal();
        result[3] = row[metaData.column("number").index()];
        result[4] = (Date) row[metaData.column("ScaleTime").index()];

        return result;
    }
}

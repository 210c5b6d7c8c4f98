/*
 * Maps each row from the receipt-by-number query into a two-field record, an integer id and a read
 * flag, which findUnreadReceiptId walks in order.
 */
package unnamed;

class ReadStatusMapper implements ResultHandler {

    @Override
    public ColumnDefs buildColumns(ColumnDefs metaData) {
        ColumnDefs result = TagBuilder.create();
        ColumnDef ref;
        // Indexes 0 and 1 here must match the slots filled in mapRow.
        ref = new ColumnDef(0, DataType.INTEGER);
        result.put("id", ref);
        ref = new ColumnDef(1, DataType.BOOLEAN);
        result.put("read", ref);

        return result;
    }

    @Override
    public Object[] mapRow(ColumnDefs metaData, Object[] row) {
        Object[] result = new Object[2];
        result[0] = MoneyFormat.parse(row[metaData.column("ReceiptId").index()].toString()).toLong();
        // The column is parsed as a number and only the value 1 counts as read. Any other number
        // maps to unread.
        result[1] = MoneyFormat.parse(row[metaData.column("Isreaded").index()].toString()).toLong() == 1;

        return result;
    }
}

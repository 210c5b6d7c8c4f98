/*
 * Runs the receipt SQL over a DbConnection supplied by the caller. Each public method wraps
 * data-access and parse failures in DbException, and when close is true it closes the connection
 * in finally, on success and failure alike. insertReceipt writes the header and its items in one
 * transaction, linking the items by the generated receipt id. readReceiptByCode picks a receipt id
 * with findUnreadReceiptId, loads the full receipt through the join query and ReceiptMapper, and
 * can then mark it read.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;

public class ReceiptDao {

    private static String receiptSelectQuery() {
        // The join returns one row per item, all for the same receipt id, and ReceiptMapper folds
        // them back into one receipt. A receipt without items has no joined rows.
        return " Select Receipt.receiptid as receiptid , Receipt.isactive as isactive , Receipt.isreaded as isreaded ,  Receipt.toDelete as todelete, "
            +
            "Receipt.Scalenumber as scalenumber ,"
            +
            "Receipt.number as number ,  Receipt.scaletime as  scaletime, "
            +
            "Receipt.totaltopay as totaltopay ,Receipt.creation as creation ,  Receipt.lastUpdate as lastUpdate ,"
            +
            "ReceiptItem.vatnumber as vatnumber , ReceiptItem.baseprice as simplyprice ,  ReceiptItem.price as price , ReceiptItem.quantity as quantity, ReceiptItem.topay as topay,  "
            +
            "ReceiptItem.barcode as barcode, ReceiptItem.plu as plu  from receipt join receiptitem ON (receipt.receiptid = receiptItem.receiptid) where Receipt.receiptid = ?";
    }

    private static String receiptsByNumberQuery() {
        // The placeholders are isActive, scale number and cutoff time. Newest id comes first,
        // which findUnreadReceiptId depends on.
        return " Select * from receipt where isActive = ? and number = ?  and scaletime > ? order by receiptid desc";
    }

    private static String insertReceiptQuery() {
        // New receipts always start unread, not deleted and active. Creation and LastUpdate come
        // from the database's getDate().
        return "INSERT INTO Receipt(Number,ScaleNumber,TotalToPay,ScaleTime,IsReaded,ToDelete,IsActive,Creation,LastUpdate) VALUES (?,?,?,?,0,0,1,getDate(),getDate())";
    }

    private static String insertReceiptItemQuery() {
        return "INSERT INTO ReceiptItem(ReceiptId,VatNumber,BasePrice,Price,Quantity,ToPay,Barcode,Plu) VALUES (?,?,?,?,?,?,?,?)";
    }

    private static String receiptsInRangeQuery() {
        // The selected column names must match the lookups in ReceiptSummaryMapper.mapRow.
        return "select receiptid ,number , isReaded ,totaltopay ,scaletime  from receipt where scaletime>=? and scaletime<=? order by receiptId desc";
    }

    private static String markReadQuery() {
        return "UPDATE Receipt SET IsReaded=1 where receiptid = ?";
    }

    static DbValue insertReceipt(DataMap receipt, DbConnection connection, String lastIdQuery,
        boolean close) throws DbException {
        DbValue id;

        try {
            // Begins before the first insert, so the header and items commit or roll back
            // together.
            connection.begin();

            try {
                ArrayList receiptParams = new ArrayList<>();
                // Positions 1 to 4 follow the placeholder order Number, ScaleNumber, TotalToPay,
                // ScaleTime, and the map keys are read with this exact spelling.
                receiptParams.add(PositionalParams.param(1, receipt.getInt("number")));
                receiptParams.add(PositionalParams.param(2, receipt.getInt("Scalenumber")));

                receiptParams.add(PositionalParams.param(3, receipt.getDecimal("Total")));
                receiptParams.add(PositionalParams.param(4, receipt.getDate("ScaleTime")));
                // execute receives the dialect's last-id query, and its int result becomes the
                // ReceiptId of every item below.
                int receiptId = PositionalParams.execute(connection, insertReceiptQuery(), receiptParams, lastIdQuery, false);
                DataList list = receipt.getList("Items");

                // An empty Items list still commits a header-only receipt.
                for (int e = 0; e < list.size(); e++) {
                    DataMap map = (DataMap) list.get(e);
                    ArrayList itemParams = new ArrayList<>();
                    itemParams.add(PositionalParams.param(1, receiptId));
                    itemParams.add(PositionalParams.param(2, map.getInt("vatNumber")));
                    // SimplyPrice is written to BasePrice and Code to Barcode, matching the
                    // aliases that ReceiptMapper reads back.
                    itemParams.add(PositionalParams.param(3, map.getDecimal("SimplyPrice")));
                    itemParams.add(PositionalParams.param(4, map.getDecimal("Price")));
                    itemParams.add(PositionalParams.param(5, map.getDecimal("Quantity")));
                    itemParams.add(PositionalParams.param(6, map.getDecimal("ToPay")));
                    itemParams.add(PositionalParams.param(7, map.getString("Code")));
                    itemParams.add(PositionalParams.param(8, map.getInt("PLU")));
                    PositionalParams.execute(connection, insertReceiptItemQuery(), itemParams, "", false);
                }

                // Commits only after every item is inserted, so one failing item also discards the
                // header.
                connection.commit();
                id = DbWrapperImpl.codec().toDbValue(receiptId);
            } catch (DataAccessException exc) {
                // Rollback happens only for these two exception types. The outer catches wrap
                // transaction and SQL errors without rolling back here.
                connection.rollback();
                throw new DbException(exc.getMessage(), exc);
            } catch (ParseException2 exc) {
                connection.rollback();
                throw new DbException(exc.getMessage(), exc);
            }
        } catch (TransactionEndException exc) {
            throw new DbException(exc.getMessage(), exc);
        } catch (TransactionBeginException exc) {
            throw new DbException(exc.getMessage(), exc);
        } catch (SQLException exc) {
            throw new DbException(exc.getMessage(), exc);
        } finally {
            // Runs after commit or rollback, so a closed connection never holds an open
            // transaction from this method.
            if (close) {
                connection.close();
            }
        }

        return id;
    }

    /**
     * Returns the id of the receipt to read for this scale number among active receipts newer than
     * now minus activeTime minutes, or -1 when none exists. Ordering is newest first.
     */
    private static int findUnreadReceiptId(int code, int activeTime, DbConnection connection) throws ParseException2 {
        // The cutoff is now minus activeTime minutes. For example, the default 36000 gives 25 days
        // earlier.
        CalendarDate date = DateFormats.now();
        date.subtractMinutes(activeTime);
        ArrayList params = new ArrayList<>();
        // Parameter 1 is the literal isActive=1, so inactive receipts are never chosen.
        params.add(PositionalParams.param(1, 1));
        params.add(PositionalParams.param(2, code));
        params.add(PositionalParams.param(3, date));
        int result = -1;
        Result rs = PositionalParams.queryResult(connection, receiptsByNumberQuery(), params, new ReadStatusMapper(), false);
        DataMap row = null;
        boolean newestRead = false;

        // Example with ids 9 read, 7 unread, 5 unread gives 7. If 9 is unread the result is 9, and
        // if all are read the result is 9.
        if (rs.hasNext()) {
            row = rs.next();
            result = row.getInt("id");
            newestRead = row.getBoolean("read");
        }

        // the newest receipt wins unless it was already read and an unread one follows
        while (rs.hasNext()) {
            row = rs.next();
            if (row.getBoolean("read") == false && newestRead) {
                result = row.getInt("id");
                break;
            }
        }

        rs.close();
        return result;
    }

    static DataMap readReceiptByCode(String code, boolean setRead, int activeTime, DbConnection connection, boolean close) throws DbException {
        try {
            // A non-numeric code throws NumberFormatException out of this method unwrapped. The
            // finally block still closes the connection.
            int receiptId = findUnreadReceiptId(Integer.parseInt(code), activeTime, connection);
            DataMap result;

            // The -1 sentinel, and also an id of 0, yield a null result.
            if (receiptId > 0) {
                ArrayList params = new ArrayList<>();
                params.add(PositionalParams.param(1, receiptId));
                // The receipt is loaded before the update, so the returned IsReaded flag shows the
                // state before marking.
                result = PositionalParams.queryRow(connection, receiptSelectQuery(), params, new ReceiptMapper(), "readReceiptByCode", false);
                if (setRead) {
                    // If marking fails, the loaded receipt is dropped and the caller gets a
                    // DbException.
                    markReceiptRead(receiptId, connection);
                }
            } else {
                result = null;
            }

            return result;
        } catch (DataAccessException exc) {
            throw new DbException(exc.getMessage(), exc);
        } catch (ParseException2 exc) {
            throw new DbException(exc.getMessage(), exc);
        } finally {
            if (close) {
                connection.close();
            }
        }
    }

    /**
     * Throws DataAccessException unwrapped, so callers must wrap it themselves.
     */
    static void markReceiptRead(int receiptId, DbConnection connection) throws DataAccessException {
        ArrayList params = new ArrayList<>();
        params.add(PositionalParams.param(1, receiptId));
        PositionalParams.execute(connection, markReadQuery(), params, "", false);
    }

    static DataMap readReceiptById(DbValue receiptId, DbConnection connection, boolean close) throws DbException {
        DataMap result;

        try {
            ArrayList params = new ArrayList<>();
            // Converts the DbValue back to a long with the same codec that insertReceipt and the
            // mappers use to build it.
            params.add(PositionalParams.param(1, DbWrapperImpl.codec().toLong(receiptId)));
            result = PositionalParams.queryRow(connection, receiptSelectQuery(), params, new ReceiptMapper(),
                "readReceiptById", false);
        } catch (DataAccessException exc) {
            throw new DbException(exc.getMessage(), exc);
        } catch (ParseException2 exc) {
            throw new DbException(exc.getMessage(), exc);
        } finally {
            if (close) {
                connection.close();
            }
        }

        return result;
    }

    /**
     * Both bounds are inside the range; rows come back newest id first.
     */
    static DataList readReceiptsBetween(CalendarDate from, CalendarDate to, DbConnection connection, boolean close) throws DbException {
        DbResultSet result = new DbResultSet(DataType.STRUCT);
        ArrayList params = new ArrayList<>();
        params.add(PositionalParams.param(1, from));
        params.add(PositionalParams.param(2, to));

        try {
            Result rs = PositionalParams.queryResult(connection, receiptsInRangeQuery(), params, new ReceiptSummaryMapper(),
                false);

            // Every mapped row is added in query order. No rows give an empty list, not null.
            while (rs.hasNext()) {
                DataMap map = rs.next();
                result.add(map);
            }
        } catch (DataAccessException e1) {
            throw new DbException(e1.getMessage(), e1);
        } catch (ParseException2 exc) {
            throw new DbException(exc.getMessage(), exc);
        } finally {
            if (close) {
                connection.close();
            }
        }

        return result;
    }

    static int testConnection(DbConnection connection, boolean close) throws DbException {
        int result;

        try {
            // The null handler is cast so Java picks the GroupHandler overload.
            DataMap map = PositionalParams.queryRow(connection, "Select MAX(number) as number from receipt",
                PositionalParams.emptyParams(), (GroupHandler) null, "readTest", false);

            // Returns 1 when the row carries a number value and -1 when the row is missing or
            // lacks one. A failing query throws instead, so -1 does not mean unreachable.
            if (map == null || !map.hasValue("number")) {
                result = -1;
            }
            else {
                result = 1;
            }
        } catch (DataAccessException exc) {
            throw new DbException(exc.getMessage(), exc);
        } finally {
            if (close) {
                connection.close();
            }
        }

        return result;
    }
}

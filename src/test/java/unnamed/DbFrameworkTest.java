/*
 * Tests the query helpers against a table T of four rows, where three rows have Num 1 and one has
 * Num 2. It covers named parameters that match without regard to case, positional parameters,
 * transactions and returning the inserted id, a result handler that keeps timestamps as dates, and
 * the no-row rules. A group handler is checked to collect runs of consecutive rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DbFrameworkTest {

    static final String DB = "t_db_rules";

    @BeforeAll
    static void schema() throws Exception {
        TestDb.recreate(DB, "CREATE TABLE T (Id SERIAL PRIMARY KEY, Name VARCHAR(20), Num INT, Stamp TIMESTAMP)",
            "INSERT INTO T (Name, Num, Stamp) VALUES ('a', 1, '2024-05-06 07:08:09.123'), ('b', 1, NULL), ('c', 2, NULL), ('d', 1, NULL)");
    }

    /**
     * Returned as text so it compares with the string counts below.
     */
    private static Object count() throws Exception {
        return TestDb.scalar(DB, "select count(*) from T").toString();
    }

    @Test
    void parametersBindByNameOrByTheirPosition() throws Exception {
        DbConnection c = TestDb.connect(DB);
        // NUMBER and num bind :Number and :Num without regard to case; the unused parameter is
        // ignored.
        ArrayList p = DbQueryHelper.newParams();
        p.add(DbQueryHelper.param("NUMBER", 2));
        p.add(DbQueryHelper.param("num", 1));
        p.add(DbQueryHelper.param("unused", "x"));
        DataMap row = DbQueryHelper.queryOne(c,
            "select count(*) as n, max(Name) || ':num' as last, :Num::text as t from T where Num = :Num or Num = :Number", p, null, false);
        assertEquals(4, row.getInt("N"));
        assertEquals("d:num", row.getString("LAST"));
        assertEquals("1", row.getString("t"));
        // A name in the SQL with no matching parameter fails the statement.
        assertThrows(DataAccessException.class, () -> DbQueryHelper.execute(c, "update T set Num = :Missing", p, "", false));

        ArrayList q = PositionalParams.newParams();
        // The first argument is the placeholder position, so "c" binds the second ?.
        q.add(PositionalParams.param(2, "c"));
        q.add(PositionalParams.param(1, 2));
        assertEquals("c", PositionalParams.queryRow(c, "select Name from T where Num = ? and Name = ?", q, (ResultHandler) null, "brak", true).getString("name"));
    }

    @Test
    void rollbackUndoesCommitKeepsAndTheLastIdIsReturned() throws Exception {
        DbConnection c = TestDb.connect(DB);
        // The statement starts with a SET IDENTITY_INSERT clause, and the inserts are still
        // expected to run.
        String insert = "SET IDENTITY_INSERT T ON; insert into T (Name) values (:Name)";
        c.begin();
        DbQueryHelper.execute(c, insert, DbQueryHelper.singleParam("Name", 0), "", false);
        c.rollback();
        // The rolled-back insert leaves four rows.
        assertEquals("4", count());
        c.begin();
        // A second begin inside an open transaction throws, as does commit with no transaction
        // open.
        assertThrows(TransactionEndException.class, c::begin);
        int id = DbQueryHelper.execute(c, insert, DbQueryHelper.singleParam("Name", 0), c.getIdentityQuery(), false);
        c.commit();
        assertThrows(TransactionEndException.class, c::commit);
        assertEquals("5", count());
        // The id returned through the identity query equals the new maximum Id.
        assertEquals(id, TestDb.scalar(DB, "select max(Id) from T"));
        c.close();
    }

    @Test
    void aDateColumnKeepsItsTimeInRowsAndMaps() throws Exception {
        // Declares Stamp as a DATE column and casts the raw value to java.sql.Date, which must
        // still keep the time down to the 123 ms.
        ResultHandler raw = new ResultHandler() {
            @Override public ColumnDefs buildColumns(ColumnDefs meta) {
                ColumnDefs out = TagBuilder.create();
                out.put("Stamp", PositionalParams.typedParam(0, DataType.DATE));
                return out;
            }

            @Override public Object[] mapRow(ColumnDefs meta, Object[] row) {
                return new Object[] { (java.sql.Date) row[meta.column("STAMP").index()] };
            }
        };
        String sql = "select * from T where Name = :Name";
        ArrayList p = DbQueryHelper.newParams();
        p.add(DbQueryHelper.param("Name", "a"));
        long millis = Timestamp.valueOf("2024-05-06 07:08:09.123").getTime();
        DbConnection c = TestDb.connect(DB);
        assertEquals(millis, DbQueryHelper.queryOne(c, sql, p, raw, "brak", false).getDate("stamp").getTime());
        assertEquals(millis, DbQueryHelper.selectRow(c, sql, p, null, true).getDate("stamp").getTime());
    }

    @Test
    void noRowIsAnErrorOnlyForTheSixArgumentQueries() throws Exception {
        DbConnection c = TestDb.connect(DB);
        String sql = "select * from T where Num = ?";
        DataAccessException e = assertThrows(DataAccessException.class,
            () -> PositionalParams.queryRow(c, sql, PositionalParams.stringParams(null), (ResultHandler) null, "Brak wiersza", false));
        assertEquals("Brak wiersza", e.getMessage());
        // The five-argument selectRow returns null instead of throwing.
        assertNull(DbQueryHelper.selectRow(c, "select * from T where Num = :n", DbQueryHelper.singleParam("n", 9), null, true));
    }

    @Test
    void aGroupIsTheRunOfConsecutiveRowsOfTheSameKey() throws Exception {
        // Rows go into one group while Num matches the row before it; mapGroup joins their names.
        GroupHandler names = new GroupHandler() {
            @Override public ColumnDefs buildColumns(ColumnDefs meta) {
                ColumnDefs out = TagBuilder.create();
                out.put("Names", new ColumnDef(0, DataType.STRUCT));
                return out;
            }

            @Override public Object[] mapGroup(ColumnDefs meta, ArrayList rows) {
                String all = "";
                for (Object row : rows) {
                    all += ((Object[]) row)[meta.column("name").index()];
                }
                return new Object[] { all };
            }

            @Override public boolean isSameGroup(ColumnDefs meta, Object[] row1, Object[] row2) {
                return row1[meta.column("num").index()].equals(row2[meta.column("num").index()]);
            }
        };
        DbConnection c = TestDb.connect(DB);
        // Ordered by Id, the Num values are 1, 1, 2, 1, so the runs are ab, c and d; d is not
        // joined to ab, and only the first group, ab, is returned.
        assertEquals("ab", PositionalParams.queryRow(c, "select Name, Num from T where Id < 5 order by Id", PositionalParams.newParams(), names, "brak", true).getString("names"));
    }
}

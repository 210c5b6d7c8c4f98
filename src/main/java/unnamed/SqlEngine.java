/*
 * Runs SQL for callers that pass Param entries, either 1-based positions or :name tokens. prepare
 * rewrites and binds the statement. execute runs updates and can then read a generated id. query
 * copies the whole result set into arrays first, so the ResultSet is closed before any handler
 * runs. map either keeps those raw rows or turns them into output rows, through a ResultHandler
 * (one per row) or a GroupHandler (one per run of consecutive rows). Rows then converts output
 * rows to the declared column types in next. The caller's flags decide whether the connection is
 * closed here or handed to Rows.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The execution engine of PositionalParams and DbQueryHelper: binds the parameters, runs the
 * statement, reads every row and passes it through the handler.
 */
final class SqlEngine {

    /** A parameter entry: a 1-based position (PositionalParams) or a :name (DbQueryHelper). */
    static final class Param {
        /**
         * 1-based JDBC index, used only for positional binding.
         */
        final int position;
        /**
         * Compared ignoring case with :name tokens; used only for named binding.
         */
        final String name;
        final Object value;

        Param(int position, String name, Object value) {
            this.position = position;
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Matches a leading "SET IDENTITY_INSERT <table> ON;" statement. prepare removes it for every
     * dialect except MS_SQL_SERVER and SYBASE.
     */
    private static final Pattern IDENTITY_INSERT = Pattern.compile("^\\s*SET\\s+IDENTITY_INSERT\\s+\\S+\\s+ON\\s*;", Pattern.CASE_INSENSITIVE);
    /** Quoted text and '::' casts are skipped; group 1 is the name of a ':name' token. */
    private static final Pattern TOKEN = Pattern.compile("'[^']*'|\"[^\"]*\"|::|:(\\w+)");
    /**
     * Indexed by SqlType ordinal in bind, so the order of the SqlType constants must line up with
     * these four entries.
     */
    private static final int[] NULL_TYPES = { Types.VARCHAR, Types.INTEGER, Types.NUMERIC, Types.TIMESTAMP };

    private SqlEngine() { }

    /**
     * Wraps the checked ParseException2 of the converter in an unchecked DataAccessException with
     * the same message.
     */
    static int convertId(DbValue id, IdConverter converter) {
        try {
            return converter.convert(id);
        } catch (ParseException2 e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /**
     * Runs the statement; with a non-empty lastIdQuery returns the id it gives on the same
     * connection (-1 without one), else the update count.
     */
    static int execute(DbConnection connection, String sql, List params, boolean named, String lastIdQuery, boolean close) {
        // executeUpdate runs first. The id query then uses a separate Statement on the same JDBC
        // connection, so session-scoped functions such as those of getIdentityQuery see the insert
        // just made.
        try (PreparedStatement statement = prepare(connection, sql, params, named)) {
            int count = statement.executeUpdate();
            if (lastIdQuery == null || lastIdQuery.isEmpty()) {
                return count;
            }
            try (Statement idStatement = connection.getJdbcConnection().createStatement();
                 ResultSet rs = idStatement.executeQuery(lastIdQuery)) {
                Object id = rs.next() ? rs.getObject(1) : null;
                // No row, or a value that is not a Number, gives -1; a numeric id is narrowed with
                // intValue.
                return id instanceof Number ? ((Number) id).intValue() : -1;
            }
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        } finally {
            // The try-with-resources has closed both statements before this finally runs, so the
            // connection is closed after them.
            if (close) {
                connection.close();
            }
        }
    }

    /**
     * Runs the query and reads all rows through the handler (null, a ResultHandler or a
     * GroupHandler). closeNow closes the connection before returning; closeLater defers it to
     * Result.close(). A failure closes it at once when either is set.
     */
    static Rows query(DbConnection connection, String sql, List params, boolean named, Object handler, boolean closeNow, boolean closeLater) {
        ColumnDefs meta = new ColumnDefs();
        List<Object[]> raw = new ArrayList<>();
        Rows rows = null;
        try {
            // Rows are copied out inside this block, so the statement and ResultSet are closed
            // before a handler runs.
            try (PreparedStatement statement = prepare(connection, sql, params, named);
                 ResultSet rs = statement.executeQuery()) {
                read(rs, meta, raw);
            }
            rows = map(meta, raw, handler);
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        } finally {
            // rows is still null when reading or a handler failed. With closeLater the connection
            // is then closed here, because no Result will be returned to close it.
            if (closeNow || (closeLater && rows == null)) {
                connection.close();
            }
        }
        // Set after the finally, so only a Rows that was fully built takes over the connection;
        // Rows.close then closes it.
        rows.toClose = closeLater ? connection : null;
        return rows;
    }

    /** The first output row; DataAccessException(errorText) if there is none (null errorText: null). */
    static DataMap first(Rows rows, String errorText) {
        // An empty result returns null when errorText is null; otherwise the text becomes the
        // exception message.
        if (!rows.hasNext()) {
            if (errorText == null) {
                return null;
            }
            throw new DataAccessException(errorText);
        }
        return rows.row();
    }

    private static PreparedStatement prepare(DbConnection connection, String sql, List params, boolean named) throws SQLException {
        DbDialect dialect = connection.getDialect();
        if (dialect != DbDialect.MS_SQL_SERVER && dialect != DbDialect.SYBASE) {
            // The pattern is anchored at the start, so replaceFirst removes at most that one
            // leading statement and leaves later text as it is.
            sql = IDENTITY_INSERT.matcher(sql).replaceFirst("");
        }
        List<Object> values = new ArrayList<>();
        if (named) {
            // Quoted strings and '::' are consumed whole, so their colons never start a parameter.
            // For example, "where a = :id and b = 'x:y' and c::text = :ID" becomes "where a = ?
            // and b = 'x:y' and c::text = ?", and id's value is added twice.
            Matcher m = TOKEN.matcher(sql);
            StringBuffer jdbcSql = new StringBuffer();
            while (m.find()) {
                // Only group 1 tokens are replaced. A skipped match stays in the text, because the
                // next appendReplacement or appendTail copies everything from the last append
                // position.
                if (m.group(1) != null) {
                    values.add(valueOf(params, m.group(1)));
                    m.appendReplacement(jdbcSql, "?");
                }
            }
            sql = m.appendTail(jdbcSql).toString();
        }
        PreparedStatement statement = connection.getJdbcConnection().prepareStatement(sql);
        try {
            // Only pool sessions carry a fetch size; other connections keep the driver default.
            if (connection instanceof JdbcPool.Session) {
                statement.setFetchSize(((JdbcPool.Session) connection).fetchSize());
            }
            if (named) {
                // values holds one entry per generated '?' in order of appearance, so placeholder
                // i + 1 gets values[i].
                for (int i = 0; i < values.size(); i++) {
                    bind(statement, i + 1, values.get(i));
                }
            } else {
                // Each positional Param carries its own index, so the order of the list does not
                // matter.
                for (Object p : params) {
                    bind(statement, ((Param) p).position, ((Param) p).value);
                }
            }
        } catch (SQLException | RuntimeException e) {
            // The caller's try-with-resources does not own the statement yet, so it is closed here
            // before the error is rethrown.
            statement.close();
            throw e;
        }
        return statement;
    }

    /**
     * The first Param whose name equals the token ignoring case wins. A token with no matching
     * Param makes the whole prepare fail.
     */
    private static Object valueOf(List params, String name) {
        for (Object p : params) {
            if (name.equalsIgnoreCase(((Param) p).name)) {
                return ((Param) p).value;
            }
        }
        throw new DataAccessException("Brak wartości parametru :" + name);
    }

    private static void bind(PreparedStatement statement, int i, Object value) throws SQLException {
        // A DbValue is unwrapped first, so its content is bound by the rules below.
        if (value instanceof DbValue) {
            value = ((DbValue) value).getValue();
        }
        if (value == null) {
            statement.setObject(i, null);
        } else if (value instanceof SqlType) {
            // A SqlType binds a typed NULL; for example, the constant with ordinal 1 gives
            // Types.INTEGER.
            statement.setNull(i, NULL_TYPES[((SqlType) value).ordinal()]);
        } else if (value instanceof Integer || value instanceof Short) {
            statement.setInt(i, ((Number) value).intValue());
        } else if (value instanceof Long) {
            statement.setLong(i, (Long) value);
        } else if (value instanceof BigDecimal) {
            statement.setBigDecimal(i, (BigDecimal) value);
        } else if (value instanceof Money) {
            statement.setBigDecimal(i, ((Money) value).getValue());
        } else if (value instanceof Boolean) {
            // Booleans are bound as the integers 1 or 0, not as a JDBC boolean.
            statement.setInt(i, (Boolean) value ? 1 : 0);
        } else if (value instanceof String) {
            statement.setString(i, (String) value);
        } else if (value instanceof CalendarDate) {
            statement.setTimestamp(i, ((CalendarDate) value).toTimestamp());
        } else if (value instanceof java.util.Date) {
            // Any java.util.Date, including java.sql.Date, is bound as a Timestamp with its full
            // milliseconds, so the time of day is kept.
            statement.setTimestamp(i, new Timestamp(((java.util.Date) value).getTime()));
        } else {
            statement.setObject(i, value);
        }
    }

    /** Fills meta (label -> slot; the first of equal labels wins) and the raw rows; dates become java.sql.Date. */
    private static void read(ResultSet rs, ColumnDefs meta, List<Object[]> raw) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        // Indexed 1..n like the JDBC columns; slot 0 is unused.
        boolean[] dates = new boolean[n + 1];
        for (int i = 1; i <= n; i++) {
            DataType type = typeOf(md.getColumnType(i));
            dates[i] = type == DataType.DATE;
            // Only the first column with a given label is registered. With labels A, B, A, A maps
            // to slot 0 and B to slot 1; the third column is still read into the raw row but
            // cannot be reached by name.
            if (meta.get(md.getColumnLabel(i)) == null) {
                meta.put(md.getColumnLabel(i), new ColumnDef(i - 1, type));
            }
        }
        while (rs.next()) {
            Object[] row = new Object[n];
            for (int i = 1; i <= n; i++) {
                if (dates[i]) {
                    // Date and time columns all go through getTimestamp, so a TIME column also
                    // arrives as a java.sql.Date that carries the full millisecond value.
                    Timestamp ts = rs.getTimestamp(i);
                    row[i - 1] = ts == null ? null : new java.sql.Date(ts.getTime());
                } else {
                    row[i - 1] = rs.getObject(i);
                }
            }
            raw.add(row);
        }
    }

    /**
     * Every JDBC type not listed, such as VARCHAR, maps to STRUCT, which convert passes through
     * unchanged.
     */
    private static DataType typeOf(int sqlType) {
        switch (sqlType) {
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE: case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.DATE;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                return DataType.INTEGER;
            case Types.NUMERIC: case Types.DECIMAL: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return DataType.BIGDECIMAL;
            case Types.BIT: case Types.BOOLEAN:
                return DataType.BOOLEAN;
            default:
                return DataType.STRUCT;
        }
    }

    private static Rows map(ColumnDefs meta, List<Object[]> raw, Object handler) {
        // Without a handler the rows keep the query's own columns and are not converted in next.
        if (handler == null) {
            return new Rows(meta, raw, false);
        }
        List<Object[]> out = new ArrayList<>();
        if (handler instanceof ResultHandler) {
            ResultHandler h = (ResultHandler) handler;
            // The column definitions come from the handler, so output rows follow its layout
            // rather than the query's.
            ColumnDefs defs = h.buildColumns(meta);
            for (Object[] row : raw) {
                out.add(h.mapRow(meta, row));
            }
            return new Rows(defs, out, true);
        }
        // Any non-null handler that is not a ResultHandler is treated as a GroupHandler.
        GroupHandler h = (GroupHandler) handler;
        ColumnDefs defs = h.buildColumns(meta);
        ArrayList group = new ArrayList();
        for (Object[] row : raw) {
            // Each row is compared with the last row of the current group, so groups are runs of
            // consecutive rows and depend on the query's ordering. Keys A, A, B, A give three
            // groups: [A, A], [B] and [A].
            if (!group.isEmpty() && !h.isSameGroup(meta, (Object[]) group.get(group.size() - 1), row)) {
                out.add(h.mapGroup(meta, group));
                group = new ArrayList();
            }
            group.add(row);
        }
        // Emits the final group; an empty result gives no output row.
        if (!group.isEmpty()) {
            out.add(h.mapGroup(meta, group));
        }
        return new Rows(defs, out, true);
    }

    private static Object convert(Object v, DataType type) throws ParseException2 {
        try {
            // null passes unchanged for every type.
            if (v == null) {
                return null;
            }
            switch (type) {
                case IDENTIFIER:
                    // A DbValue is kept as it is, and a Number or String is wrapped with
                    // DbValue.of.
                    if (v instanceof DbValue || v instanceof Number || v instanceof String) {
                        return v instanceof DbValue ? v : DbValue.of(v);
                    }
                    break;
                case INTEGER:
                    if (v instanceof Number || v instanceof String) {
                        // Numbers are narrowed by intValue, so 3.9 gives 3. Strings are trimmed
                        // and parsed, so " 42 " gives 42, while "4.2" raises
                        // NumberFormatException, which becomes ParseException2.
                        return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(((String) v).trim());
                    }
                    break;
                case BIGDECIMAL:
                    if (v instanceof Number || v instanceof String) {
                        // Values that are not already BigDecimal go through toString, so the
                        // Double 0.1 becomes BigDecimal 0.1 rather than its exact binary value.
                        return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
                    }
                    break;
                case BOOLEAN:
                    if (v instanceof Boolean || v instanceof Number) {
                        // Any non-zero number is true; a String is not accepted here.
                        return v instanceof Boolean ? v : ((Number) v).doubleValue() != 0;
                    }
                    break;
                case DATE:
                    // Only dates are accepted; any other value falls through to the final throw.
                    if (v instanceof java.util.Date) {
                        return v instanceof java.sql.Date ? v : new java.sql.Date(((java.util.Date) v).getTime());
                    }
                    break;
                // Covers STRUCT and any other type without its own case.
                default:
                    return v;
            }
        } catch (NumberFormatException e) {
            throw new ParseException2("Niepoprawna wartość " + v + " dla typu " + type, e);
        }
        // Reached by every case whose instanceof check failed.
        throw new ParseException2("Niepoprawna wartość " + v + " dla typu " + type);
    }

    /** The rows of a query; output rows become DataMaps (converted to the declared types) in next(). */
    static final class Rows implements Result {

        private final ColumnDefs defs;
        private final List<Object[]> rows;
        private final boolean convert;
        /**
         * Index of the row that next returns; close resets it and empties the list.
         */
        private int next;
        /**
         * The connection this result closes; query sets it only when closeLater is set.
         */
        private DbConnection toClose;

        Rows(ColumnDefs defs, List<Object[]> rows, boolean convert) {
            this.defs = defs;
            this.rows = rows;
            this.convert = convert;
        }

        @Override public boolean hasNext() { return next < rows.size(); }

        @Override public DataMap next() throws ParseException2 {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Object[] row = rows.get(next++);
            DbRowTemplate map = new DbRowTemplate();
            for (String name : defs.names()) {
                ColumnDef def = defs.get(name);
                // Each declared name reads its slot by index. Without a handler, values stay as
                // JDBC returned them, except dates, which read already turned into java.sql.Date.
                map.put(name, convert ? convert(row[def.index()], def.getType()) : row[def.index()]);
            }
            return map;
        }

        @Override public void close() {
            // Emptying the list makes hasNext false from then on. Clearing toClose means a second
            // close does not close the connection again.
            rows.clear();
            next = 0;
            if (toClose != null) {
                toClose.close();
                toClose = null;
            }
        }
    }
}

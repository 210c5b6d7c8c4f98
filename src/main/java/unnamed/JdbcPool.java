/*
 * Hands out sessions that all share one JDBC connection, whose metadata is read once to fix the
 * product name, URL and dialect. acquire returns null when the pool already holds size sessions or
 * when any handed-out session has an open transaction. A session's begin switches the shared
 * connection out of auto-commit, so another session would otherwise run inside that transaction. A
 * session leaves the pool's list only through close, which rolls back first. release marks the
 * pool closed and closes the JDBC connection under the pool lock.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ConnectionPool of PositionalParams.createPool: sessions over the one JDBC connection it was
 * given. No session is handed out while another holds an open transaction.
 */
final class JdbcPool implements ConnectionPool {

    private final Connection jdbc;
    private final int fetchSize;
    private final String label;
    private final String product;
    private final String url;
    private final DbDialect dialect;
    /**
     * Sessions currently handed out; acquire counts them and scans their transaction flags, and
     * giveBack removes them.
     */
    private final List<Session> out = new ArrayList<>();
    private int size;
    private boolean released;

    JdbcPool(Connection jdbc, int fetchSize, String label, int size) throws SQLException {
        DatabaseMetaData meta = jdbc.getMetaData();
        this.jdbc = jdbc;
        this.fetchSize = fetchSize;
        this.label = label;
        this.size = size;
        product = meta.getDatabaseProductName();
        url = meta.getURL();
        dialect = dialectOf(product);
    }

    /**
     * Matches by lower-cased prefix using Locale.ROOT, so the result does not depend on the
     * default locale, and null matches nothing. For example, "Microsoft SQL Server" becomes
     * "microsoft sql server" and gives MS_SQL_SERVER, "MariaDB" gives MYSQL, and any unmatched
     * name gives OTHER.
     */
    static DbDialect dialectOf(String product) {
        String name = product == null ? "" : product.toLowerCase(Locale.ROOT);
        if (name.startsWith("postgresql")) {
            return DbDialect.POSTGRESQL;
        }
        if (name.startsWith("microsoft sql server")) {
            return DbDialect.MS_SQL_SERVER;
        }
        if (name.startsWith("sybase") || name.startsWith("adaptive server")) {
            return DbDialect.SYBASE;
        }
        if (name.startsWith("mysql") || name.startsWith("mariadb")) {
            return DbDialect.MYSQL;
        }
        return DbDialect.OTHER;
    }

    /**
     * Only later acquire calls see the new size. Sessions already handed out stay, so after
     * shrinking, acquire returns null until enough of them are closed.
     */
    @Override public synchronized void setSize(int size) { this.size = size; }

    @Override public synchronized DbConnection acquire() throws TransactionEndException {
        if (released) {
            throw new TransactionEndException(label + " Pula połączeń jest zamknięta");
        }
        // A null result means the pool is full or busy, not that an error occurred; only a
        // released pool throws.
        if (out.size() >= size) {
            return null;
        }
        for (Session session : out) {
            if (session.inTransaction) {
                return null;
            }
        }
        Session session = new Session();
        out.add(session);
        return session;
    }

    @Override public DbDialect getDialect() { return dialect; }

    @Override public synchronized void release() {
        released = true;
        try {
            jdbc.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the pool like acquire, so a removal never interleaves with acquire's scan of
     * out.
     */
    private synchronized void giveBack(Session session) { out.remove(session); }

    /** One session of the pool. */
    final class Session implements DbConnection {

        /**
         * Volatile because acquire reads it under the pool lock, while the owning thread sets it
         * without that lock.
         */
        private volatile boolean inTransaction;
        private boolean closed;

        @Override public void begin() throws TransactionBeginException, TransactionEndException {
            if (inTransaction) {
                throw new TransactionEndException(label + " Transakcja jest już otwarta");
            }
            if (closed) {
                throw new TransactionBeginException(label + " Sesja jest zamknięta");
            }
            try {
                jdbc.setAutoCommit(false);
            } catch (SQLException e) {
                throw new TransactionBeginException(label + " " + e.getMessage(), e);
            }
            inTransaction = true;
        }

        @Override public void commit() throws SQLException, TransactionEndException {
            if (!inTransaction) {
                throw new TransactionEndException(label + " Brak otwartej transakcji");
            }
            // Cleared before the JDBC commit, so even when commit throws the session no longer
            // counts as in a transaction and acquire can hand out sessions again. The finally
            // still restores auto-commit.
            inTransaction = false;
            try {
                jdbc.commit();
            } finally {
                jdbc.setAutoCommit(true);
            }
        }

        @Override public void rollback() throws SQLException, TransactionEndException {
            // Without an open transaction this is a no-op, which lets close call it
            // unconditionally.
            if (!inTransaction) {
                return;
            }
            inTransaction = false;
            try {
                jdbc.rollback();
            } finally {
                jdbc.setAutoCommit(true);
            }
        }

        @Override public boolean isInTransaction() { return inTransaction; }

        @Override public void close() {
            if (closed) {
                return;
            }
            // Set first, so a second close returns at once and giveBack runs only once.
            closed = true;
            try {
                rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Runs even when the rollback failed, so the session always leaves out.
            giveBack(this);
        }

        @Override public String describe() { return "[" + label + "] " + product + " " + url; }

        @Override public String getIdentityQuery() {
            // Query for the last generated id on this connection. POSTGRESQL and MYSQL get their
            // own function, and every other dialect (MS_SQL_SERVER, SYBASE and OTHER) gets
            // @@IDENTITY.
            switch (dialect) {
                case POSTGRESQL:
                    return "Select lastval() as LastId";
                case MYSQL:
                    return "Select LAST_INSERT_ID() as LastId";
                default:
                    return "Select @@IDENTITY as LastId";
            }
        }

        @Override public DbDialect getDialect() { return dialect; }

        @Override public Connection getJdbcConnection() { return jdbc; }

        /**
         * Read by SqlEngine.prepare to set the fetch size on each statement of this session.
         */
        int fetchSize() { return fetchSize; }
    }
}

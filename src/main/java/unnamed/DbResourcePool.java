/*
 * Builds a connection pool on one JDBC connection from a ConnectionProvider and hands out
 * DbConnection objects from it. Call setPoolSize and setConnectionProvider before connect().
 * connect() discards any earlier pool, opens a new one and sets the open flag that getResource
 * checks. Every method that changes or reads the pool under contention is synchronized on this
 * object, so a caller polling in getResource blocks release, connect and setPoolSize until it
 * returns.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

class DbResourcePool {

    /**
     * The constructor always replaces this with the caller's label.
     */
    private String poolName = "PosPremium-LOCAL_DB";
    private int fetchSize;
    private boolean open = false;
    private ConnectionProvider connectionProvider = null;
    private PoolSettings config;
    private int poolSize;
    private ConnectionPool pool = null;
    /**
     * The wait limit in milliseconds for getResource.
     */
    private int timeoutMs = 0;

    static DbResourcePool create(PoolSettings config, int fetchSize, boolean readOnlyPool,
        String label, int resourceTimeout) {
        return new DbResourcePool(config, fetchSize, readOnlyPool, label, resourceTimeout);
    }

    private DbResourcePool(PoolSettings config, int fetchSize, boolean readOnlyPool,
        String label, int resourceTimeout) {
        this.fetchSize = fetchSize;
        this.config = config;
        poolName = label;
        timeoutMs = resourceTimeout;
    }

    /**
     * The value is kept for the next connect() and is also applied at once to a live pool.
     */
    synchronized void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
        if (pool != null) {
            pool.setSize(poolSize);
        }
    }

    synchronized DbConnection getResource() throws DbException {
        DbConnection result = null;
        // The deadline is fixed on entry. With 10000 ms, polling every 10 ms allows roughly a
        // thousand attempts. With 0, one failed attempt plus its sleep already passes the
        // deadline.
        long timeoutTime = System.currentTimeMillis() + timeoutMs;

        if (!open) {
            throw new DbException(getLabel() + "Brak połączenia z bazą");
        }

        while (result == null) {
            try {
                try {
                    // A TransactionEndException from acquire() is printed and handled like a null
                    // result, so the loop keeps retrying.
                    result = pool.acquire();
                } catch (TransactionEndException e1) {
                    e1.printStackTrace();
                }

                // acquire() has returned null; sleep and retry
                if (result == null) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before throwing, so callers further up still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw new DbException(getLabel() + "Przerwano oczekiwanie na połączenie z bazą", e);
            }

            // check here for timeout
            if (System.currentTimeMillis() > timeoutTime) {
                throw new DbException("[TDbConnection:getResource] Brak zasobów bazodanowych");
            }
        }

        return result;
    }

    String getLabel() {
        return "[" + poolName + "]";
    }

    DbDialect getDialect() {
        return pool.getDialect();
    }

    synchronized void release() {
        if (pool != null) {
            pool.release();
        }

        // Cleared even when no pool was ever built, so getResource refuses until the next
        // successful connect().
        open = false;
    }

    private void open(Connection connection, int fetchSize, int poolSize) throws SQLException {
        // Cleared before createPool, so a throwing createPool leaves the pool marked closed.
        open = false;
        pool = PositionalParams.createPool(connection, fetchSize, getLabel(), poolSize, null);
        open = true;
    }

    void setConnectionProvider(ConnectionProvider provider) {
        connectionProvider = provider;
    }

    synchronized void connect() throws SQLException, DbException, CipherException {
        // Closes any previous pool first, so reconnecting never leaves two pools open.
        release();
        // Failures from the provider propagate as SQLException or CipherException, unwrapped.
        Connection connection = connectionProvider.getConnection();

        if (!open) {
            try {
                open(connection, fetchSize, poolSize);
            } catch (SQLException e) {
                throw new DbException(e.getMessage());
            } catch (TransactionEndException e) {
                throw new DbException(e.getMessage());
            } catch (DbException e) {
                throw new DbException(e.getMessage());
            }
        }
    }

    String getLastIdQuery() {
        // SQL Server, Sybase and any unlisted dialect use @@IDENTITY. MySQL uses LAST_INSERT_ID()
        // and PostgreSQL uses lastval().
        String result = "Select @@IDENTITY as LastId";

        switch (getDialect()) {
            case MS_SQL_SERVER:
                result = "Select @@IDENTITY as LastId";
                break;
            case MYSQL:
                result = "Select LAST_INSERT_ID() as LastId";
                break;
            case POSTGRESQL:
                result = "Select lastval() as LastId";
                break;
            case SYBASE:
                result = "Select @@IDENTITY as LastId";
                break;
            default:
                result = "Select @@IDENTITY as LastId";
        }

        return result;
    }
}

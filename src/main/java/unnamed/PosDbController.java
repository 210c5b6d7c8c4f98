/*
 * Reads the connection settings, opens a two-connection DbResourcePool with a
 * DriverConnectionProvider, and serves receipt operations through ReceiptDao. Each public query
 * first takes a connection from the synchronized getResource and passes close=true, so ReceiptDao
 * closes it when done. The ParamStore constructor reports failures by logging and a dialog,
 * whereas the explicit-value constructor throws DbException. The active time used for lookups by
 * code is static, so every instance shares the latest value. close() releases the pool, and
 * nothing here reopens it.
 */
package unnamed;

import java.util.logging.Level;

import javax.swing.JOptionPane;

import pl.com.galnolix.bizerbabs800.main.AppContext;

/**
 * activeTime is static and shared by every instance; readReceiptByCode passes it on as the
 * look-back time in minutes for unread receipts.
 */
public class PosDbController implements DbController {

    /**
     * The default 36000 minutes equals 600 hours, or 25 days, until a constructor or setActiveTime
     * overwrites it.
     */
    private static int activeTime = 36000;
    /**
     * Stays null only when openPool throws, for example when the driver class cannot be loaded. A
     * pool whose connect failed is still stored here, but it stays closed.
     */
    private DbResourcePool resourcePool = null;
    private int resourceTimeout = 10000;

    PosDbController(ParamStore paramStore, int activeTime) {
        // Assigned before any setting is read, so even a controller that fails to connect changes
        // the shared value.
        PosDbController.activeTime = activeTime;
        String section = "Database";

        try {
            String drivers = readDrivers(paramStore, section);
            String connectString = readConnectString(paramStore, section);
            String userName = readUserName(paramStore, section);
            String password = "";
            // The "MaxCursors" setting (default 30) becomes the fetch size, whereas the static
            // activeTime comes from the constructor argument.
            int cursors = readMaxCursors(paramStore, section);
            // Must be set before connect(), because openPool passes this field to
            // DbResourcePool.create.
            this.resourceTimeout = readResourceTimeout(paramStore, section);
            connect(cursors, connectString, userName, password, drivers);
        } catch (DbException dbe) {
            String message = "Brak połączenia z bazą danych.";
            AppContext.getLogger().log(Level.SEVERE, message, dbe);
            // On failure resourcePool stays null, and every later query throws a DbException.
            JOptionPane.showMessageDialog(null, message);
        }
    }

    PosDbController(String driverList, String connectUrl, String userName, int maxCursors, int resourceTimeout) throws DbException {
        String password = "";
        this.resourceTimeout = resourceTimeout;
        connect(maxCursors, connectUrl, userName, password, driverList);
    }

    private String getLastIdQuery() {
        // Only reached from insertReceipt. Its arguments are evaluated left to right, so
        // getResource() has already rejected a null pool.
        return this.resourcePool.getLastIdQuery();
    }

    /**
     * This wrapper is synchronized and so is DbResourcePool.getResource(), so callers of this
     * controller acquire one at a time.
     */
    private synchronized DbConnection getResource() throws DbException {
        if (this.resourcePool == null) {
            throw new DbException(getErrorPrefix() + " Brak połączenia z bazą danych.");
        }
        return this.resourcePool.getResource();
    }

    private void connect(int maxCursors, String url, String user, String password, String drivers) throws DbException {
        try {
            // Passes ignoreConnectErrors=true, so only driver-loading failures reach this catch.
            // Any Throwable, including Errors, becomes a DbException.
            resourcePool = openPool(false, maxCursors, url, user, password, drivers, "[Bizerba]", true);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }
    /**
     * driverClass is loaded as the JDBC driver class name, so drivers not on the classpath fail here
     * before anything is opened.
     */
    private DbResourcePool openPool(boolean readOnly, int fetchCursors, String url, String user,
        String password, String driverClass, String label, boolean ignoreConnectErrors) throws DbException {
        try {
            Class.forName(driverClass);
        } catch (ClassNotFoundException e) {
            throw new DbException("<HTML>[TPosPremiumDbController:getDbConnection]"
                + getErrorPrefix() + "Bład podczas połączenia się z bazę <br>Nie można było wczytać biblioteki: ."
                + "<br> Sprawdź czy jest w katalogu", e);
        }

        // The pool always gets two slots, whatever the configuration says.
        int poolSize = 2;
        DbResourcePool pool = DbResourcePool.create(null, fetchCursors, readOnly, label, resourceTimeout);
        // Size and provider must be in place before connect(), because connect() reads both.
        pool.setPoolSize(poolSize);
        pool.setConnectionProvider(new DriverConnectionProvider(this, url, user, password));

        try {
            pool.connect();
        } catch (Exception e) {
            if (!ignoreConnectErrors) {
                throw new DbException("[TPosPremiumDbController:<init>]"
                    + getErrorPrefix() + " Błąd podczas łączenia z bazą : "
                    + e.getMessage(), e);
            }
        }

        return pool;
    }

    private int readMaxCursors(ParamStore paramStore, String section) {
        return paramStore.getInt(section, "MaxCursors", 30);
    }

    private String readUserName(ParamStore paramStore, String section) throws DbException {
        try {
            return paramStore.getString(section, "UserName");
        } catch (ConfigException configEx) {
            throw new DbException("[TPosPremiumDbController:<init>]"
                + getErrorPrefix() + " Błąd odczytu parametru konfiguracyjnego <UserName>", configEx);
        }
    }

    private String readConnectString(ParamStore paramStore, String section) throws DbException {
        try {
            return paramStore.getString(section, "ConnectString");
        } catch (ConfigException configEx) {
            throw new DbException("[TPosPremiumDbController:<init>]"
                + getErrorPrefix() + " Błąd odczytu parametru konfiguracyjnego <ConnectString>", configEx);
        } catch (Exception e) {
            throw new DbException("[TPosPremiumDbController:<init>]"
                + getErrorPrefix() + " Błąd odczytu parametru konfiguracyjnego <ConnectString>", e);
        }
    }

    private String readDrivers(ParamStore paramStore, String section) throws DbException {
        try {
            return paramStore.getString(section, "Drivers");
        } catch (ConfigException configEx) {
            throw new DbException("[TPosPremiumDbController:<init>]"
                + getErrorPrefix() + " Błąd odczytu parametru konfiguracyjnego <Drivers>", configEx);
        } catch (Exception e) {
            throw new DbException("[TPosPremiumDbController:<init>]"
                + getErrorPrefix() + "Błąd odczytu parametru konfiguracyjnego <Drivers>", e);
        }
    }

    private int readResourceTimeout(ParamStore paramStore, String section) {
        // The value is in milliseconds and bounds how long DbResourcePool.getResource polls; 10000
        // is used when the key is missing.
        return paramStore.getInt(section, "NewDbResourceTimeout", 10000);
    }

    private String getErrorPrefix() {
        return "[BizerbaDB]";
    }

    @Override
    public DataMap readReceiptByCode(String code, boolean markAsRead) throws DbException {
        // A null result means no matching receipt was found within the active-time window.
        return ReceiptDao.readReceiptByCode(code, markAsRead, activeTime, getResource(), true);
    }

    @Override
    public DbValue insertReceipt(DataMap receipt) throws DbException {
        // getResource() runs before getLastIdQuery(), so a missing pool fails with the
        // controller's DbException.
        return ReceiptDao.insertReceipt(receipt, getResource(), getLastIdQuery(), true);
    }

    @Override
    public int testConnection() throws DbException {
        // Returns 1 or -1 as computed in ReceiptDao.testConnection. Query failures surface as
        // DbException instead.
        return ReceiptDao.testConnection(getResource(), true);
    }

    @Override
    public DataList readReceiptsBetween(CalendarDate from, CalendarDate to) throws DbException {
        return ReceiptDao.readReceiptsBetween(from, to, getResource(), true);
    }

    @Override
    public DataMap readReceiptById(DbValue receiptId) throws DbException {
        return ReceiptDao.readReceiptById(receiptId, getResource(), true);
    }

    @Override
    public void setActiveTime(int activeTime) {
        // Static, so the new value applies to every controller instance.
        PosDbController.activeTime = activeTime;
    }

    @Override
    public void close() {
        if (resourcePool != null) {
            // After this, queries fail in DbResourcePool.getResource, because the pool is marked
            // closed and the controller never reconnects.
            resourcePool.release();
        }
    }
}

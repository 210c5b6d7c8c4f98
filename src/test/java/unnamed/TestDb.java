package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.stream.Stream;

/** Test databases on the machine's PostgreSQL (127.0.0.1:5432, user postgres, no password). */
public final class TestDb {

    public static final String HOST = "jdbc:postgresql://127.0.0.1:5432/";

    private TestDb() { }

    /** Drops and creates database name, defines getdate() and runs the given statements in it. */
    public static void recreate(String name, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(HOST + "postgres", "postgres", "");
             Statement s = c.createStatement()) {
            // FORCE ends other sessions on the database so the drop does not fail on them.
            s.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
            s.execute("CREATE DATABASE " + name);
        }
        // This is made before the statements so they may call getdate(). It gives the local time
        // without zone.
        exec(name, "CREATE FUNCTION getdate() RETURNS timestamp LANGUAGE sql AS 'SELECT localtimestamp'");
        for (String sql : statements) {
            exec(name, sql);
        }
    }

    /** Drops and creates database name from src/main/sql/backoffice-postgresql.sql and runs the given statements in it. */
    public static void backoffice(String name, String... statements) throws Exception {
        // The whole backoffice file goes as one statement string, not split at semicolons.
        recreate(name, Stream.concat(Stream.of(Files.readString(Path.of("src/main/sql/backoffice-postgresql.sql"))),
                Stream.of(statements)).toArray(String[]::new));
    }

    /** A new DbConnection to database name, built as a caller does: a pool over one JDBC connection. */
    public static DbConnection connect(String name) throws Exception {
        Connection jdbc = DriverManager.getConnection(HOST + name, "postgres", "");
        // Tests close the returned connection themselves.
        return PositionalParams.createPool(jdbc, 100, "test", 1, null).acquire();
    }

    /** Runs one statement over plain JDBC. */
    public static void exec(String name, String sql) throws Exception {
        // Each call uses its own connection with JDBC autocommit, so the change is committed
        // before it returns.
        try (Connection c = DriverManager.getConnection(HOST + name, "postgres", "");
             Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    /** The first column of the first row (null when there is no row), over plain JDBC. */
    public static Object scalar(String name, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(HOST + name, "postgres", "");
             Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }
}

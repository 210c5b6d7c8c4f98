package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Supplies the raw JDBC connection that DbResourcePool.connect() builds its pool on.
 */
interface ConnectionProvider {

    Connection getConnection() throws SQLException, CipherException;
}

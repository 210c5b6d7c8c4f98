/*
 * Implements ConnectionProvider by opening a JDBC connection through DriverManagerUtil with the
 * URL, user and password fixed at construction.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

class DriverConnectionProvider implements ConnectionProvider {

    final PosDbController owner;

    final String url;
    final String user;
    final String password;

    DriverConnectionProvider(PosDbController owner, String url, String user, String password) {
        this.owner = owner;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    public Connection getConnection() throws SQLException, CipherException {
        // Each call opens a fresh connection. DbResourcePool.connect() asks for one per connect.
        return DriverManagerUtil.connect(url, user, password);
    }
}

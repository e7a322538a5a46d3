/* Stand-in for Oracle JDBC's driver. It opens the JDBC URL of a saved connection (H2 in Oracle mode here,
 * the stand-in for Oracle Database), installs the Oracle dictionary objects there, and hands out statements
 * that bind by name. */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.database.h2.OracleDictionary;
import oracle.jdbc.driver.NamedBindStatement;

public final class OracleDriver {
    private OracleDriver() {
    }

    public static Connection connect(String url, String userName, String password) throws SQLException {
        Connection connection = DriverManager.getConnection(url, userName, password);
        OracleDictionary.install(connection);
        return NamedBindStatement.wrap(connection);
    }
}

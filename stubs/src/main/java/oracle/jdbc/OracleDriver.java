/* Stand-in for Oracle JDBC's driver. It opens the JDBC URL of a saved connection (H2 in Oracle mode here,
 * the stand-in for Oracle Database), installs the Oracle dictionary objects there, and hands out statements
 * that bind by name. */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.database.h2.OracleDictionary;
import oracle.jdbc.driver.NamedBindStatement;

public final class OracleDriver {
    private static final Map<Connection, String[]> LOGINS = new WeakHashMap<>();

    private OracleDriver() {
    }

    /**
     * Oracle's OracleDriver is a java.sql.Driver with connect(url, Properties); this static
     * three-argument form is only here.
     */
    public static Connection connect(String url, String userName, String password) throws SQLException {
        Connection connection = DriverManager.getConnection(url, userName, password);
        OracleDictionary.install(connection);
        Connection wrapped = NamedBindStatement.wrap(connection);
        synchronized (LOGINS) {
            LOGINS.put(wrapped, new String[] {url, userName, password});
        }
        return wrapped;
    }

    /** A new session with the login of a connection that this driver opened, or null for any other connection. */
    public static Connection newSession(Connection connection) throws SQLException {
        String[] login;
        synchronized (LOGINS) {
            login = LOGINS.get(connection);
        }
        return login == null ? null : connect(login[0], login[1], login[2]);
    }
}

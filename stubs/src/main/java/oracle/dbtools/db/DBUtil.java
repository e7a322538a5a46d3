/* Stand-in for SQLcl's DBUtil. */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class DBUtil {
    private final Connection connection;

    private DBUtil(Connection connection) {
        this.connection = connection;
    }

    public static DBUtil getInstance(Connection connection) {
        return new DBUtil(connection);
    }

    /** The first column of the first row, or null when there is none or the query fails. */
    public String executeReturnOneCol(String sql) {
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            return null;
        }
    }
}

/* Stand-in for Oracle JDBC's OraclePreparedStatement: binds :name placeholders by name. */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface OraclePreparedStatement extends PreparedStatement {
    /**
     * Only this setter here; Oracle JDBC declares many more *AtName setters.
     */
    void setStringAtName(String name, String value) throws SQLException;
}

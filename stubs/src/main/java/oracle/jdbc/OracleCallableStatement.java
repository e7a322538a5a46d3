/* Stand-in for Oracle JDBC's OracleCallableStatement: named IN and OUT binds. */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {
}

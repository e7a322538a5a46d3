/* Stand-in for Oracle Database's dictionary on H2 (MODE=Oracle): the views and packages that the MCP server's
 * queries name, created when missing in schemas of their own (SYS, DBMS_APPLICATION_INFO, DBMS_AI_AGENT) on the
 * session's search path, so that they are not listed among the user's objects. */
package oracle.database.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public final class OracleDictionary {
    private static final String CLASS = OracleDictionary.class.getName();

    /**
     * Unlike Oracle's views, ALL_OBJECTS here lists only tables and views, and ALL_TAB_COLUMNS
     * gives H2 type names. NLS_DATABASE_PARAMETERS and NLS_SESSION_PARAMETERS take their language
     * and territory from the JVM's default locale.
     */
    private static final String[] OBJECTS = {
        "CREATE SCHEMA IF NOT EXISTS SYS",
        "CREATE SCHEMA IF NOT EXISTS DBMS_APPLICATION_INFO",
        "CREATE SCHEMA IF NOT EXISTS DBMS_AI_AGENT",
        "CREATE VIEW IF NOT EXISTS SYS.V$DATABASE AS SELECT CASE WHEN READONLY() THEN 'READ ONLY' ELSE 'READ WRITE' END"
            + " OPEN_MODE",
        "CREATE VIEW IF NOT EXISTS SYS.NLS_DATABASE_PARAMETERS(PARAMETER, \"VALUE\") AS VALUES"
            + " ('NLS_CHARACTERSET', 'AL32UTF8'), ('NLS_NCHAR_CHARACTERSET', 'AL16UTF16'), ('NLS_LANGUAGE', '%1$s'),"
            + " ('NLS_TERRITORY', '%2$s')",
        "CREATE VIEW IF NOT EXISTS SYS.NLS_SESSION_PARAMETERS(PARAMETER, \"VALUE\") AS VALUES"
            + " ('NLS_LANGUAGE', '%1$s'), ('NLS_TERRITORY', '%2$s'), ('NLS_DATE_FORMAT', 'YYYY-MM-DD'),"
            + " ('NLS_TIMESTAMP_FORMAT', 'YYYY-MM-DD HH24:MI:SS.FF'), ('NLS_NUMERIC_CHARACTERS', '.,')",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_OBJECTS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME OBJECT_NAME,"
            + " CASE TABLE_TYPE WHEN 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END OBJECT_TYPE"
            + " FROM INFORMATION_SCHEMA.TABLES",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_TAB_COLUMNS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, COLUMN_NAME, DATA_TYPE,"
            + " CHARACTER_MAXIMUM_LENGTH DATA_LENGTH, CASE IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END NULLABLE,"
            + " ORDINAL_POSITION COLUMN_ID FROM INFORMATION_SCHEMA.COLUMNS",
        "CREATE TABLE IF NOT EXISTS SYS.V$SESSION(SID INT PRIMARY KEY, MODULE VARCHAR(64), ACTION VARCHAR(64),"
            + " CLIENT_INFO VARCHAR(64))",
        "CREATE ALIAS IF NOT EXISTS DBMS_APPLICATION_INFO.SET_MODULE FOR '" + CLASS + ".setModule'",
        "CREATE ALIAS IF NOT EXISTS DBMS_APPLICATION_INFO.SET_CLIENT_INFO FOR '" + CLASS + ".setClientInfo'",
        "CREATE TABLE IF NOT EXISTS SYS.AI_AGENTS(AGENT_NAME VARCHAR(128) PRIMARY KEY, DESCRIPTION VARCHAR(4000),"
            + " AGENT_SPEC CLOB, CREATED TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
        "CREATE VIEW IF NOT EXISTS SYS.USER_AI_AGENTS AS SELECT AGENT_NAME, DESCRIPTION, CREATED FROM SYS.AI_AGENTS",
        "CREATE ALIAS IF NOT EXISTS DBMS_AI_AGENT.CREATE_AGENT FOR '" + DbmsAiAgent.class.getName() + ".createAgent'",
        "CREATE ALIAS IF NOT EXISTS DBMS_AI_AGENT.EXECUTE_AGENT FOR '" + DbmsAiAgent.class.getName() + ".executeAgent'",
        "CREATE ALIAS IF NOT EXISTS DBMS_AI_AGENT.DESCRIBE_AGENT FOR '" + DbmsAiAgent.class.getName() + ".describeAgent'",
        "CREATE ALIAS IF NOT EXISTS DBMS_AI_AGENT.DELETE_AGENT FOR '" + DbmsAiAgent.class.getName() + ".deleteAgent'",
    };

    private OracleDictionary() {
    }

    /** Creates what is missing (a read-only database keeps what it has) and puts SYS on the search path. */
    public static void install(Connection connection) throws SQLException {
        Locale locale = Locale.getDefault();
        try (Statement statement = connection.createStatement()) {
            if (!connection.isReadOnly()) {
                for (String sql : OBJECTS) {
                    statement.execute(String.format(sql, locale.getDisplayLanguage(Locale.ENGLISH).toUpperCase(),
                            locale.getCountry().isEmpty() ? "AMERICA" : locale.getDisplayCountry(Locale.ENGLISH).toUpperCase()));
                }
            }
            statement.execute("SET NON_KEYWORDS VALUE");
            statement.execute("SET SCHEMA_SEARCH_PATH " + connection.getSchema() + ", SYS");
        }
    }

    /** DBMS_APPLICATION_INFO.SET_MODULE: the session's MODULE and ACTION, as V$SESSION shows them. */
    public static void setModule(Connection connection, String moduleName, String actionName) throws SQLException {
        record(connection, "MODULE = ?, ACTION = ?", moduleName, actionName);
    }

    /** DBMS_APPLICATION_INFO.SET_CLIENT_INFO: the session's CLIENT_INFO, as V$SESSION shows it. */
    public static void setClientInfo(Connection connection, String clientInfo) throws SQLException {
        record(connection, "CLIENT_INFO = ?", clientInfo);
    }

    /**
     * Oracle's V$SESSION shows every session, but this table has a row only for a session that has
     * called SET_MODULE or SET_CLIENT_INFO.
     */
    private static void record(Connection connection, String assignments, String... values) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute("MERGE INTO SYS.V$SESSION(SID) KEY(SID) VALUES (SESSION_ID())");
        }
        try (PreparedStatement update = connection.prepareStatement(
                "UPDATE SYS.V$SESSION SET " + assignments + " WHERE SID = SESSION_ID()")) {
            for (int i = 0; i < values.length; i++) {
                update.setString(i + 1, values[i]);
            }
            update.executeUpdate();
        }
    }
}

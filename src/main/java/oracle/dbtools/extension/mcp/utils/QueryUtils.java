/*
 * Provides static helpers that look up named SQL statements in a bundled XML query file and run
 * them against an Oracle connection. Every method first calls getXMLQueries, which loads and
 * caches the query file once, then fetches a query by name for the given connection. Some methods
 * hand that SQL to a SQL command runner and return its formatted text output, others bind named
 * parameters on prepared or callable statements, and the rest return the raw SQL text for the
 * caller to run. The shared state is the cached query set, reused by every caller.
 */
package oracle.dbtools.extension.mcp.utils;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.runner.SqlClCommandsRunner;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;

/**
 * Utils class to manage the queries used by the command classes
 */
public class QueryUtils {
    /**
     * Cache of the parsed query file, filled on first use by getXMLQueries and then reused for the
     * life of the class.
     */
    static QueryXMLSupport s_xml = null;

    /**
     * Loads the query file from the class's own class loader on the first call only; synchronized
     * so that concurrent first callers cannot load it twice or see a half-set field.
     */
    public static synchronized QueryXMLSupport getXMLQueries() {
        if (null == s_xml)
        {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(),
                    "oracle/dbtools/extension/mcp/command/xml/McpToolsQueries.xml"));
        }
        return s_xml;
    }

    public static String getOpenMode(Connection conn) {
        // A null query means no statement under that name is available for this connection, and
        // the method then returns an empty string instead of failing.
        Query query = getXMLQueries().getQuery("mcp.open.mode", conn);
        if (null == query)
        {
            return "";
        }
        // Returns the first column of the query's result as a string.
        return DBUtil.getInstance(conn).executeReturnOneCol(query.getSql());
    }

    public static String getCharacterSet(Connection conn) {
        // The runner is bound to the current script context, so its output follows that context's
        // settings apart from the format set below.
        SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
                .context(ScriptRunnerContext.getCurrentContext())
                .connection(conn)
                .build();

        Query query = getXMLQueries().getQuery("mcp.character.set", conn);
        if (null == query)
        {
            return "";
        }
        // Prefixing the script with "set sqlformat json" makes the runner print the result as
        // JSON, and that printed text is what is returned.
        return sqlcl.run("set sqlformat json\n" +
                query.getSql() + "\n" );
    }

    public static String getNlsParams(Connection conn) {
        SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
                .context(ScriptRunnerContext.getCurrentContext())
                .connection(conn)
                .build();

        Query query = getXMLQueries().getQuery("mcp.nls.params", conn);
        if (null == query)
        {
            return "";
        }
        return sqlcl.run("set sqlformat json\n" +
                query.getSql() + "\n" );
    }

    /**
     * Runs the statement under the name "dbtools.mcp.log.table", which the error below links to
     * the DBTOOLS$MCP_LOG auditing table. A missing query name makes getSql throw
     * NullPointerException, which the catch below does not handle.
     */
    public static void createDbtoolsMcpLogTable(Connection conn) throws SQLException, AuditTableException {
        try {
            String p_stmt = getXMLQueries().getQuery("dbtools.mcp.log.table", conn).getSql();
            try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
                l_stmt.execute();
            }
        }
        catch (SQLException e) {
            // 1031 Insufficient Priveliges
            if (e.getErrorCode() == 1031)
            {
                // Error code 1031 is turned into AuditTableException, so callers can treat a
                // privilege failure as a warning and not as a hard error.
                throw new AuditTableException("Warning: Failed to create the auditing table DBTOOLS$MCP_LOG");
            }
            else
            {
                // Any other failure is rethrown wrapped. The new SQLException's own error code is
                // 0, so callers must read the cause to see the original code.
                throw new SQLException(e);
            }
        }
    }

    /**
     * Binds each argument by parameter name, so the order of the setString calls does not matter.
     * end_point_type must be non-null, since its displayName is read.
     */
    public static void insertIntoDbtoolsMcpLog(Connection conn, String mcp_client,
                                               String model,
                                               McpUtils.McpCapabilities end_point_type,
                                               String end_point_name,
                                               String log_message) throws SQLException {
        String p_stmt = getXMLQueries().getQuery("insert.dbtools.mcp.log", conn).getSql();
        try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
            l_stmt.setString("mcp_client", mcp_client);
            l_stmt.setString("model", model);
            l_stmt.setString("end_point_type", end_point_type.displayName());
            l_stmt.setString("end_point_name", end_point_name);
            l_stmt.setString("log_message", log_message);
            l_stmt.execute();
        }
    }

    public static void insertSessionInfo(Connection conn, String action_name, String model) throws SQLException {
        String p_stmt = getXMLQueries().getQuery("session.info.track", conn).getSql();
        try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
            // The model argument is bound to the "module_name" parameter, not to a parameter
            // called model.
            l_stmt.setString("module_name", model);
            l_stmt.setString("action_name", action_name);
            l_stmt.execute();
        }
    }

    public static void insertClientInfo(Connection conn, String client_info) throws SQLException {
        String p_stmt = getXMLQueries().getQuery("session.client.info", conn).getSql();
        try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
            l_stmt.setString("client_info", client_info);
            l_stmt.execute();
        }
    }

    /**
     * Returns only the SQL text, or null if the query is absent; the overload with schema
     * arguments binds and runs the same query.
     */
    public static String getSchemaObjectsBasic(ScriptRunnerContext ctx){
        Query query = getXMLQueries().getQuery("mcp.schema.objects.basic", ctx.getCurrentConnection());
        if (null == query)
        {
            return null;
        }
        return query.getSql();
    }

    public static String getSchemaObjectsFull(ScriptRunnerContext ctx){
        Query query = getXMLQueries().getQuery("mcp.schema.objects.full2", ctx.getCurrentConnection());
        if (null == query)
        {
            return null;
        }
        return query.getSql();
    }

    /**
     * Binds schema, objects list and sub-object regex by name with setStringAtName, then joins the
     * first column of every row with a trailing newline. For example, rows "T1" and "T2" give
     * "T1\nT2\n", and no rows give "".
     */
    public static String getSchemaObjectsBasic(ScriptRunnerContext ctx, String schema, String objectsList, String subObjectListRegEx) throws SQLException  {
        String query = getXMLQueries().getQuery("mcp.schema.objects.basic", ctx.getCurrentConnection()).getSql();
        try (OraclePreparedStatement ps = (OraclePreparedStatement) ctx.getCurrentConnection().prepareStatement(query);) {
            ps.setStringAtName("schema", schema);
            ps.setStringAtName("objects_list", objectsList);
            ps.setStringAtName("sub_object_list_regex", subObjectListRegEx);
            try (ResultSet rs = ps.executeQuery()) {
                StringBuilder out = new StringBuilder();
                if (null == rs)
                {
                    return "";
                }
                while (rs.next())
                {
                    out.append(rs.getString(1)).append('\n');
                }
                return out.toString();
            }
        }
    }

    /**
     * Same flow as the basic overload, but runs the query named "mcp.schema.objects.full2".
     */
    public static String getSchemaObjectsFull(ScriptRunnerContext ctx, String schema, String objectsList, String subObjectListRegEx) throws SQLException  {
        String query = getXMLQueries().getQuery("mcp.schema.objects.full2", ctx.getCurrentConnection()).getSql();
        try (OraclePreparedStatement ps = (OraclePreparedStatement) ctx.getCurrentConnection().prepareStatement(query);) {
            ps.setStringAtName("schema", schema);
            ps.setStringAtName("objects_list", objectsList);
            ps.setStringAtName("sub_object_list_regex", subObjectListRegEx);
            try (ResultSet rs = ps.executeQuery()) {
                StringBuilder out = new StringBuilder();
                if (null == rs)
                {
                    return "";
                }
                while (rs.next())
                {
                    out.append(rs.getString(1)).append('\n');
                }
                return out.toString();
            }
        }
    }

    public static String getOptimizedDdl(ScriptRunnerContext ctx) {
        Query query = getXMLQueries().getQuery("mcp.optimized.ddl.format", ctx.getCurrentConnection());
        if (null == query)
        {
            return null;
        }
        return query.getSql();
    }

    /**
     * Reuses getOptimizedDdl(ctx) for the SQL text and returns null when that query is absent;
     * otherwise it binds and joins rows like the schema-object overloads.
     */
    public static String getOptimizedDdl(ScriptRunnerContext ctx, String schema, String objectsList, String subObjectListRegEx) throws SQLException   {
        String p_stmt = getOptimizedDdl(ctx);
        if (null == p_stmt)
        {
            return null;
        }

        try (OraclePreparedStatement ps = (OraclePreparedStatement) ctx.getCurrentConnection().prepareStatement(p_stmt)) {
            ps.setStringAtName("schema", schema);
            ps.setStringAtName("objects_list", objectsList);
            ps.setStringAtName("sub_object_list_regex", subObjectListRegEx);
            try (ResultSet rs = ps.executeQuery()) {
                StringBuilder out = new StringBuilder();
                if (null == rs)
                {
                    return "";
                }
                while (rs.next())
                {
                    out.append(rs.getString(1)).append('\n');
                }
                return out.toString();
            }
        }
    }

    public static String listAgents(ScriptRunnerContext ctx) {
        SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
                .context(ctx)
                .connection(ctx.getCurrentConnection())
                .build();
        Query query = getXMLQueries().getQuery( "mcp.agents.list", ctx.getCurrentConnection());
        if (null == query)
        {
            return null;
        }

        // Writes "csv" into the shared context's sqlformat property. This setting stays on the
        // context after the call and shapes later output from it.
        ctx.putProperty("sqlformat", "csv");
        // "set serveroutput on" lets server-side printed output from the query appear in the
        // returned text.
        return sqlcl.run( "set serveroutput on;\n" +
                query.getSql() + "\n" );
    }

    public static void createAgent(Connection conn, String agentName, String agentSpec) throws SQLException {
        String p_stmt = getXMLQueries().getQuery("mcp.agents.create", conn).getSql();
        try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
            l_stmt.setString("agent_name", agentName);
            l_stmt.setString("agent_spec", agentSpec);
            l_stmt.execute();
        }
    }

    /**
     * The CLOB out parameter "result" is registered before execute so that it can be read
     * afterwards. The whole CLOB is returned, read from position 1, which is where getSubString
     * starts counting, with its length cast to int.
     */
    public static String executeAgent(Connection conn, String agentName, String inputs) throws SQLException {
        String p_stmt = getXMLQueries().getQuery("mcp.agents.execute", conn).getSql();
        try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
            l_stmt.registerOutParameter("result", Types.CLOB);
            l_stmt.setString("agent_name", agentName);
            l_stmt.setString("inputs", inputs);
            l_stmt.execute();
            Clob clob = l_stmt.getClob("result");
            return clob.getSubString(1, (int) clob.length());
        }
    }

    /**
     * Returns the full text of the "agent_details" CLOB out parameter, read the same way as in
     * executeAgent.
     */
    public static String describeAgent(Connection conn, String agentName) throws SQLException {
        String p_stmt = getXMLQueries().getQuery("mcp.agents.describe", conn).getSql();
        try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
            l_stmt.setString("agent_name", agentName);
            l_stmt.registerOutParameter("agent_details", Types.CLOB);
            l_stmt.execute();
            Clob clob = l_stmt.getClob("agent_details");
            return clob.getSubString(1, (int) clob.length());
        }
    }

    public static void deleteAgent(Connection conn, String agentName) throws SQLException {
        String p_stmt = getXMLQueries().getQuery("mcp.agents.delete", conn).getSql();
        try (OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt)) {
            l_stmt.setString("agent_name", agentName);
            l_stmt.execute();
        }
    }

}

/* Stand-in for SQLcl's command runner. It runs a script of SQLcl commands (set NAME VALUE, connect -name NAME,
 * disconnect) and SQL statements (ended by ';', a line holding '/', or the end of the script), and returns all
 * that it printed. Query rows are printed in the context's sqlformat, csv or json. */
package oracle.dbtools.runner;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleDriver;

public final class SqlClCommandsRunner {
    private static final Set<String> SQL_WORDS = Set.of("select", "with", "insert", "update", "delete", "merge",
            "create", "alter", "drop", "truncate", "commit", "rollback", "savepoint", "call", "grant", "revoke",
            "comment", "explain", "lock", "values", "table");
    private static final Set<Integer> NUMBERS = Set.of(Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
            Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.BOOLEAN);

    private static final ObjectMapper JSON = new ObjectMapper();

    private final ScriptRunnerContext context;
    private Connection connection;
    private volatile Statement running;

    private SqlClCommandsRunner(ScriptRunnerContext context, Connection connection) {
        this.context = context;
        this.connection = connection;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String run(String script) {
        StringBuilder out = new StringBuilder();
        StringBuilder sql = null;
        for (String line : script.split("\\R")) {
            String text = line.trim();
            if (sql == null) {
                if (text.isEmpty() || text.startsWith("--")) {
                    continue;
                }
                String word = text.split("[\\s;(]+", 2)[0].toLowerCase();
                // Any line whose first word is not in SQL_WORDS goes to command(). So a PL/SQL
                // block that starts with BEGIN or DECLARE gives "Unknown command" here, while
                // SQLcl runs such a block as PL/SQL ended by a '/' line.
                if (!SQL_WORDS.contains(word)) {
                    command(text.endsWith(";") ? text.substring(0, text.length() - 1).trim() : text, out);
                    continue;
                }
                sql = new StringBuilder();
            }
            if (text.equals("/")) {
                execute(sql.toString(), out);
                sql = null;
            } else if (text.endsWith(";")) {
                sql.append(line, 0, line.lastIndexOf(';'));
                execute(sql.toString(), out);
                sql = null;
            } else {
                sql.append(line).append('\n');
            }
        }
        if (sql != null && !sql.toString().isBlank()) {
            execute(sql.toString(), out);
        }
        return out.toString();
    }

    /** Stops the statement that is running, if any. */
    public void cancel() {
        Statement statement = running;
        if (statement != null) {
            try {
                statement.cancel();
            } catch (SQLException e) {
                // it has ended already
            }
        }
    }

    private void command(String text, StringBuilder out) {
        String[] words = text.split("\\s+");
        switch (words[0].toLowerCase()) {
            case "set" -> {
                if (words.length < 3) {
                    out.append("SP2-0158: unknown SET option \"").append(text).append("\"\n");
                } else {
                    // Any option name with a value is stored as a context property without a
                    // check, unlike SQLcl, which rejects an unknown SET option with SP2-0158. Here
                    // that message appears only when the value is missing.
                    context.putProperty(words[1].toLowerCase(), text.split("\\s+", 3)[2]);
                }
            }
            case "connect", "conn" -> connect(words, out);
            case "disconnect", "disc" -> {
                disconnect();
                out.append("Disconnected.\n");
            }
            // Only set, connect/conn and disconnect/disc are recognised, so every other SQLcl
            // command, such as show or prompt, ends up at this message.
            default -> out.append("Unknown command: ").append(text).append('\n');
        }
    }

    private void connect(String[] words, StringBuilder out) {
        String name = null;
        for (int i = 1; i + 1 < words.length; i++) {
            if (words[i].equalsIgnoreCase("-name") || words[i].equalsIgnoreCase("-n")) {
                name = words[i + 1];
            }
        }
        disconnect();
        if (name == null) {
            out.append("Usage: connect -name <saved connection name>\n");
            return;
        }
        ConnectionDefinition definition = ConnectionStorage.instance().findByName(name).orElse(null);
        if (definition == null) {
            out.append("Connection ").append(name).append(" not found\n");
            return;
        }
        var properties = definition.getDbtoolsProperties();
        try {
            connection = OracleDriver.connect(properties.getProperty("customUrl"), properties.getProperty("userName"),
                    properties.getProperty("password", ""));
            context.setCurrentConnection(connection);
            out.append("Connected.\n");
        } catch (SQLException e) {
            out.append(e.getLocalizedMessage()).append('\n');
        }
    }

    private void disconnect() {
        Connection current = context.getCurrentConnection();
        try {
            if (current != null) {
                current.close();
            }
        } catch (SQLException e) {
            // closed already
        }
        context.setCurrentConnection(null);
        connection = null;
    }

    private void execute(String sql, StringBuilder out) {
        if (connection == null) {
            out.append("SP2-0640: Not connected\n");
            return;
        }
        try (Statement statement = connection.createStatement()) {
            running = statement;
            if (statement.execute(sql.strip())) {
                try (ResultSet rs = statement.getResultSet()) {
                    // Any sqlformat other than json, including one never set, prints csv. SQLcl
                    // has more formats and prints column-aligned text when sqlformat is not set.
                    out.append("json".equalsIgnoreCase(String.valueOf(context.getProperty("sqlformat")))
                            ? json(rs) : csv(rs));
                }
            } else {
                String word = sql.strip().split("\\s+", 2)[0].toLowerCase();
                int count = statement.getUpdateCount();
                out.append(switch (word) {
                    case "insert", "update", "delete", "merge" -> count + " row" + (count == 1 ? "" : "s") + " "
                            + (word.endsWith("e") ? word + "d" : word + "ed") + ".";
                    default -> Character.toUpperCase(word.charAt(0)) + word.substring(1) + " completed.";
                }).append('\n');
            }
        } catch (SQLException e) {
            out.append(e.getLocalizedMessage()).append('\n');
        } finally {
            running = null;
        }
    }

    /** A header line and a line a row; nothing when there are no rows. */
    private static String csv(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        StringBuilder out = new StringBuilder();
        List<String> cells = new ArrayList<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            cells.add(quote(meta.getColumnLabel(i)));
        }
        out.append(String.join(",", cells)).append('\n');
        boolean empty = true;
        while (rs.next()) {
            empty = false;
            cells.clear();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                String value = rs.getString(i);
                cells.add(value == null ? "" : NUMBERS.contains(meta.getColumnType(i)) ? value : quote(value));
            }
            out.append(String.join(",", cells)).append('\n');
        }
        return empty ? "" : out.toString();
    }

    private static String quote(String value) {
        return '"' + value.replace("\"", "\"\"") + '"';
    }

    private static String json(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        ObjectNode result = JSON.createObjectNode();
        ArrayNode columns = result.putArray("columns");
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columns.addObject().put("name", meta.getColumnLabel(i)).put("type", meta.getColumnTypeName(i));
        }
        ArrayNode items = result.putArray("items");
        while (rs.next()) {
            ObjectNode item = items.addObject();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                String key = meta.getColumnLabel(i).toLowerCase();
                if (NUMBERS.contains(meta.getColumnType(i))) {
                    item.putPOJO(key, rs.getObject(i));
                } else {
                    item.put(key, rs.getString(i));
                }
            }
        }
        ObjectNode output = JSON.createObjectNode();
        output.putArray("results").add(result);
        return output + "\n";
    }

    public static final class Builder {
        private ScriptRunnerContext context;
        private Connection connection;

        public Builder context(ScriptRunnerContext context) {
            this.context = context;
            return this;
        }

        public Builder connection(Connection connection) {
            this.connection = connection;
            return this;
        }

        public SqlClCommandsRunner build() {
            return new SqlClCommandsRunner(context == null ? new ScriptRunnerContext() : context, connection);
        }
    }
}

/* Stand-in for Oracle JDBC's statement classes: binds :name placeholders (every occurrence) by name. A name
 * registered as an OUT parameter is left out of the statement sent, with the ',' or INTO before it; after
 * execute() its value is the matching column of the first row that the CALL returned. */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleCallableStatement;

public final class NamedBindStatement implements InvocationHandler {
    private final Connection connection;
    private final String sql;
    private final Map<String, String> values = new HashMap<>();
    private final Set<String> outNames = new LinkedHashSet<>();
    private final Map<String, String> outValues = new HashMap<>();
    private PreparedStatement statement;

    private NamedBindStatement(Connection connection, String sql) {
        this.connection = connection;
        this.sql = sql;
    }

    /** The connection, with prepareStatement(sql) and prepareCall(sql) giving statements that bind by name. */
    public static Connection wrap(Connection connection) {
        return (Connection) Proxy.newProxyInstance(NamedBindStatement.class.getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    // Only the one-argument prepareStatement and prepareCall give name-binding
                    // statements. The overloads with more arguments return the underlying driver's
                    // plain statements, unlike Oracle JDBC, whose statements from every overload
                    // take setStringAtName.
                    if (("prepareStatement".equals(name) || "prepareCall".equals(name)) && args.length == 1) {
                        return Proxy.newProxyInstance(NamedBindStatement.class.getClassLoader(),
                                new Class<?>[] {OracleCallableStatement.class},
                                new NamedBindStatement(connection, (String) args[0]));
                    }
                    return delegate(connection, method, args);
                });
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Class<?>[] types = method.getParameterTypes();
        boolean byName = types.length > 0 && types[0] == String.class;
        switch (method.getName()) {
            case "setStringAtName":
                values.put(((String) args[0]).toLowerCase(), (String) args[1]);
                return null;
            case "setString":
                if (byName) {
                    values.put(((String) args[0]).toLowerCase(), (String) args[1]);
                    return null;
                }
                break;
            case "registerOutParameter":
                if (byName) {
                    outNames.add(((String) args[0]).toLowerCase());
                    return null;
                }
                break;
            case "execute":
                return args == null ? execute() : delegate(statement, method, args);
            case "executeQuery":
                return args == null ? prepare().executeQuery() : delegate(statement, method, args);
            case "getString":
            case "getClob":
                if (byName) {
                    return outValue(method.getName(), ((String) args[0]).toLowerCase());
                }
                break;
            case "close":
                if (statement != null) {
                    statement.close();
                }
                return null;
            default:
        }
        // Positional calls such as setString(1, x) reach the inner statement. Before the first
        // execute() that statement is null, so the call throws "Statement not executed yet", and
        // each execute() replaces it through prepare(). Oracle JDBC accepts positional binds
        // before executing.
        return delegate(statement, method, args);
    }

    private boolean execute() throws SQLException {
        boolean hasResult = prepare().execute();
        if (hasResult && !outNames.isEmpty()) {
            try (ResultSet rs = statement.getResultSet()) {
                if (rs.next()) {
                    int column = 1;
                    for (String name : outNames) {
                        outValues.put(name, rs.getString(column++));
                    }
                }
            }
        }
        return hasResult;
    }

    private Object outValue(String getter, String name) throws SQLException {
        String value = outValues.get(name);
        if (!"getClob".equals(getter) || value == null) {
            return value;
        }
        Clob clob = connection.createClob();
        clob.setString(1, value);
        return clob;
    }

    /** Sends the statement with ? for each IN bind, the OUT binds left out. */
    private PreparedStatement prepare() throws SQLException {
        StringBuilder sent = new StringBuilder();
        List<String> order = new ArrayList<>();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = sql.indexOf(c, i + 1);
                end = end < 0 ? sql.length() : end + 1;
                sent.append(sql, i, end);
                i = end;
            } else if (c == ':' && i + 1 < sql.length() && Character.isLetter(sql.charAt(i + 1))) {
                int end = i + 1;
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    end++;
                }
                String name = sql.substring(i + 1, end).toLowerCase();
                if (outNames.contains(name)) {
                    String before = sent.toString().stripTrailing();
                    if (before.endsWith(",")) {
                        before = before.substring(0, before.length() - 1);
                    } else if (before.toUpperCase().endsWith("INTO")) {
                        before = before.substring(0, before.length() - 4);
                    }
                    sent.setLength(0);
                    sent.append(before);
                } else {
                    sent.append('?');
                    order.add(name);
                }
                i = end;
            } else {
                sent.append(c);
                i++;
            }
        }
        if (statement != null) {
            statement.close();
        }
        statement = connection.prepareStatement(sent.toString());
        for (int position = 1; position <= order.size(); position++) {
            String value = values.get(order.get(position - 1));
            // A :name that was never bound is sent as a NULL VARCHAR, whereas Oracle JDBC fails
            // the execute with a missing IN or OUT parameter error.
            if (value == null) {
                statement.setNull(position, Types.VARCHAR);
            } else {
                statement.setString(position, value);
            }
        }
        return statement;
    }

    private static Object delegate(Object target, Method method, Object[] args) throws Throwable {
        if (target == null) {
            throw new SQLException("Statement not executed yet: " + method.getName());
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}

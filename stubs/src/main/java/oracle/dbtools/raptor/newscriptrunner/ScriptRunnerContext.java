/* Stand-in for SQLcl's ScriptRunnerContext: the session, with its current connection, named properties
 * (sqlformat: csv or json) and console reader. */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.raptor.newscriptrunner.console.IConsoleClearScreen;

public class ScriptRunnerContext {
    private static volatile ScriptRunnerContext current;

    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    private volatile Connection currentConnection;
    private IConsoleClearScreen consoleReader;

    public ScriptRunnerContext() {
        current = this;
    }

    /** The context most recently created. */
    public static ScriptRunnerContext getCurrentContext() {
        return current;
    }

    public Connection getCurrentConnection() {
        return currentConnection;
    }

    public void setCurrentConnection(Connection connection) {
        this.currentConnection = connection;
    }

    public void putProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public IConsoleClearScreen getSQLPlusConsoleReader() {
        return consoleReader;
    }

    public void setSQLPlusConsoleReader(IConsoleClearScreen consoleReader) {
        this.consoleReader = consoleReader;
    }
}

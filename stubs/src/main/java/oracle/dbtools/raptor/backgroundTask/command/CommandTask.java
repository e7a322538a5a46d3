/* Stand-in for SQLcl's background command task: runs a script through the command runner on its own thread,
 * in a session of its own when the connection allows it, and writes what it printed to its log file. */
package oracle.dbtools.raptor.backgroundTask.command;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;
import oracle.jdbc.OracleDriver;

public class CommandTask implements Runnable {
    private final ScriptRunnerContext context;
    private final Connection connection;
    private volatile SqlClCommandsRunner runner;
    private final String command;
    private final File log;
    private volatile IRaptorTaskStatus status = IRaptorTaskStatus.RUNNING;

    public CommandTask(ScriptRunnerContext context, Connection connection, String command, File log) {
        this.context = context;
        this.connection = connection;
        this.command = command;
        this.log = log;
    }

    @Override
    public void run() {
        IRaptorTaskStatus end = IRaptorTaskStatus.FINISHED;
        Connection session = null;
        try {
            session = connection == null ? null : OracleDriver.newSession(connection);
            runner = SqlClCommandsRunner.builder().context(context).connection(session != null ? session : connection)
                    .build();
            if (status == IRaptorTaskStatus.RUNNING) {
                Files.writeString(log.toPath(), runner.run(command));
            }
        } catch (IOException | SQLException | RuntimeException e) {
            end = IRaptorTaskStatus.FAILED;
        } finally {
            close(session);
        }
        synchronized (this) {
            if (status == IRaptorTaskStatus.RUNNING) {
                status = end;
            }
        }
    }

    public synchronized void cancel() {
        if (status == IRaptorTaskStatus.RUNNING) {
            status = IRaptorTaskStatus.CANCELLED;
            if (runner != null) {
                runner.cancel();
            }
        }
    }

    private static void close(Connection session) {
        try {
            if (session != null) {
                session.close();
            }
        } catch (SQLException e) {
            // closed already
        }
    }

    public File getLog() {
        return log;
    }

    public IRaptorTaskStatus getStatus() {
        return status;
    }
}

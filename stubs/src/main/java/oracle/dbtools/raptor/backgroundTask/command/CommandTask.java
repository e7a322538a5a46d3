/* Stand-in for SQLcl's background command task: runs a script through the command runner on its own thread
 * and writes what it printed to its log file. */
package oracle.dbtools.raptor.backgroundTask.command;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

public class CommandTask implements Runnable {
    private final SqlClCommandsRunner runner;
    private final String command;
    private final File log;
    private volatile IRaptorTaskStatus status = IRaptorTaskStatus.RUNNING;

    public CommandTask(ScriptRunnerContext context, Connection connection, String command, File log) {
        this.runner = SqlClCommandsRunner.builder().context(context).connection(connection).build();
        this.command = command;
        this.log = log;
    }

    @Override
    public void run() {
        IRaptorTaskStatus end = IRaptorTaskStatus.FINISHED;
        try {
            Files.writeString(log.toPath(), runner.run(command));
        } catch (IOException | RuntimeException e) {
            end = IRaptorTaskStatus.FAILED;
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
            runner.cancel();
        }
    }

    public File getLog() {
        return log;
    }

    public IRaptorTaskStatus getStatus() {
        return status;
    }
}

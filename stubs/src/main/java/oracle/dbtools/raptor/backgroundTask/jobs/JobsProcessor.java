/* Stand-in for SQLcl's background jobs: each job runs a command task on a thread of its own. */
package oracle.dbtools.raptor.backgroundTask.jobs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.dbtools.raptor.backgroundTask.command.CommandTask;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public final class JobsProcessor {
    private static final Map<Integer, Job> JOBS = new ConcurrentSkipListMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static Path logFolder;

    private JobsProcessor() {
    }

    /** Makes the folder of the jobs' log files, once. */
    public static synchronized void init(ScriptRunnerContext context) {
        if (logFolder == null) {
            try {
                logFolder = Files.createTempDirectory("sqlcl-jobs");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Starts a job that runs the command; a null log means a new file in the jobs' folder. The stand-in keeps no
     * job names and does not order jobs, so name and wait4 are not used.
     */
    public static Job run(ScriptRunnerContext context, Connection connection, File log, String command, String name,
            List<String> wait4) {
        init(context);
        int id = IDS.incrementAndGet();
        File logFile = log != null ? log : logFolder.resolve("job" + id + ".log").toFile();
        try {
            Files.writeString(logFile.toPath(), "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Job job = new Job(id, new CommandTask(context, connection, command, logFile));
        JOBS.put(id, job);
        Thread thread = new Thread(job.task, "sqlcl-job-" + id);
        thread.setDaemon(true);
        thread.start();
        return job;
    }

    public static void cancel(int id) {
        Job job = JOBS.get(id);
        if (job == null) {
            throw new JobNotFoundException("Job " + id + " not found");
        }
        job.task.cancel();
    }

    public static List<Job> list() {
        return List.copyOf(JOBS.values());
    }

    public static final class Job {
        private final int id;
        private final CommandTask task;

        private Job(int id, CommandTask task) {
            this.id = id;
            this.task = task;
        }

        public int getId() {
            return id;
        }

        public CommandTask getTask() {
            return task;
        }
    }
}

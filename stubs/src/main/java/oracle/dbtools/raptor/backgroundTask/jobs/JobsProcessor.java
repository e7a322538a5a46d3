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
     * Starts a job that runs the command once the jobs named in wait4 (by name or id) have ended.
     * A null log means a new file in the jobs' folder.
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
        List<Job> before = wait4 == null ? List.of()
                : list().stream().filter(job -> wait4.contains(job.name) || wait4.contains(String.valueOf(job.id)))
                        .toList();
        CommandTask task = new CommandTask(context, connection, command, logFile);
        Thread thread = new Thread(() -> {
            for (Job job : before) {
                try {
                    job.thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            task.run();
        }, "sqlcl-job-" + id);
        Job job = new Job(id, name, task, thread);
        JOBS.put(id, job);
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
        private final String name;
        private final CommandTask task;
        private final Thread thread;

        private Job(int id, String name, CommandTask task, Thread thread) {
            this.id = id;
            this.name = name;
            this.task = task;
            this.thread = thread;
        }

        public int getId() {
            return id;
        }

        public CommandTask getTask() {
            return task;
        }
    }
}

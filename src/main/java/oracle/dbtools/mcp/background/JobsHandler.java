/*
 * Runs SQLcl commands as background jobs through JobsProcessor and reads back their status and log
 * output by job ID. submit starts a job on the context's current connection. The long-poll variant
 * then waits a fixed time and returns either the job's log text or a notice carrying the ID for
 * later lookup. Status and result lookups find the job by ID in JobsProcessor's job list.
 */
package oracle.dbtools.mcp.background;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.time.Duration;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.command.CommandTask;
import oracle.dbtools.raptor.backgroundTask.jobs.JobNotFoundException;
import oracle.dbtools.raptor.backgroundTask.jobs.JobsProcessor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Manage SQLcl jobs
 */
public class JobsHandler {
    private static final Duration DEFAULT_LONG_POLLING_DURATION = Duration.ofSeconds(2);

    /**
     * Submit a new task
     * @param task task to submit
     * @return job ID
     */
    public int submit(Task task) {
        ScriptRunnerContext ctx = task.ctx();
        Connection connection = ctx.getCurrentConnection();
        // init runs with the task's context on every submit, before the job is started.
        JobsProcessor.init(ctx);

        JobsProcessor.Job job = JobsProcessor.run(ctx, connection, null, task.cmdToRun(), task.taskName(), task.wait4());
        return job.getId();
    }

    /**
     * Submit a new task
     * @param task task to submit
     * @param longPoll time to wait before returning
     * @return job result, or a background notice if the job has not finished
     */
    public String submit(Task task, Duration longPoll) {
        // Always sleeps the full longPoll duration, even if the job ends sooner. With the 2-second
        // default, a job that finishes at 5 seconds yields the background notice, and one that
        // finishes at 1 second yields its log after 2 seconds.
        int jobId = submit(task);

        try {
            Thread.sleep(longPoll.toMillis());
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and reports the job as running in the
            // background.
            Thread.currentThread().interrupt();
            return McpMessages.format("COMMAND_SET_IN_BACKGROUND", jobId);
        }

        // Both FINISHED and FAILED count as done, so a failed job also returns its log text.
        if (!IRaptorTaskStatus.FINISHED.equals(getJobStatus(jobId)) &&
                !IRaptorTaskStatus.FAILED.equals(getJobStatus(jobId))) {
            return McpMessages.format("COMMAND_SET_IN_BACKGROUND", jobId);
        }

        return getJobResult(jobId);
    }

    public String getJobResult(int jobId) {
        try {
            // Casts the job's task to CommandTask and reads its whole log file as UTF-8 text.
            CommandTask task = (CommandTask) getJob(jobId).getTask();
            return Files.readString(task.getLog().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public IRaptorTaskStatus getJobStatus(int jobId) {
        JobsProcessor.Job job = getJob(jobId);
        return job.getTask()
                .getStatus();
    }

    public void cancel(int jobId) {
        JobsProcessor.cancel(jobId);
    }

    public JobsProcessor.Job getJob(int jobId) {
        // Linear scan of the current job list; the first job with a matching ID wins, otherwise a
        // JobNotFoundException with a formatted message is thrown.
        Optional<JobsProcessor.Job> jobOpt = JobsProcessor.list().stream()
                .filter(j -> j.getId() == jobId)
                .findFirst();

        return jobOpt.orElseThrow(() -> new JobNotFoundException(McpMessages.format("NO_JOBS_FOUND_WITH_ID", jobId)));
    }

    /**
     * The shorter constructors leave taskName and wait4 null.
     */
    public record Task(ScriptRunnerContext ctx, String cmdToRun, String taskName, List<String> wait4) {
        public Task(ScriptRunnerContext ctx, String cmdToRun) {
            this(ctx, cmdToRun, null, null);
        }

        public Task(ScriptRunnerContext ctx, String cmdToRun, String taskName) {
            this(ctx, cmdToRun, taskName, null);
        }
    }

    public static Duration defaultLongPollingDuration() {
        return DEFAULT_LONG_POLLING_DURATION;
    }
}

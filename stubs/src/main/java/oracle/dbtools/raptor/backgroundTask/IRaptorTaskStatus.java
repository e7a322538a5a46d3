/* Stand-in for SQLcl's background task status. */
package oracle.dbtools.raptor.backgroundTask;

public enum IRaptorTaskStatus {
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}

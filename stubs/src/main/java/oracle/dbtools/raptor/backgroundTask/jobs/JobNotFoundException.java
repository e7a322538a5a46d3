/* Stand-in for SQLcl's unknown-job failure. */
package oracle.dbtools.raptor.backgroundTask.jobs;

public class JobNotFoundException extends RuntimeException {
    public JobNotFoundException(String message) {
        super(message);
    }
}

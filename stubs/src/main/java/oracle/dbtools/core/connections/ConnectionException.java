/* Stand-in for SQLcl's ConnectionException. */
package oracle.dbtools.core.connections;

public class ConnectionException extends RuntimeException {
    private ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ConnectionException of(String message) {
        return new ConnectionException(message, null);
    }

    public static ConnectionException of(Throwable cause) {
        return new ConnectionException(cause.getLocalizedMessage(), cause);
    }
}

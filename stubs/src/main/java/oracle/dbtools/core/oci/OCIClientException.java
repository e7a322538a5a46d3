/* Stand-in for the OCI client's failure. */
package oracle.dbtools.core.oci;

public class OCIClientException extends Exception {
    private OCIClientException(Throwable cause) {
        super(cause.getLocalizedMessage(), cause);
    }

    public static OCIClientException of(Throwable cause) {
        return new OCIClientException(cause);
    }
}

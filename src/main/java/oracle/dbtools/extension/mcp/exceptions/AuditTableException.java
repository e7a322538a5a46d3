/*
 * Checked exception with the usual Exception constructors, so callers must catch or declare it;
 * the protected form lets subclasses turn off suppression or stack-trace capture.
 */
package oracle.dbtools.extension.mcp.exceptions;

public class AuditTableException extends Exception {
	public AuditTableException() {}

	public AuditTableException(String message) {
		super(message);
	}

	public AuditTableException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuditTableException(Throwable cause) {
		super(cause);
	}

	protected AuditTableException(String message, Throwable cause,
								  boolean enableSuppression,
								  boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}

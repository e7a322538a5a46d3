/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package oracle.dbtools.extension.mcp.exceptions;

public class UnAuthorizedActionException extends IllegalStateException {
	public UnAuthorizedActionException(String message) {
		super(message);
	}
}

package oracle.dbtools.extension.mcp.exceptions;

import io.modelcontextprotocol.spec.McpError;
import io.modelcontextprotocol.spec.McpSchema;

/**
 * An McpError carrying a JSON-RPC error object, so it is reported to the client as a
 * protocol-level error.
 */
public class ArgumentException extends McpError {

    /**
     * Create an exception with the given error JSON.
     */
    public ArgumentException(McpSchema.JSONRPCResponse.JSONRPCError jsonRpcError) {
        super(jsonRpcError);
    }

    /**
     * Create an exception with a message and error code = -32602 - JSON RPC -
     * Invalid Params.
     */
    public ArgumentException(String message) {
        // No data payload is attached; only the code and the message reach the client.
        super(new McpSchema.JSONRPCResponse.JSONRPCError(McpSchema.ErrorCodes.INVALID_PARAMS, message, null));
    }

    @Override
    public McpSchema.JSONRPCResponse.JSONRPCError getJsonRpcError() {
        return super.getJsonRpcError();
    }
}

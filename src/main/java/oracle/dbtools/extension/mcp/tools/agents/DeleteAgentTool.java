/*
 * Registers an MCP tool that removes a named agent through QueryUtils.deleteAgent on the current
 * connection. The handler reads agent_name and an optional model and returns an error result when
 * no connection is open. Otherwise it logs the request, deletes the agent and reports
 * AGENT_DELETED. Any exception becomes an MCP_ERROR result with the error flag set, and the
 * mcp/agents feature flag decides whether the tool is offered.
 */
package oracle.dbtools.extension.mcp.tools.agents;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class DeleteAgentTool implements Mcp.Feature {
    final String toolName = "delete_agent";
    final String toolTitle = "Delete Agent";
    final String toolDesc = "Delete a given Agent by Name";

    @Override
    public void configure(Mcp.Definition definition) {
        McpServer.SingleSessionSyncSpecification specification = definition.specification();

        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(toolDesc)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.DELETE_AGENT_SCHEMA))
                .build();

        specification.toolCall(tool, (exchange, args) -> {
            try {
                // If no ScriptRunnerContext is registered, a context is created for this call
                // only; the connection check below decides whether to go on.
                ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class).orElseGet(ScriptRunnerContext::new);
                String agentName = McpUtils.requiredArgument(args.arguments(), "agent_name");
                // model is read only so the log entry can record it; the delete itself never uses
                // it.
                String model = McpUtils.optionalArgument(args.arguments(), "model", McpUtils.MODEL_DEFAULT_VALUE);

                // Returning here skips both the log entry and the delete, so a call without a
                // connection leaves no trace.
                if (ctx.getCurrentConnection() == null) {
                    List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.getString("AGENTS_NOT_CONNECTED")));
                    return new McpSchema.CallToolResult(errorContent, true, null, null);
                }

                // Logging precedes the delete, so an attempt is recorded even if deleteAgent
                // throws.
                McpUtils.mcpLogs(ctx, toolName, model, exchange.getClientInfo().name(), McpUtils.McpCapabilities.TOOL,
                        McpMessages.format("AGENT_LOG_DELETE", agentName));

                QueryUtils.deleteAgent(ctx.getCurrentConnection(), agentName);

                // The reported name is the argument the caller sent, not a value returned by the
                // delete.
                return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(McpMessages.format("AGENT_DELETED", agentName))), false, null, null);
            } catch (Exception e) {
                // Every exception, from argument reading, logging or the delete, ends here as a
                // result flagged as an error.
                List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage())));
                return new McpSchema.CallToolResult(errorContent, true, null, null);
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return FeatureFlag.of("mcp", "agents").isEnabled();
    }

}

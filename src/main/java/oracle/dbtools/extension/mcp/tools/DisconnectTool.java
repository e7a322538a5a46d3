package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.Map;

import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

public class DisconnectTool {
    final String toolName = "disconnect";
    final String toolTitle = "Disconnect";
    final String toolDesc = "Disconnect from the connected Oracle database.";

    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(toolDesc)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.DISCONNECT_SCHEMA))
                .build();

        return new McpServerFeatures.SyncToolSpecification(tool, (exchange, request) -> {
            try {
                Map<String, Object> args = request.arguments();
                String model = McpUtils.optionalArgument(args, "model", McpUtils.MODEL_DEFAULT_VALUE);
                String client = McpUtils.optionalArgument(args, "mcp_client", exchange.getClientInfo().name());

                if (ctx.getCurrentConnection() == null) {
                    List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.getString(McpMessages.NOT_CONNECTED)));
                    return new McpSchema.CallToolResult(errorContent, true, null, null);
                }

                McpUtils.mcpLogs(ctx, toolName, model, client, McpUtils.McpCapabilities.TOOL,
                        McpMessages.getString(McpMessages.DISCONNECT_LOG_MESSAGE));

                SqlClCommandsRunner.builder()
                        .context(ctx)
                        .connection(ctx.getCurrentConnection())
                        .build()
                        .run("disconnect");

                return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(McpMessages.getString(McpMessages.DISCONNECTED_SUCCESSFULLY))), false, null, null);
            } catch (Exception e) {
                List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage())));
                return new McpSchema.CallToolResult(errorContent, true, null, null);
            }
        });
    }
}

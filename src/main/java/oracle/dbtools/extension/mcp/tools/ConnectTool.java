package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

public class ConnectTool {
    final String toolName = "connect";
    final String toolTitle = "Connect";
    final String toolDesc = "Connect to the Oracle database of a saved connection (see list-connections). "
            + "Returns the database's NLS parameters and character set.";

    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(toolDesc)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.CONNECT_SCHEMA))
                .build();

        return new McpServerFeatures.SyncToolSpecification(tool, (exchange, request) -> {
            try {
                Map<String, Object> args = request.arguments();
                String connectionName = McpUtils.requiredArgument(args, "connection_name");
                String model = McpUtils.optionalArgument(args, "model", McpUtils.MODEL_DEFAULT_VALUE);
                String client = McpUtils.optionalArgument(args, "mcp_client", exchange.getClientInfo().name());

                String output = SqlClCommandsRunner.builder()
                        .context(ctx)
                        .connection(ctx.getCurrentConnection())
                        .build()
                        .run("connect -name " + connectionName);

                Connection connection = ctx.getCurrentConnection();
                if (connection == null) {
                    List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(
                            McpMessages.format(McpMessages.CONNECTION_NOT_ESTABLISHED, connectionName, output.trim())));
                    return new McpSchema.CallToolResult(errorContent, true, null, null);
                }

                McpUtils.mcpLogs(ctx, toolName, model, client, McpUtils.McpCapabilities.TOOL,
                        McpMessages.format(McpMessages.CONNECT_LOG_MESSAGE, connectionName));

                String text = "### Successfully connected to: " + connectionName + "\n\n"
                        + "### Database NLS parameters:\n" + QueryUtils.getNlsParams(connection) + "\n"
                        + "### Database character set:\n" + QueryUtils.getCharacterSet(connection);
                return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(text)), false, null, null);
            } catch (Exception e) {
                List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage())));
                return new McpSchema.CallToolResult(errorContent, true, null, null);
            }
        });
    }
}

package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.ConnectionDetailsFactory;
import oracle.dbtools.extension.mcp.utils.ConnectionFilter;
import oracle.dbtools.extension.mcp.utils.ConnectionType;
import oracle.dbtools.extension.mcp.utils.ConnectionUtils;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ListConnectionsTool {
    final String toolName = "list-connections";
    final String toolTitle = "List Connections";
    final String toolDesc = "List the saved Oracle database connections (SQLcl named connections), one a line. "
            + "Use a name from this list with the connect tool.";

    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(toolDesc)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.LIST_CONNECTIONS_SCHEMA))
                .build();

        return new McpServerFeatures.SyncToolSpecification(tool, (exchange, request) -> {
            try {
                Map<String, Object> args = request.arguments();
                String model = McpUtils.optionalArgument(args, "model", McpUtils.MODEL_DEFAULT_VALUE);
                String client = McpUtils.optionalArgument(args, "mcp_client", exchange.getClientInfo().name());

                List<ConnectionFilter> filters = new ArrayList<>();
                String name = McpUtils.optionalArgument(args, "filter", null);
                if (name != null) {
                    filters.add(ConnectionFilter.NameFilter.of(name));
                }
                String type = McpUtils.optionalArgument(args, "connection_type", null);
                if (type != null) {
                    filters.add(ConnectionFilter.ConnectionTypeFilter.of(ConnectionType.valueOf(type.toUpperCase())));
                }
                String user = McpUtils.optionalArgument(args, "user", null);
                if (user != null) {
                    filters.add(ConnectionFilter.UserFilter.of(user));
                }
                boolean showDetails = Boolean.parseBoolean(McpUtils.optionalArgument(args, "show_details", "false"));

                String logMessage = McpMessages.getString(McpMessages.LIST_CONNECTION_LOG_MESSAGE);
                if (ctx.getCurrentConnection() != null) {
                    McpUtils.mcpLogs(ctx, toolName, model, client, McpUtils.McpCapabilities.TOOL, logMessage);
                } else {
                    McpUtils.appendMcpLogFile(toolName, model, client, logMessage);
                }

                String connections = ConnectionUtils.listConnections(showDetails, filters.toArray(new ConnectionFilter[0]))
                        .stream()
                        .map(ConnectionDetailsFactory.ConnectionDetails::getConnectionDisplay)
                        .collect(Collectors.joining("\n"));
                String text = connections.isEmpty() ? McpMessages.getString("NO_CONNECTIONS_FOUND") : connections;

                return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(text)), false, null, null);
            } catch (Exception e) {
                List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage())));
                return new McpSchema.CallToolResult(errorContent, true, null, null);
            }
        });
    }
}

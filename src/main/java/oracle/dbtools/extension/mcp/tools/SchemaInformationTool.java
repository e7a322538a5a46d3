package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.Map;

import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SchemaInformationTool implements Mcp.Feature {
    final String toolName = "schema-information";
    final String toolTitle = "Schema Information";
    final String toolDesc = "Describe the tables and views of a schema of the connected Oracle database: "
            + "`basic` lists them, `full` (default) adds their columns and types, `ddl` gives compact CREATE statements. "
            + McpUtils.MCP_MESSAGE_NOTE;

    @Override
    public void configure(Mcp.Definition definition) {
        McpServer.SingleSessionSyncSpecification specification = definition.specification();

        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(toolDesc)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.SCHEMA_INFORMATION_SCHEMA))
                .build();

        specification.toolCall(tool, (exchange, request) -> {
            try {
                ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class)
                        .orElseGet(ScriptRunnerContext::new);
                Map<String, Object> args = request.arguments();
                String model = McpUtils.optionalArgument(args, "model", McpUtils.MODEL_DEFAULT_VALUE);
                String client = McpUtils.optionalArgument(args, "mcp_client", exchange.getClientInfo().name());

                if (ctx.getCurrentConnection() == null) {
                    List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.getString(McpMessages.NOT_CONNECTED)));
                    return new McpSchema.CallToolResult(errorContent, true, null, null);
                }

                String schema = McpUtils.optionalArgument(args, "schema", ctx.getCurrentConnection().getSchema());
                String objectsList = McpUtils.optionalArgument(args, "objects_list", null);
                String subObjectListRegEx = McpUtils.optionalArgument(args, "sub_object_list_regex", null);
                String detail = McpUtils.optionalArgument(args, "detail", "full").toLowerCase();

                McpUtils.mcpLogs(ctx, toolName, model, client, McpUtils.McpCapabilities.TOOL,
                        McpMessages.format(McpMessages.SCHEMA_METADATA_LOG_MESSAGE, schema, detail));

                String metadata = switch (detail) {
                    case "basic" -> QueryUtils.getSchemaObjectsBasic(ctx, schema, objectsList, subObjectListRegEx);
                    case "ddl" -> QueryUtils.getOptimizedDdl(ctx, schema, objectsList, subObjectListRegEx);
                    default -> QueryUtils.getSchemaObjectsFull(ctx, schema, objectsList, subObjectListRegEx);
                };
                return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(metadata)), false, null, null);
            } catch (Exception e) {
                List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage())));
                return new McpSchema.CallToolResult(errorContent, true, null, null);
            }
        });
    }
}

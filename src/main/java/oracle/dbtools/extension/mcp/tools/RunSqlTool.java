package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;

import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.background.JobsHandler;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class RunSqlTool {
    final String toolName = "run-sql";
    final String toolTitle = "Run SQL";
    final String toolDesc = "Run a SQL statement or query on the connected Oracle database. Query results come back as "
            + McpUtils.MCP_RETURN_FORMAT + ". A statement that runs long goes on as a background job: follow it with "
            + "dbtools-get-tool-request. " + McpUtils.MCP_MESSAGE_NOTE;

    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(toolDesc)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.RUN_SQL_SCHEMA))
                .build();

        return new McpServerFeatures.SyncToolSpecification(tool, (exchange, request) ->
                submit(ctx, exchange, request.arguments(), toolName, "sql",
                        (sql, model) -> McpUtils.injectAfterFirstWord(sql, "/* LLM in use is " + McpUtils.sanitizeSqlComments(model) + " */")));
    }

    /**
     * Run a script of the tool's required argument, prepared with the model's name, on the connected database as a
     * background job, and wait for it for the default long polling duration
     */
    static McpSchema.CallToolResult submit(ScriptRunnerContext ctx, McpSyncServerExchange exchange, Map<String, Object> args,
            String toolName, String scriptArgument, BinaryOperator<String> prepare) {
        try {
            String script = McpUtils.requiredArgument(args, scriptArgument);
            String model = McpUtils.optionalArgument(args, "model", McpUtils.MODEL_DEFAULT_VALUE);
            String client = McpUtils.optionalArgument(args, "mcp_client", exchange.getClientInfo().name());

            if (ctx.getCurrentConnection() == null) {
                List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.getString(McpMessages.NOT_CONNECTED)));
                return new McpSchema.CallToolResult(errorContent, true, null, null);
            }

            String prepared = prepare.apply(script, model);
            McpUtils.mcpLogs(ctx, toolName, model, client, McpUtils.McpCapabilities.TOOL, prepared);

            ctx.putProperty("sqlformat", "csv");
            String result = new JobsHandler().submit(new JobsHandler.Task(ctx, prepared), JobsHandler.defaultLongPollingDuration());

            return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(result)), false, null, null);
        } catch (Exception e) {
            List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage())));
            return new McpSchema.CallToolResult(errorContent, true, null, null);
        }
    }
}

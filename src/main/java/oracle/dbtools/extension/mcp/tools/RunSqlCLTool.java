package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class RunSqlCLTool {
    final String toolName = "run-sqlcl";
    final String toolTitle = "Run SQLcl";
    final String toolDesc = "Run a SQLcl command (for example `set sqlformat json`, `dg show configuration`) on the "
            + "connected Oracle database, and return what SQLcl prints. A command that runs long goes on as a "
            + "background job: follow it with dbtools-get-tool-request. " + McpUtils.MCP_MESSAGE_NOTE;

    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(toolDesc)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.RUN_SQLCL_SCHEMA))
                .build();

        return new McpServerFeatures.SyncToolSpecification(tool, (exchange, request) ->
                RunSqlTool.submit(ctx, exchange, request.arguments(), toolName, "sqlcl", (sqlcl, model) -> sqlcl));
    }
}

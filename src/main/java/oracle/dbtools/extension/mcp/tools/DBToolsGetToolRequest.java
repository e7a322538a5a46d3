package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.Map;

import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.mcp.background.JobsAction;
import oracle.dbtools.mcp.background.JobsHandler;
import oracle.dbtools.raptor.backgroundTask.jobs.JobNotFoundException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class DBToolsGetToolRequest implements Mcp.Feature {
    final String toolName = "dbtools-get-tool-request";
    final String toolTitle = "Get Tool Request";
    final String toolDesc = "Follow a command that run-sql or run-sqlcl set running in the background: "
            + "action `status` (default) gives the job's status, `results` its output so far, `cancel` stops it. "
            + McpUtils.MCP_MESSAGE_NOTE;

    @Override
    public void configure(Mcp.Definition definition) {
        McpServer.SingleSessionSyncSpecification specification = definition.specification();

        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(toolDesc)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.GET_TOOL_REQUEST_SCHEMA))
                .build();

        specification.toolCall(tool, (exchange, request) -> {
            try {
                ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class)
                        .orElseGet(ScriptRunnerContext::new);
                Map<String, Object> args = request.arguments();
                String jobIdText = McpUtils.requiredArgument(args, "job_id");
                JobsAction action = JobsAction.valueOfIgnoreCase(McpUtils.optionalArgument(args, "action", JobsAction.STATUS.displayName()));
                String model = McpUtils.optionalArgument(args, "model", McpUtils.MODEL_DEFAULT_VALUE);
                String client = McpUtils.optionalArgument(args, "mcp_client", exchange.getClientInfo().name());

                int jobId;
                try {
                    jobId = Integer.parseInt(jobIdText.trim());
                } catch (NumberFormatException e) {
                    List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.format(McpMessages.INVALID_JOB_ID, jobIdText)));
                    return new McpSchema.CallToolResult(errorContent, true, null, null);
                }

                String logMessage = McpMessages.format(McpMessages.JOB_STATUS_LOG_MESSAGE, action.displayName(), jobIdText);
                if (ctx.getCurrentConnection() != null) {
                    McpUtils.mcpLogs(ctx, toolName, model, client, McpUtils.McpCapabilities.TOOL, logMessage);
                } else {
                    McpUtils.appendMcpLogFile(toolName, model, client, logMessage);
                }

                JobsHandler jobs = new JobsHandler();
                String text = switch (action) {
                    case STATUS -> jobs.getJobStatus(jobId).name();
                    case RESULTS -> jobs.getJobResult(jobId);
                    case CANCEL -> {
                        jobs.getJob(jobId);
                        jobs.cancel(jobId);
                        yield jobs.getJobStatus(jobId).name();
                    }
                    default -> throw new IllegalArgumentException(action.displayName());
                };
                return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(text)), false, null, null);
            } catch (JobNotFoundException e) {
                List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(e.getLocalizedMessage()));
                return new McpSchema.CallToolResult(errorContent, true, null, null);
            } catch (Exception e) {
                List<McpSchema.Content> errorContent = List.of(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage())));
                return new McpSchema.CallToolResult(errorContent, true, null, null);
            }
        });
    }
}

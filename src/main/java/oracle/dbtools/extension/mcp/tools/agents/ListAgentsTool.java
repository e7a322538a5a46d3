/*
 * Registers an MCP tool that lists the agents in the connected database. The handler reads only an
 * optional model and gets a context, returning an error result when that context has no current
 * connection. It then logs the request and asks QueryUtils.listAgents for the list, passing the
 * whole context. A null or empty list is answered with a NO_AGENTS_FOUND message and still counts
 * as a success; exceptions become MCP_ERROR results flagged as errors. The mcp/agents feature flag
 * gates the tool.
 */
package oracle.dbtools.extension.mcp.tools.agents;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ListAgentsTool implements Mcp.Feature {

    @Override
    public void configure(Mcp.Definition definition) {
        McpServer.SingleSessionSyncSpecification specification = definition.specification();
        // Unlike the other agent tools, the name and title are locals; being final, they can be
        // used inside the handler lambda for logging.
        final String toolName = "list_agents";
        final String toolTitle = "List Agents";

        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description("list all agents in the connected database")
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.LIST_AGENTS_SCHEMA))
                .build();

        specification.toolCall(tool, (exchange, args) -> {
            try {
                // When no ScriptRunnerContext is registered, one is created for this call only.
                ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class)
                        .orElseGet(ScriptRunnerContext::new);

                // model is the only argument read, and it serves just the log entry, defaulting to
                // McpUtils.MODEL_DEFAULT_VALUE.
                final String model = McpUtils.optionalArgument(args.arguments(), "model", McpUtils.MODEL_DEFAULT_VALUE);
                // A missing connection ends the call with AGENTS_NOT_CONNECTED before any logging
                // or query.
                if (ctx.getCurrentConnection() == null) {
                    List<McpSchema.Content> errorContent = List.of(
                            new McpSchema.TextContent(McpMessages.getString("AGENTS_NOT_CONNECTED")));
                    return new McpSchema.CallToolResult(errorContent, true, null, null);
                }

                McpUtils.mcpLogs(ctx, toolName, model, exchange.getClientInfo().name(), McpUtils.McpCapabilities.TOOL,
                        McpMessages.getString("LIST_IN_DB_AGENTS"));

                // listAgents receives the full context, not only its connection as the other agent
                // helpers do.
                String agents = QueryUtils.listAgents(ctx);

                List<McpSchema.Content> metadata = new ArrayList<>();
                // Both null and "" count as no agents, so the client always gets some text back,
                // never an empty content list.
                if (agents != null && !agents.isEmpty()) {
                    metadata.add(new McpSchema.TextContent(agents));
                } else {
                    metadata.add(new McpSchema.TextContent(McpMessages.getString("NO_AGENTS_FOUND")));
                }

                // The result is a success even when no agents were found; only a missing
                // connection or an exception sets the error flag.
                return new McpSchema.CallToolResult(metadata, false, null, null);
            } catch (Exception e) {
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

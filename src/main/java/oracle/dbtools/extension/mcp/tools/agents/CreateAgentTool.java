/*
 * Registers an MCP tool that creates a database agent from a specification document the caller
 * supplies. configure builds the tool descriptor with its input schema, then attaches a handler.
 * The handler reads the agent name, the spec and an optional model, checks for an open connection,
 * writes a log entry and passes the name and spec to QueryUtils.createAgent on that connection.
 * Every outcome comes back as a CallToolResult and is never thrown: a not-connected message or the
 * caught exception's text with the error flag set, or a created confirmation otherwise. isEnabled
 * makes the tool depend on the mcp/agents feature flag.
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

public class CreateAgentTool implements Mcp.Feature {

    /**
     * Name clients use to call the tool; the handler passes the same value to mcpLogs, so log
     * entries match the registered tool.
     */
    final String toolName = "create_agent";
    final String toolTitle = "Create an Agent";
    /**
     * Description sent to clients with the tool descriptor; the handler's behaviour does not read
     * or depend on this text.
     */
    final String description = """
        Creates a new AI agent based on an agent specification that conforms to the
        Oracle Open Agent Specification (Agent Spec) v26.1.0. Agent Spec is a
        framework‑agnostic JSON configuration language for defining the components,
        behavior, and capabilities of an agent or multi‑agent system, enabling the
        agent to be portable, reusable, and executable across compatible runtimes
        and frameworks. The tool validates the provided JSON spec against the
        Agent Spec schema and registers the defined agent for use in workflows,
        execution contexts, or API invocations.

        Arguments:
          toolName (String):
            A unique identifier for the agent being created. This name is used to
            reference the agent in subsequent calls, logs, and execution contexts.
            Use a clear, descriptive format (e.g., kebab‑case or snake_case) to
            ensure it is easily distinguishable.

          agentSpecJson (String):
            A JSON document representing the agent definition that follows the
            Open Agent Specification schema. The specification describes
            core agent metadata (name, description, id), inputs/outputs, system
            prompts, LLM configuration, tool integrations, and any workflow or
            behavior definitions. This document must be valid JSON and conform
            to the Agent Spec requirements.

        Returns:
          On success: a confirmation that the agent has been created, including
          identifying information about the agent.
          On error: a structured response indicating validation or registration
          failures, including details about schema mismatches or required fields.

        The Oracle Open Agent Specification enables consistent definition and
        reuse of agents and agentic systems across different frameworks and
        runtimes by using a standardized, versioned schema.""";


    @Override
    public void configure(Mcp.Definition definition) {
        McpServer.SingleSessionSyncSpecification specification = definition.specification();

        // The argument shape clients see comes from the shared Schemas registry under
        // CREATE_AGENT_SCHEMA and is not defined in this class.
        McpSchema.Tool tool = McpSchema.Tool.builder()
                .name(toolName)
                .title(toolTitle)
                .description(description)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.CREATE_AGENT_SCHEMA))
                .build();

        // The lambda runs once per client call; the try around its whole body turns any failure
        // into a result flagged as an error, so nothing reaches the server as an exception.
        specification.toolCall(tool, (exchange, args) -> {
            try {
                // When the definition holds no ScriptRunnerContext, a new one is built for this
                // call alone, and the connection check below then decides whether the call goes
                // on.
                ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class)
                        .orElseGet(ScriptRunnerContext::new);

                // Arguments are read before the connection check, so a failure while reading them
                // reaches the catch block ahead of any not-connected reply.
                String agentName = McpUtils.requiredArgument(args.arguments(), "agent_name");
                String agentSpec = McpUtils.requiredArgument(args.arguments(), "agent_spec");
                // model feeds only the log entry; when the client omits it,
                // McpUtils.MODEL_DEFAULT_VALUE is recorded.
                String model = McpUtils.optionalArgument(args.arguments(), "model", McpUtils.MODEL_DEFAULT_VALUE);

                // With no current connection the call ends here with the error flag true, and
                // nothing is logged or created.
                if (ctx.getCurrentConnection() == null) {
                    List<McpSchema.Content> errorContent = List.of(
                            new McpSchema.TextContent(McpMessages.getString("AGENTS_NOT_CONNECTED")));
                    return new McpSchema.CallToolResult(errorContent, true, null, null);
                }

                // The log entry is written before the create call, so it is recorded even when
                // creation then fails.
                McpUtils.mcpLogs(ctx, toolName, model, exchange.getClientInfo().name(), McpUtils.McpCapabilities.TOOL,
                        McpMessages.format("AGENT_LOG_CREATE", agentName));

                // The spec text goes to the database helper as received; any exception it raises
                // becomes the MCP_ERROR reply below.
                QueryUtils.createAgent(ctx.getCurrentConnection(), agentName, agentSpec);

                // A false error flag marks success, and the confirmation echoes the requested
                // agent name.
                return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(McpMessages.format("AGENT_CREATED", agentName))), false, null, null);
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

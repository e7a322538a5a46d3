/*
 * Adds a prompt with one goal argument to the server specification. On each request it reads a
 * Markdown template from the classpath, substitutes the goal and returns the text as a single user
 * message. Any exception from loading or formatting becomes an ordinary prompt result with a
 * localized error text instead of a protocol error.
 */
package oracle.dbtools.extension.mcp.prompts;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;

/**
 * Registers an MCP Prompt + builds it from the classpath Markdown resource.
 */
public class DevelopOrdsRestApiPrompt implements Mcp.Feature {

    public static final String NAME = "develop-oracle-rest-data-services-api";

    @Override
    public void configure(Mcp.Definition def) {
    	
        McpServer.SingleSessionSyncSpecification srv = def.specification();

        srv.prompts(new McpServerFeatures.SyncPromptSpecification(
            buildPrompt(),
            (exchange, request) -> {
                try {
                    return handleRequest(request);
                } catch (Exception e) {
                	// Some exceptions carry no message; toString then supplies at least the class
                	// name, so the error text never shows null.
                	String message = e.getMessage() == null ? e.toString() : e.getMessage();
                    return new McpSchema.GetPromptResult(
                            McpMessages.getString("ORDS_REST_API_PROMPT_ERROR_TITLE"),
                            List.of(
                                new McpSchema.PromptMessage(
                                    McpSchema.Role.USER,
                                    new McpSchema.TextContent(
                                    		McpMessages.format("UNABLE_TO_LOAD_PROMPT_TEMPLATE_WITH_ERROR", message))))
                    );
                }
            }
        ));
    }
    
    private McpSchema.Prompt buildPrompt() {
        // The goal is declared required, yet a missing goal is not rejected; formatting replaces
        // it with an empty string.
        List<McpSchema.PromptArgument> args = List.of(
                arg("goal", McpMessages.getString("ORDS_REST_API_PROMPT_GOAL_ARG_DESCRIPTION"), true));

        return new McpSchema.Prompt(
                NAME,
                McpMessages.getString("ORDS_REST_API_PROMPT_DESCRIPTION"),
                args
        );
    }

    private McpSchema.PromptArgument arg(String name, String desc, boolean required) {
        return new McpSchema.PromptArgument(name, desc, required);
    }

    private String loadAndFormatPromptText(Map<String, Object> args) throws Exception {
        String resource = "oracle/dbtools/extension/mcp/prompts/DevelopOrdsRestApiPrompt.md";

        String text;
        // A missing resource gives a null stream, reported as an IllegalStateException that the
        // handler turns into the error result; try-with-resources closes both streams.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException(McpMessages.format("PROMPT_RESOURCE_NOT_FOUND_EXCEPTION", resource));
            }
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                // lines() drops every line terminator, and joining with a newline restores them as
                // LF only with no final newline, so a CRLF file comes out with LF endings.
                text = r.lines().collect(Collectors.joining("\n"));
            }
        }

        Object goal = args.get("goal");

        // Replacement is literal and covers every occurrence: with goal orders API each ${goal}
        // becomes orders API, and a non-string goal is written by its toString.
        text = text.replace("${goal}", goal == null ? "" : goal.toString());

        return text;
    }

    private McpSchema.GetPromptResult handleRequest(McpSchema.GetPromptRequest req) throws Exception {
        // A request without arguments becomes an empty map, so the goal lookup returns null
        // instead of throwing.
        Map<String, Object> args = req.arguments() == null ? Map.of() : req.arguments();
        String promptText = loadAndFormatPromptText(args);

        return new McpSchema.GetPromptResult(
                McpMessages.getString("ORDS_REST_API_PROMPT_TITLE"),
                List.of(
                    new McpSchema.PromptMessage(
                        McpSchema.Role.USER,
                        new McpSchema.TextContent(promptText)
                    )
                )
        );
    }
}

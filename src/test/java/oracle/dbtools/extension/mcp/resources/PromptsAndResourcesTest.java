package oracle.dbtools.extension.mcp.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.modelcontextprotocol.spec.McpSchema;

import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.dbtools.mcp.container.TestServer;

class PromptsAndResourcesTest {

    static String promptText(TestServer server, Map<String, Object> arguments) {
        McpSchema.GetPromptResult prompt = server.client.getPrompt(
                new McpSchema.GetPromptRequest("develop-oracle-rest-data-services-api", arguments));
        assertEquals("Develop an Oracle REST Data Services API", prompt.description());
        return ((McpSchema.TextContent) prompt.messages().get(0).content()).text();
    }

    static McpSchema.TextResourceContents read(TestServer server, String uri) {
        return (McpSchema.TextResourceContents) server.client.readResource(new McpSchema.ReadResourceRequest(uri)).contents().get(0);
    }

    @Test
    void ordsPromptCarriesTheGoal() throws Exception {
        try (TestServer server = TestServer.start()) {
            String withGoal = promptText(server, Map.of("goal", "list the orders of a customer"));
            assertTrue(withGoal.contains("Goal: list the orders of a customer") && withGoal.contains("ORDS.DEFINE_HANDLER"), withGoal);
            String withoutGoal = promptText(server, Map.of());
            assertTrue(withoutGoal.contains("ORDS.ENABLE_SCHEMA") && !withoutGoal.contains("${goal}"), withoutGoal);
        }
    }

    @Test
    void connectionHelperPromptGivesItsGuide() throws Exception {
        try (TestServer server = TestServer.start()) {
            String guide = ((McpSchema.TextContent) server.client.getPrompt(new McpSchema.GetPromptRequest("connection-helper",
                    Map.of())).messages().get(0).content()).text();
            assertTrue(guide.contains("CONNECT -save"), guide);
        }
    }

    @Test
    void dataGuardResourcesReadTheirMarkdown() throws Exception {
        try (TestServer server = TestServer.start()) {
            McpSchema.TextResourceContents commands = read(server, "sqlcl://dataguard/commands");
            assertEquals("text/markdown", commands.mimeType());
            assertTrue(commands.text().contains("dg switchover to <name>"), commands.text());
            McpSchema.TextResourceContents views = read(server, "sqlcl://dataguard/fixed-views");
            assertTrue(views.text().contains("V$DATAGUARD_STATS"), views.text());
        }
    }
}

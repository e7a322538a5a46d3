/*
 * Checks how the MCP server is assembled and shut down. It covers which tools, prompts and
 * resources a stdio server offers, that closing the client ends both the server and a watched
 * session, and that the agent tools depend on the mcp.agents flag. It also checks that the
 * ExistingMcpContainer builder offers a smaller set. The transport tests use McpRig to join server
 * and client transports in one process without a TestServer.
 */
package oracle.dbtools.mcp.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpServerSession;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.mcp.api.TransportCloseWatcher;
import oracle.dbtools.mcp.transport.McpRig;
import reactor.core.publisher.Mono;

class McpServerTest {
    /**
     * The tools a default server offers; the agent tools appear only when the flag is set.
     */
    static final Set<String> CORE_TOOLS = Set.of("list-connections", "connect", "disconnect", "run-sql", "run-sqlcl",
            "schema-information", "dbtools-get-tool-request");
    static final Set<String> AGENT_TOOLS = Set.of("list_agents", "create_agent", "execute_agent", "describe_agent",
            "delete_agent");

    /**
     * Gathers the tool names the server reports as a set, so the order of the listing does not
     * matter.
     */
    static Set<String> toolNames(TestServer server) {
        return server.client.listTools().tools().stream().map(McpSchema.Tool::name).collect(Collectors.toSet());
    }

    @Test
    void startServesToolsPromptsAndResourcesUntilTheClientCloses() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // This server is not closed with try-with-resources. The test ends it by closing the
        // client, and the onClose latch records that the server noticed.
        TestServer server = new TestServer(Mcp.stdio().onClose(closed::countDown));

        assertEquals(CORE_TOOLS, toolNames(server));
        assertEquals(Set.of("connection-helper", "develop-oracle-rest-data-services-api"), server.client.listPrompts()
                .prompts().stream().map(McpSchema.Prompt::name).collect(Collectors.toSet()));
        assertEquals(Set.of("sqlcl://dataguard/commands", "sqlcl://dataguard/fixed-views"), server.client.listResources()
                .resources().stream().map(McpSchema.Resource::uri).collect(Collectors.toSet()));

        server.client.closeGracefully();
        // Waits at most 10 seconds, so a server that never notices the close fails the test
        // instead of hanging it.
        assertTrue(closed.await(10, TimeUnit.SECONDS), "closing the client's stream ends the server");
    }

    @Test
    void closingTheClientClosesTheWatchedSession() throws Exception {
        CountDownLatch sessionClosed = new CountDownLatch(1);
        try (McpRig rig = McpRig.of()) {
            // The factory builds a session whose close handler counts the latch down. Closing only
            // the client end of the rig must reach that session through the watcher.
            TransportCloseWatcher.of(rig.serverTransport()).setSessionFactory(transport -> new McpServerSession("s",
                    Duration.ofSeconds(5), transport, null, Map.of(), Map.of(), () -> Mono.fromRunnable(sessionClosed::countDown)));
            rig.clientTransport().close();
            assertTrue(sessionClosed.await(10, TimeUnit.SECONDS), "the session behind the watcher is closed too");
        }
    }

    @Test
    void agentToolsAreListedOnlyWithTheFlag() throws Exception {
        // Set before the server starts and cleared in finally, so the second server below starts
        // without it.
        System.setProperty("mcp.agents", "true");
        try (TestServer server = TestServer.start()) {
            assertTrue(toolNames(server).containsAll(AGENT_TOOLS));
        } finally {
            System.clearProperty("mcp.agents");
        }
        try (TestServer server = TestServer.start()) {
            assertTrue(toolNames(server).stream().noneMatch(AGENT_TOOLS::contains));
        }
    }

    @Test
    void existingContainerServesTheCoreTools() throws Exception {
        try (TestServer server = new TestServer(ExistingMcpContainer.builder())) {
            // This builder offers only five of the core tools and only the connection-helper
            // prompt.
            assertEquals(Set.of("list-connections", "connect", "disconnect", "run-sql", "run-sqlcl"), toolNames(server));
            assertEquals(List.of("connection-helper"), server.client.listPrompts().prompts().stream()
                    .map(McpSchema.Prompt::name).toList());
            // disconnect still answers here, reporting that no connection is open.
            assertTrue(TestServer.text(server.call("disconnect")).startsWith("Not connected"));
        }
    }

    @Test
    void rigJoinsAClientToAServerInOneProcess() {
        try (McpRig rig = McpRig.of().withServer().withClient()) {
            // The rig's server names itself rig, and the initialize handshake passes that name
            // back to the client.
            assertEquals("rig", rig.client().initialize().serverInfo().name());
        }
    }
}

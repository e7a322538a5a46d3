/*
 * Checks the agent tools, which are offered only when the mcp.agents system property is true. The
 * property is therefore set before each test and cleared after it, so tests elsewhere see the
 * default. One test follows an agent through create, list, describe, execute and delete, then
 * checks each call's row in the audit log. The other shows that calls without a connection and
 * failures raised by the database's DBMS_AI_AGENT procedures come back as error results.
 */
package oracle.dbtools.extension.mcp.tools.agents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.modelcontextprotocol.spec.McpSchema;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.dbtools.mcp.container.TestServer;

class AgentToolsTest {
    /**
     * The spec has one input and two outputs. Only order_id is an input, so executing it fills
     * order_id from the inputs and leaves status null.
     */
    static final String SPEC = "{\"component_type\": \"Flow\", \"name\": \"orders\", \"description\": \"Order lookup\","
            + " \"inputs\": [{\"title\": \"order_id\", \"type\": \"string\"}],"
            + " \"outputs\": [{\"title\": \"order_id\", \"type\": \"string\"}, {\"title\": \"status\", \"type\": \"string\"}]}";

    @BeforeEach
    void enableAgents() {
        System.setProperty("mcp.agents", "true");
    }

    @AfterEach
    void disableAgents() {
        System.clearProperty("mcp.agents");
    }

    /**
     * Calls a tool, fails the test if the result is not an error, and returns the error text.
     */
    static String error(TestServer server, String tool, Object... arguments) {
        McpSchema.CallToolResult result = server.call(tool, arguments);
        assertTrue(result.isError(), tool + " should fail");
        return TestServer.text(result);
    }

    @Test
    void agentsAreCreatedListedDescribedExecutedAndDeleted() throws Exception {
        try (TestServer server = TestServer.start().save("agentdb")) {
            server.text("connect", "connection_name", "agentdb");
            assertEquals("No agents found", server.text("list_agents"));
            assertEquals("Agent orders created", server.text("create_agent", "agent_name", "orders", "agent_spec", SPEC, "model", "m-2"));
            assertTrue(server.text("list_agents").startsWith("\"AGENT_NAME\",\"DESCRIPTION\",\"CREATED\"\n\"orders\",\"Order lookup\","));
            String description = server.text("describe_agent", "agent_name", "orders");
            // create_time differs on every run, so only the start and the end of the description
            // are compared.
            assertTrue(description.startsWith("{\"name\":\"orders\",\"create_time\":") && description.endsWith(
                    "\"description\":\"Order lookup\",\"inputs\":[{\"title\":\"order_id\",\"type\":\"string\"}],"
                    + "\"outputs\":[{\"title\":\"order_id\",\"type\":\"string\"},{\"title\":\"status\",\"type\":\"string\"}]}"), description);
            // order_id is copied from the inputs; status is null because no input has that title.
            assertEquals("{\"order_id\":\"42\",\"status\":null}",
                    server.text("execute_agent", "agent_name", "orders", "inputs", "{\"order_id\": \"42\"}"));
            assertEquals("Agent orders deleted", server.text("delete_agent", "agent_name", "orders"));
            assertEquals("No agents found", server.text("list_agents"));

            // Only create_agent was given a model. Every other call is logged as UNKNOWN-LLM, one
            // row per call in the order made, including all three list_agents calls.
            assertEquals("\"END_POINT_NAME\",\"MODEL\"\n\"list_agents\",\"UNKNOWN-LLM\"\n\"create_agent\",\"m-2\"\n"
                    + "\"list_agents\",\"UNKNOWN-LLM\"\n\"describe_agent\",\"UNKNOWN-LLM\"\n\"execute_agent\",\"UNKNOWN-LLM\"\n"
                    + "\"delete_agent\",\"UNKNOWN-LLM\"\n\"list_agents\",\"UNKNOWN-LLM\"\n",
                    server.text("run-sql", "sql", "select end_point_name, model from dbtools$mcp_log where end_point_name like '%agent%' order by id"));
        }
    }

    @Test
    void agentErrorsComeBackAsErrorResults() throws Exception {
        try (TestServer server = TestServer.start().save("agenterr")) {
            String notConnected = "Not connected to a database. In-database agents need a connection: use the connect tool first.";
            // Every agent tool reports the missing connection, even for an agent that does not
            // exist or an empty inputs object.
            assertEquals(notConnected, error(server, "list_agents"));
            assertEquals(notConnected, error(server, "create_agent", "agent_name", "a", "agent_spec", SPEC));
            assertEquals(notConnected, error(server, "execute_agent", "agent_name", "a", "inputs", "{}"));
            assertEquals(notConnected, error(server, "describe_agent", "agent_name", "a"));
            assertEquals(notConnected, error(server, "delete_agent", "agent_name", "a"));

            server.text("connect", "connection_name", "agenterr");
            // Database failures come back as Error: followed by the ORA message the procedure
            // raised.
            assertTrue(error(server, "create_agent", "agent_name", "a", "agent_spec", "not json").startsWith("Error: ORA-40441: JSON syntax error in AGENT_SPEC"));
            assertTrue(error(server, "create_agent", "agent_name", "a", "agent_spec", "{\"name\": \"a\"}").startsWith("Error: ORA-20051: AGENT_SPEC must be a JSON object with inputs and outputs"));
            assertTrue(error(server, "execute_agent", "agent_name", "nope", "inputs", "{}").startsWith("Error: ORA-20050: agent nope does not exist"));
            assertTrue(error(server, "describe_agent", "agent_name", "nope").startsWith("Error: ORA-20050: agent nope does not exist"));
            assertTrue(error(server, "delete_agent", "agent_name", "nope").startsWith("Error: ORA-20050: agent nope does not exist"));
            // A missing agent_name is reported by the tool without an ORA code.
            assertEquals("Error: agent_name parameter is required", error(server, "describe_agent"));
        }
    }
}

/* Stand-in for Oracle AI Database's DBMS_AI_AGENT package on H2. Agents (Agent Spec JSON) are stored in
 * SYS.AI_AGENTS. No language model can be reached here, so EXECUTE_AGENT answers each output that the spec's
 * top-level component declares with the input of the same title (null where there is none). */
package oracle.database.h2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class DbmsAiAgent {
    private static final ObjectMapper JSON = new ObjectMapper();

    private DbmsAiAgent() {
    }

    /** CREATE_AGENT(AGENT_NAME, AGENT_SPEC): checks the spec and stores it under the name. */
    public static void createAgent(Connection connection, String agentName, String agentSpec) throws SQLException {
        JsonNode spec = parse(agentSpec, "AGENT_SPEC");
        if (!spec.path("inputs").isArray() || !spec.path("outputs").isArray()) {
            throw new SQLException("ORA-20051: AGENT_SPEC must be a JSON object with inputs and outputs arrays");
        }
        try (PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO SYS.AI_AGENTS(AGENT_NAME, DESCRIPTION, AGENT_SPEC) VALUES (?, ?, ?)")) {
            insert.setString(1, agentName);
            insert.setString(2, spec.path("description").asText(null));
            insert.setString(3, agentSpec);
            insert.executeUpdate();
        }
    }

    /** EXECUTE_AGENT(AGENT_NAME, INPUTS) RETURN CLOB: a JSON object of the declared outputs. */
    public static String executeAgent(Connection connection, String agentName, String inputs) throws SQLException {
        JsonNode spec = parse(load(connection, agentName).getString("AGENT_SPEC"), "AGENT_SPEC");
        JsonNode given = parse(inputs, "INPUTS");
        ObjectNode outputs = JSON.createObjectNode();
        for (JsonNode output : spec.path("outputs")) {
            String title = output.path("title").asText();
            outputs.set(title, given.get(title));
        }
        return outputs.toString();
    }

    /** DESCRIBE_AGENT(AGENT_NAME, AGENT_DETAILS OUT): name, create_time, description, inputs and outputs. */
    public static String describeAgent(Connection connection, String agentName) throws SQLException {
        ResultSet agent = load(connection, agentName);
        JsonNode spec = parse(agent.getString("AGENT_SPEC"), "AGENT_SPEC");
        ObjectNode details = JSON.createObjectNode()
                .put("name", agent.getString("AGENT_NAME"))
                .put("create_time", agent.getTimestamp("CREATED").toInstant().toString())
                .put("description", agent.getString("DESCRIPTION"));
        details.set("inputs", spec.path("inputs"));
        details.set("outputs", spec.path("outputs"));
        return details.toString();
    }

    /** DELETE_AGENT(AGENT_NAME). */
    public static void deleteAgent(Connection connection, String agentName) throws SQLException {
        try (PreparedStatement delete = connection.prepareStatement("DELETE FROM SYS.AI_AGENTS WHERE AGENT_NAME = ?")) {
            delete.setString(1, agentName);
            if (delete.executeUpdate() == 0) {
                throw notFound(agentName);
            }
        }
    }

    private static ResultSet load(Connection connection, String agentName) throws SQLException {
        PreparedStatement select = connection.prepareStatement("SELECT * FROM SYS.AI_AGENTS WHERE AGENT_NAME = ?");
        select.setString(1, agentName);
        ResultSet agent = select.executeQuery();
        if (!agent.next()) {
            throw notFound(agentName);
        }
        return agent;
    }

    private static SQLException notFound(String agentName) {
        return new SQLException("ORA-20050: agent " + agentName + " does not exist");
    }

    private static JsonNode parse(String json, String argument) throws SQLException {
        try {
            JsonNode node = json == null ? null : JSON.readTree(json);
            if (node == null || !node.isObject()) {
                throw new SQLException("ORA-40441: " + argument + " is not a JSON object");
            }
            return node;
        } catch (JsonProcessingException e) {
            throw new SQLException("ORA-40441: JSON syntax error in " + argument + ": " + e.getOriginalMessage());
        }
    }
}

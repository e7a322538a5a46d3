package oracle.dbtools.extension.mcp.schemas;

import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;

/**
 * Input schemas of the MCP tools, one JSON file each beside this class
 */
public class Schemas {

    public enum SchemaName {
        LIST_CONNECTIONS_SCHEMA("list-connections"),
        CONNECT_SCHEMA("connect"),
        DISCONNECT_SCHEMA("disconnect"),
        RUN_SQL_SCHEMA("run-sql"),
        RUN_SQLCL_SCHEMA("run-sqlcl"),
        SCHEMA_INFORMATION_SCHEMA("schema-information"),
        GET_TOOL_REQUEST_SCHEMA("dbtools-get-tool-request"),
        LIST_AGENTS_SCHEMA("list-agents"),
        CREATE_AGENT_SCHEMA("create-agent"),
        EXECUTE_AGENT_SCHEMA("execute-agent"),
        DESCRIBE_AGENT_SCHEMA("describe-agent"),
        DELETE_AGENT_SCHEMA("delete-agent");

        private final String fileName;

        SchemaName(String fileName) {
            this.fileName = fileName + ".json";
        }
    }

    /**
     * Load a tool input schema
     *
     * @param name schema name
     * @return the JSON schema
     * @throws IllegalStateException if the schema is missing, unreadable or not a JSON schema
     */
    public static McpSchema.JsonSchema getSchema(SchemaName name) {
        String json;
        try (InputStream in = Schemas.class.getResourceAsStream(name.fileName)) {
            if (in == null) {
                throw new IllegalStateException(McpMessages.format(McpMessages.SCHEMA_NOT_FOUND_EXCEPTION, name.fileName));
            }
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(McpMessages.format(McpMessages.FAILED_TO_LOAD_SCHEMA_EXCEPTION, name.fileName, e.getLocalizedMessage()), e);
        }

        try {
            return Mcp.jsonSchema(json);
        } catch (UncheckedIOException e) {
            throw new IllegalStateException(McpMessages.format(McpMessages.FAILED_TO_PROCESS_SCHEMA_EXCEPTION, name.fileName, e.getLocalizedMessage()), e);
        }
    }
}

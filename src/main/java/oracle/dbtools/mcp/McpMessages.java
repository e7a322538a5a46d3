/*
 * Gives static access to localized MCP message text held in a resource bundle, through one shared
 * instance of a MessagesBase subclass. Callers pass one of the key constants to getString, get,
 * format or getInteger, and each call is forwarded to that instance's matching method.
 */
package oracle.dbtools.mcp;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class McpMessages extends MessagesBase{

    /**
     * Each constant's value equals its own name and serves as a lookup key in the bundle, so
     * renaming a value without changing the bundle entry breaks the lookup.
     */
    public static final String MODEL_NAME_REQUIRED = "MODEL_NAME_REQUIRED";
    public static final String NO_JOBS_FOUND_WITH_ID = "NO_JOBS_FOUND_WITH_ID";
    public static final String AGENT_CREATED = "AGENT_CREATED";
    public static final String AGENT_LOG_DESCRIBE = "AGENT_LOG_DESCRIBE";
    public static final String NOT_CONNECTED = "NOT_CONNECTED";
    public static final String CONNECTION_NOT_ESTABLISHED = "CONNECTION_NOT_ESTABLISHED";
    public static final String AGENT_LOG_DELETE = "AGENT_LOG_DELETE";
    public static final String ONLY_SELECT_ALLOWED = "ONLY_SELECT_ALLOWED";
    public static final String UNABLE_TO_LOAD_PROMPT_TEMPLATE_WITH_ERROR = "UNABLE_TO_LOAD_PROMPT_TEMPLATE_WITH_ERROR";
    public static final String CLIENT_NAME_REQUORED = "CLIENT_NAME_REQUORED";
    public static final String LIST_IN_DB_AGENTS = "LIST_IN_DB_AGENTS";
    public static final String NO_AGENTS_FOUND = "NO_AGENTS_FOUND";
    public static final String AGENT_LOG_EXECUTE = "AGENT_LOG_EXECUTE";
    public static final String AGENT_LOG_CREATE = "AGENT_LOG_CREATE";
    public static final String DISCONNECTED_SUCCESSFULLY = "DISCONNECTED_SUCCESSFULLY";
    public static final String AGENT_DELETED = "AGENT_DELETED";
    public static final String JOB_STATUS_LOG_MESSAGE = "JOB_STATUS_LOG_MESSAGE";
    public static final String INVALID_JOB_ID = "INVALID_JOB_ID";
    public static final String ORDS_REST_API_PROMPT_ERROR_TITLE = "ORDS_REST_API_PROMPT_ERROR_TITLE";
    public static final String ORDS_REST_API_PROMPT_GOAL_ARG_DESCRIPTION = "ORDS_REST_API_PROMPT_GOAL_ARG_DESCRIPTION";
    public static final String NO_ACTIVE_DB = "NO_ACTIVE_DB";
    public static final String SCHEMA_NOT_FOUND_EXCEPTION = "SCHEMA_NOT_FOUND_EXCEPTION";
    public static final String MCP_ERROR = "MCP_ERROR";
    public static final String COMMAND_SET_IN_BACKGROUND = "COMMAND_SET_IN_BACKGROUND";
    public static final String ORDS_REST_API_PROMPT_DESCRIPTION = "ORDS_REST_API_PROMPT_DESCRIPTION";
    public static final String USER_NOT_CONNECTED = "USER_NOT_CONNECTED";
    public static final String CONNECT_LOG_MESSAGE = "CONNECT_LOG_MESSAGE";
    public static final String ORDS_REST_API_PROMPT_TITLE = "ORDS_REST_API_PROMPT_TITLE";
    public static final String FAILED_TO_PROCESS_SCHEMA_EXCEPTION = "FAILED_TO_PROCESS_SCHEMA_EXCEPTION";
    public static final String LIST_CONNECTION_LOG_MESSAGE = "LIST_CONNECTION_LOG_MESSAGE";
    public static final String FAILED_TO_LOAD_SCHEMA_EXCEPTION = "FAILED_TO_LOAD_SCHEMA_EXCEPTION";
    public static final String RESOURCE_NOT_FOUND_EXCEPTION = "RESOURCE_NOT_FOUND_EXCEPTION";
    public static final String SCHEMA_METADATA_LOG_MESSAGE = "SCHEMA_METADATA_LOG_MESSAGE";
    public static final String AGENTS_NOT_CONNECTED = "AGENTS_NOT_CONNECTED";
    public static final String DISCONNECT_LOG_MESSAGE = "DISCONNECT_LOG_MESSAGE";
    public static final String PROMPT_RESOURCE_NOT_FOUND_EXCEPTION = "PROMPT_RESOURCE_NOT_FOUND_EXCEPTION";

    /**
     * Base name of the resource bundle; it must match the location of the message resources on the
     * class path.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.mcp.McpMessages";
    /**
     * Created when the class is initialised, so every static method below shares this single
     * instance.
     */
    private static final McpMessages INSTANCE = new McpMessages();

    /**
     * Private, so INSTANCE is the only object; it passes the bundle name and this class's loader
     * to MessagesBase.
     */
    private McpMessages() {
        super(BUNDLE_NAME, McpMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Same result as getString(key), as a shorter name.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Fills the message for key with the given arguments through the base class's formatImpl.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Reads the value stored under key as an Integer through the base class's getIntegerImpl.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}

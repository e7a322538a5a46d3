/**
 * Declares the extension module, the packages it exports and the MCP features it supplies through
 * the service loader. As an open module, all its packages allow deep reflection at run time, which
 * reflective libraries such as Jackson databind can use.
 */
open module oracle.dbtools.extension.mcp {
    requires java.sql;
    requires io.modelcontextprotocol.sdk.mcp.core;
    requires io.modelcontextprotocol.sdk.mcp.json.jackson2;
    requires reactor.core;
    requires org.reactivestreams;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires oracle.dbtools.common.oci;
    requires org.apache.commons.io;
    requires com.oracle.database.jdbc;
    requires oracle.dbtools.common.arbori;
    requires com.fasterxml.jackson.core;
    requires com.fasterxml.jackson.databind;
    requires org.slf4j;
    exports oracle.dbtools.mcp.api;
    exports oracle.dbtools.mcp.container;
    exports oracle.dbtools.mcp.transport;
    // Lets this module look up Mcp.Feature implementations with ServiceLoader itself, as well as
    // supply them.
    uses oracle.dbtools.mcp.api.Mcp.Feature;
    // Each listed class must implement Mcp.Feature and have a public no-argument constructor or a
    // public static provider method so ServiceLoader can create it.
    provides oracle.dbtools.mcp.api.Mcp.Feature with
        oracle.dbtools.extension.mcp.feature.SqlclMcpFeatures,
        oracle.dbtools.extension.mcp.prompts.DevelopOrdsRestApiPrompt,
        oracle.dbtools.extension.mcp.tools.SchemaInformationTool,
        oracle.dbtools.extension.mcp.tools.DBToolsGetToolRequest,
        oracle.dbtools.extension.mcp.resources.DGAICommandResource,
        oracle.dbtools.extension.mcp.resources.DGAIFixedViewResource,
        oracle.dbtools.extension.mcp.tools.agents.ListAgentsTool,
        oracle.dbtools.extension.mcp.tools.agents.CreateAgentTool,
        oracle.dbtools.extension.mcp.tools.agents.ExecuteAgentTool,
        oracle.dbtools.extension.mcp.tools.agents.DescribeAgentTool,
        oracle.dbtools.extension.mcp.tools.agents.DeleteAgentTool;
}

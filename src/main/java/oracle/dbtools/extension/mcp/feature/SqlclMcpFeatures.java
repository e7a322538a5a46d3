/*
 * Registers the core SQLcl tools and the connection-helper prompt on an MCP server definition. It
 * takes the script context from the definition, or builds a new one, and gives it a console reader
 * and a CSV output format. Only then does it build every tool from that same context, so the
 * context must be ready before any create call.
 */
package oracle.dbtools.extension.mcp.feature;

import io.modelcontextprotocol.server.McpServer;

import oracle.dbtools.extension.mcp.prompts.ConnectionHelper;
import oracle.dbtools.extension.mcp.tools.ConnectTool;
import oracle.dbtools.extension.mcp.tools.DisconnectTool;
import oracle.dbtools.extension.mcp.tools.ListConnectionsTool;
import oracle.dbtools.extension.mcp.tools.RunSqlCLTool;
import oracle.dbtools.extension.mcp.tools.RunSqlTool;
import oracle.dbtools.extension.mcp.utils.FallbackConsoleReader;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SqlclMcpFeatures implements Mcp.Feature {

    @Override
    public void configure(Mcp.Definition definition) {
        // Create or get existing ScriptRunnerContext
        ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class)
                .orElseGet(ScriptRunnerContext::new);

        // Initialize default session variables 
        ensureConsoleReader(ctx);
        ctx.putProperty("sqlformat", "csv");

        McpServer.SingleSessionSyncSpecification specification = 
                definition.specification();
        
        // All five tools receive one shared context instance, so properties or state that one of
        // them sets on it are visible to the others.
        specification.tools(new ListConnectionsTool().create(ctx),
                        new ConnectTool().create(ctx),
                        new DisconnectTool().create(ctx),
                        new RunSqlCLTool().create(ctx),
                        new RunSqlTool().create(ctx))
                .prompts(new ConnectionHelper().create());
    }

    /**
     * An existing reader is kept as is; the fallback is installed only when none is set.
     */
    private void ensureConsoleReader(ScriptRunnerContext ctx) {
        // Only set a fallback console reader if one isn't already set.
        if (ctx.getSQLPlusConsoleReader() != null) {
            return;
        }
        // Use FallbackConsoleReader for stdin/stdout I/O in MCP mode.
        ctx.setSQLPlusConsoleReader(FallbackConsoleReader.create());
    }
}

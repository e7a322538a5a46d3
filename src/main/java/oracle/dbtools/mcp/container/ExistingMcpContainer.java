/*
 * Starts an MCP server over standard streams with five tools and one prompt wired in directly. The
 * constructor does all the work: it silences the stdio transport logger, prints a startup banner
 * to standard error, registers SQLcl services, wraps the transport in a TransportCloseWatcher and
 * builds the sync server. Services set on the builder supply the JSON mapper and the
 * ScriptRunnerContext shared by every tool. The builder's close tasks run once, when the watcher
 * reports a close.
 */
package oracle.dbtools.mcp.container;

import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.extension.mcp.prompts.ConnectionHelper;
import oracle.dbtools.extension.mcp.tools.ConnectTool;
import oracle.dbtools.extension.mcp.tools.DisconnectTool;
import oracle.dbtools.extension.mcp.tools.ListConnectionsTool;
import oracle.dbtools.extension.mcp.tools.RunSqlCLTool;
import oracle.dbtools.extension.mcp.tools.RunSqlTool;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.mcp.api.TransportCloseWatcher;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ExistingMcpContainer implements Mcp.Stdio {
    private final McpSyncServer syncServer;
    private final AtomicBoolean closed = new AtomicBoolean();
    private final Runnable onClose;

    public ExistingMcpContainer(ExistingMcpContainer.Builder builder) {
        Logger mcpStdioLogger = Logger.getLogger("io.modelcontextprotocol.server.transport.StdioServerTransportProvider");
        // Level.OFF suppresses every record from the transport's logger.
        mcpStdioLogger.setLevel(Level.OFF);
        // The banner goes to standard error so it stays separate from the protocol stream, whose
        // output defaults to standard output.
        System.err.println("---------- MCP SERVER STARTUP ----------");
        System.err.println("MCP Server started successfully on " + new Date());
        System.err.println("Press Ctrl+C to stop the server");
        System.err.println("----------------------------------------");

        SQLCLServices.getInstance().registerServices();

        // A JSON mapper set on the builder takes precedence over the library default.
        TransportCloseWatcher transportProvider = TransportCloseWatcher.of(
                new StdioServerTransportProvider(builder.find(McpJsonMapper.class).orElseGet(McpJsonDefaults::getMapper), builder.input(), builder.output()));

        // Runs the builder's tasks in the order added; shutdown() guards it so it runs at most
        // once.
        this.onClose = () -> builder.onClose().forEach(Runnable::run);
        transportProvider.onClose(this::shutdown);

        // One context, either supplied or freshly created, is passed to all five tool factories,
        // so every tool operates on the same context.
        ScriptRunnerContext ctx = builder.find(ScriptRunnerContext.class)
                .orElseGet(ScriptRunnerContext::new);

        syncServer = McpServer.sync(transportProvider)
                .serverInfo("sqlcl-mcp-server", "1.0.0")
                .validateToolInputs(false)  // the tools check their arguments and answer with their own messages
                .capabilities(McpSchema.ServerCapabilities.builder()
                        .resources(true, true)  // Enable resources support with subscribe and listChanged
                        .tools(true)
                        .prompts(true)
                        .logging()
                        .build())
                .tools(
                        new RunSqlTool().create(ctx),
                        new ListConnectionsTool().create(ctx),
                        new ConnectTool().create(ctx),
                        new DisconnectTool().create(ctx),
                        new RunSqlCLTool().create(ctx)

                )
                .prompts(
                        new ConnectionHelper().create()
                )
            .build();
    }

    public static ExistingMcpContainer.Builder builder() {
        return new ExistingMcpContainer.Builder();
    }

    private void shutdown() {
        if (closed.compareAndSet(false, true)) {
            onClose.run();
        }
    }

    @Override
    public void close() {
        // Closes the server only; the builder's close tasks run through shutdown(), which the
        // transport watcher calls.
        syncServer.close();
    }

    /**
     * build() starts the server at once; set() stores services that the constructor looks up by
     * exact type.
     */
    public static class Builder extends Mcp.Stdio.Builder {
        private final Services services = Services.of();

        private Builder() {
            //  -- no public default constructor
        }

        @Override
        protected ExistingMcpContainer newContainer() {
            return new ExistingMcpContainer(this);
        }

        @Override
        public <T> Builder set(Class<T> serviceType, T service) {
            services.set(serviceType, service);
            return this;
        }

        @Override
        public <T> Optional<T> find(Class<T> service) {
            return services.find(service);
        }
    }

}

/*
 * Default stdio MCP container returned by Mcp.stdio(); it builds the server through McpContainer
 * instead of wiring tools itself. The constructor silences the transport logger, prints the
 * startup banner to standard error, registers SQLcl services and creates the stdio transport. It
 * then hands McpContainer a builder whose context reads this builder's services. Server info and
 * capabilities are applied as a feature, and ServiceLoader features add the rest; close() closes
 * the inner container.
 */
package oracle.dbtools.mcp.container;

import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.Date;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.mcp.api.Mcp;

public class McpStdioContainer implements Mcp.Stdio {
    private final Mcp.Container delegate;

    private McpStdioContainer(Builder builder) {
        Logger mcpStdioLogger = Logger.getLogger("io.modelcontextprotocol.server.transport.StdioServerTransportProvider");
        mcpStdioLogger.setLevel(Level.OFF);
        System.err.println("---------- MCP SERVER STARTUP ----------");
        System.err.println("MCP Server started successfully on " + new Date());
        System.err.println("Press Ctrl+C to stop the server");
        System.err.println("----------------------------------------");

        SQLCLServices.getInstance().registerServices();

        StdioServerTransportProvider transportProvider = new StdioServerTransportProvider(builder.find(McpJsonMapper.class).orElseGet(McpJsonDefaults::getMapper), builder.input(), builder.output());

        // Runs the builder's tasks in the order added; the close watcher calls it at most once.
        Runnable onClose = () -> {
            builder.onClose().forEach(Runnable::run);
        };

        // builder::find makes the container's context a live view of this builder's services.
        // configureServer is registered before loadFeatures, so loaded features run after server
        // info and capabilities are already set.
        this.delegate = McpContainer.builder(builder::find, transportProvider)
                .onClose(onClose)
                .register(this::configureServer)
                .loadFeatures()
                .build();
    }

    private void configureServer(Mcp.Definition definition) {
        definition.specification()
                .serverInfo("sqlcl-mcp-server", "1.0.0")
                .validateToolInputs(false)  // the tools check their arguments and answer with their own messages
                .capabilities(McpSchema.ServerCapabilities.builder()
                    .resources(true, true)  // Enable resources support with subscribe and listChanged
                    .tools(true)
                    .prompts(true)
                    .logging()
                    .build());
    }

    public static McpStdioContainer.Builder builder() {
        return new McpStdioContainer.Builder();
    }

    /**
     * set() stores services by exact type, and the constructor reads the JSON mapper from them.
     */
    public static class Builder extends Mcp.Stdio.Builder {
        private final Services services = Services.of();

        private Builder() {
            //  -- no public default constructor
        }

        @Override
        public <T> Builder set(Class<T> serviceType, T service) {
            services.set(serviceType, service);
            return this;
        }

        @Override
        protected McpStdioContainer newContainer() {
            return new McpStdioContainer(this);
        }

        @Override
        public <T> Optional<T> find(Class<T> service) {
            return this.services.find(service);
        }
    }

    @Override
    public void close() {
        delegate.close();
    }
}

/*
 * Public entry points for running an MCP server over standard input and output, plus a helper that
 * parses JSON schema text. Mcp.stdio() returns a Stdio.Builder. Its input, output, close tasks and
 * typed services are set fluently, and then build() creates the running container through the
 * subclass's newContainer(). Container.Builder holds a sync server specification bound to a
 * close-watching transport. Feature implementations, passed in directly or found by ServiceLoader,
 * receive it as a Definition and add server info, tools or prompts before build().
 */
package oracle.dbtools.mcp.api;

import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

public abstract class Mcp {
    public static Stdio.Builder stdio() {
        return McpStdioContainers.stdio();
    }

    public static McpSchema.JsonSchema jsonSchema(CharSequence jsonSchema) {
        return jsonSchema(McpJsonDefaults.getMapper(), jsonSchema);
    }

    /**
     * Parses the schema text with the given mapper; a parse failure is rethrown as an
     * UncheckedIOException wrapping the IOException.
     */
    public static McpSchema.JsonSchema jsonSchema(McpJsonMapper jsonMapper, CharSequence jsonSchema) {
        try {
            return jsonMapper.readValue(jsonSchema.toString(), McpSchema.JsonSchema.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public interface Stdio extends AutoCloseable {
        @Override
        void close();

        abstract class Builder {
            private InputStream input = System.in;
            private OutputStream output = System.out;
            /**
             * Close tasks accumulate in the order added; McpStdioContainer and
             * ExistingMcpContainer run the whole list on shutdown.
             */
            private final List<Runnable> onClose = new ArrayList<>();

            protected Builder() {
                //  -- no public default constructor
            }

            public final Stdio build() {
                return newContainer();
            }

            /**
             * Returns the live list, not a copy, so a container reads every task added before
             * build().
             */
            public List<Runnable> onClose() {
                return onClose;
            }

            public Builder onClose(Runnable task) {
                onClose.add(task);
                return this;
            }

            public InputStream input() {
                return input;
            }

            public Builder input(InputStream input) {
                this.input = input;
                return this;
            }

            public OutputStream output() {
                return output;
            }

            public Builder output(OutputStream output) {
                this.output = output;
                return this;
            }

            public abstract <T> Builder set(Class<T> serviceType, T service);

            protected abstract Stdio newContainer();

            /**
             * True only when the first argument is exactly "-mcp", case-sensitive: {"-mcp", "x"}
             * gives true, while {"-MCP"} and an empty array give false.
             */
            public boolean enabled(String[] args) {
                return args.length > 0 && args[0].equals("-mcp");
            }

            public abstract <T> Optional<T> find(Class<T> service);
        }
    }

    public interface Container extends AutoCloseable {
        @Override
        void close();

        abstract class Builder implements Definition {
            private final Context context;
            private final McpServer.SingleSessionSyncSpecification specification;
            private final TransportCloseWatcher closeWatcher;

            /**
             * The transport is wrapped before McpServer.sync receives it, so the specification
             * talks to the watcher, and closes of a session or of the transport reach the task set
             * through onClose.
             */
            protected Builder(Context context, McpServerTransportProvider transportProvider) {
                this.context = context;
                this.closeWatcher = TransportCloseWatcher.of(transportProvider);
                this.specification = McpServer.sync(closeWatcher);
            }

            public Context context() {
                return context;
            }

            @Override
            public <T> Optional<T> find(Class<T> service) {
                return context().find(service);
            }

            @Override
            public McpServer.SingleSessionSyncSpecification specification() {
                return specification;
            }

            public Builder register(Feature feature) {
                if (feature.isEnabled()) {
                    feature.configure(this);
                }
                return this;
            }

            /**
             * Configures the feature only when isTest is true, without consulting isEnabled();
             * with false nothing happens.
             */
            public Builder register(Feature feature, boolean isTest) {
                if (isTest) {
                    feature.configure(this);
                }
                return this;
            }

            /**
             * Passes every Feature provider found by ServiceLoader through register(Feature), so
             * the isEnabled() check applies, and they configure the specification after anything
             * registered earlier.
             */
            public Builder loadFeatures() {
                ServiceLoader.load(Feature.class)
                    .forEach(this::register);
                return this;
            }

            public abstract Container build();

            /**
             * Unlike Stdio.Builder.onClose, this does not accumulate: the watcher holds a single
             * task, so a second call replaces the first, and null resets it to a no-op.
             */
            public Builder onClose(Runnable task) {
                this.closeWatcher.onClose(task);
                return this;
            }
        }
    }

    public interface Context {
        <T> Optional<T> find(Class<T> service);
    }

    public interface Definition extends Context {
        McpServer.SingleSessionSyncSpecification specification();
    }

    public interface Feature {
        void configure(Definition definition);

        default boolean isEnabled() {
            return true;
        }
    }
}

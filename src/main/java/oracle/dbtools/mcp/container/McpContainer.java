/*
 * Turns a Container.Builder's accumulated server specification into a running sync server and
 * closes that server on close(). The builder is private, so instances come only from
 * builder(context, transport). The server is built in the constructor, after features have
 * configured the specification.
 */
package oracle.dbtools.mcp.container;

import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import oracle.dbtools.mcp.api.Mcp;

public class McpContainer implements Mcp.Container {
    private final McpSyncServer server;

    private McpContainer(Builder builder) {
        this.server = builder.specification().build();
    }

    public static Mcp.Container.Builder builder(Mcp.Context serverContext, McpServerTransportProvider transportProvider) {
        return new Builder(serverContext, transportProvider);
    }

    @Override
    public void close() {
        server.close();
    }

    private static class Builder extends Mcp.Container.Builder {
        protected Builder(Mcp.Context context, McpServerTransportProvider transportProvider) {
            super(context, transportProvider);
        }

        @Override
        public McpContainer build() {
            return new McpContainer(this);
        }
    }
}

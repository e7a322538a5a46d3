/*
 * Wraps an MCP server transport provider so that one callback runs when the server side closes,
 * either through a session closing or through a graceful transport shutdown. Each session the
 * inner provider creates is wrapped in SessionCloseWatcher, which forwards its calls and triggers
 * shutdown() from close(). closeGracefully() triggers shutdown() after the inner provider
 * finishes. The closed flag lets the callback run at most once across both paths.
 */
package oracle.dbtools.mcp.api;

import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpServerSession;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import reactor.core.publisher.Mono;

/**
 * Transport wrapper that detects closes
 */
public class TransportCloseWatcher implements McpServerTransportProvider {
    private final McpServerTransportProvider target;
    private Runnable onClose;
    private final AtomicBoolean closed;

    private TransportCloseWatcher(McpServerTransportProvider target) {
        this.target = target;

        // Starts as a no-op so shutdown() can run before any callback is set.
        this.onClose = () -> {};
        this.closed = new AtomicBoolean();
    }

    public static TransportCloseWatcher of(McpServerTransportProvider target) {
        return new TransportCloseWatcher(target);
    }

    @Override
    public void setSessionFactory(McpServerSession.Factory sessionFactory) {
        // The factory handed to the inner provider builds the real session and wraps it, so every
        // session close routes back to shutdown().
        this.target.setSessionFactory(sessionTransport -> new SessionCloseWatcher(sessionFactory.create(sessionTransport), this::shutdown));
    }

    @Override
    public Mono<Void> notifyClients(String method, Object params) {
        return target.notifyClients(method, params);
    }

    private void shutdown() {
        // compareAndSet lets only the first of several close signals run the callback; later ones
        // do nothing.
        if (closed.compareAndSet(false, true)) {
            onClose.run();
        }
    }

    @Override
    public Mono<Void> closeGracefully() {
        // shutdown runs only after the inner graceful close completes, and only once the returned
        // Mono is subscribed.
        return target.closeGracefully().then(Mono.fromRunnable(this::shutdown));
    }

    public void onClose(Runnable onClose) {
        // Replaces any earlier callback; null becomes a no-op.
        this.onClose = onClose == null ? () -> {} : onClose;
    }

    private static class SessionCloseWatcher extends McpServerSession {
        private final McpServerSession target;
        private final Runnable onClose;

        public SessionCloseWatcher(McpServerSession target, Runnable onClose) {
            super(null, null, null, null, null, null);

            this.target = target;
            this.onClose = onClose;
        }

        @Override
        public String getId() {
            return target.getId();
        }

        @Override
        public void init(McpSchema.ClientCapabilities clientCapabilities, McpSchema.Implementation clientInfo) {
            target.init(clientCapabilities, clientInfo);
        }

        @Override
        public Mono<Void> sendNotification(String method) {
            return target.sendNotification(method);
        }

        @Override
        public Mono<Void> sendNotification(String method, Object params) {
            return target.sendNotification(method, params);
        }

        @Override
        public Mono<Void> handle(McpSchema.JSONRPCMessage message) {
            return target.handle(message);
        }

        @Override
        public Mono<Void> closeGracefully() {
            return target.closeGracefully();
        }

        @Override
        public String toString() {
            return target.toString();
        }

        @Override
        public void close() {
            // The graceful close is started without waiting for it, so the callback runs right
            // after it begins, not after it finishes.
            closeGracefully().subscribe();
            onClose.run();
        }
    }
}

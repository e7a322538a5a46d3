/*
 * Wires an MCP server and an MCP client to the two ends of a BidirectionalPipe, with both
 * transports sharing one JSON mapper. The server and client objects start null and are built by
 * withServer and withClient, each of which returns a new rig instead of changing the current one.
 * The server and client accessors throw until the matching with-call has run. Closing the rig
 * shuts down both transports, the client's first.
 */
package oracle.dbtools.mcp.transport;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpClientTransport;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

public class McpRig implements AutoCloseable {
	private final McpSchema.Implementation RIG = new McpSchema.Implementation(
		"rig",
		"1.0.0"
	);

	private final McpServerTransportProvider serverTransport;
	private final McpClientTransport clientTransport;

	private final McpSyncServer server;
	private final McpSyncClient client;

	private McpRig(
		final McpServerTransportProvider serverTransport,
		final McpClientTransport clientTransport,
		final McpSyncServer server,
		final McpSyncClient client
	) {
		this.serverTransport = serverTransport;
		this.clientTransport = clientTransport;
		this.server = server;
		this.client = client;
	}

	public static McpRig of() {
		try {
			// Opening the pipe may throw IOException, which is rethrown unchecked so callers need
			// not declare it.
			return of(BidirectionalPipe.open());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static McpRig of(final BidirectionalPipe pipe) {
		final McpJsonMapper jsonMapper = McpJsonDefaults.getMapper();
		// Server and client are left null here so that withServer and withClient can build them
		// later from these transports.
		return new McpRig(
			new StdioServerTransportProvider(
				jsonMapper,
				pipe.server().input(),
				pipe.server().output()
			),
			new StreamClientTransport(
				jsonMapper,
				pipe.client().input(),
				pipe.client().output()
			),
			null,
			null
		);
	}

	public McpServerTransportProvider serverTransport() {
		return serverTransport;
	}

	public McpClientTransport clientTransport() {
		return clientTransport;
	}

	public McpRig withClient() {
		return withClient(spec -> spec.clientInfo(RIG));
	}

	public McpRig withClient(final Consumer<McpClient.SyncSpec> configuration) {
		// Only the first call builds a client; any later call returns this rig unchanged and never
		// runs its configuration.
		if (this.client == null) {
			final var spec = McpClient.sync(this.clientTransport);

			// The configuration runs on the spec before build, so settings such as clientInfo take
			// effect on the built client.
			configuration.accept(spec);

			final var client = spec.build();
			// The new rig keeps the current server, so withServer and withClient can be chained in
			// either order.
			return new McpRig(
				this.serverTransport,
				this.clientTransport,
				this.server,
				client
			);
		}

		return this;
	}

	public McpRig withServer() {
		return withServer(spec -> spec.serverInfo(RIG));
	}

	public McpRig withServer(
		final Consumer<McpServer.SingleSessionSyncSpecification> configuration
	) {
		// As with the client, an existing server makes this call return the same rig and skip its
		// configuration.
		if (this.server == null) {
			final var spec = McpServer.sync(this.serverTransport);

			configuration.accept(spec);

			final var server = spec.build();
			return new McpRig(
				this.serverTransport,
				this.clientTransport,
				server,
				this.client
			);
		}

		return this;
	}

	public McpSyncClient client() {
		if (this.client == null) {
			throw new IllegalStateException("client not configured, call #withClient()");
		}

		return this.client;
	}

	public McpSyncServer server() {
		if (this.server == null) {
			throw new IllegalStateException("server not configured, call #withServer()");
		}

		return this.server;
	}

	@Override
	public void close() {
		// Only the two transports are closed here.
		this.clientTransport.close();
		this.serverTransport.close();
	}
}

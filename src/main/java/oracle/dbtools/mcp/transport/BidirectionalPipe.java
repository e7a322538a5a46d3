package oracle.dbtools.mcp.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

/**
 * Two in-process pipes joining a server end and a client end: what one end writes, the other reads
 */
public final class BidirectionalPipe {
	private final End server;
	private final End client;

	private BidirectionalPipe(final Pipe toServer, final Pipe toClient) {
		this.server = new End(Channels.newInputStream(toServer.source()), Channels.newOutputStream(toClient.sink()));
		this.client = new End(Channels.newInputStream(toClient.source()), Channels.newOutputStream(toServer.sink()));
	}

	public static BidirectionalPipe open() throws IOException {
		return new BidirectionalPipe(Pipe.open(), Pipe.open());
	}

	public End server() {
		return server;
	}

	public End client() {
		return client;
	}

	public record End(InputStream input, OutputStream output) {
	}
}

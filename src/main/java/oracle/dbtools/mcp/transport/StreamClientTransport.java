package oracle.dbtools.mcp.transport;

import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.json.TypeRef;
import io.modelcontextprotocol.spec.McpClientTransport;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import reactor.core.publisher.Mono;

/**
 * Client transport speaking newline-delimited JSON-RPC over a pair of streams
 */
public class StreamClientTransport implements McpClientTransport {
	private final McpJsonMapper jsonMapper;
	private final InputStream input;
	private final OutputStream output;

	public StreamClientTransport(final McpJsonMapper jsonMapper, final InputStream input, final OutputStream output) {
		this.jsonMapper = jsonMapper;
		this.input = input;
		this.output = output;
	}

	@Override
	public Mono<Void> connect(final Function<Mono<McpSchema.JSONRPCMessage>, Mono<McpSchema.JSONRPCMessage>> handler) {
		return Mono.fromRunnable(() -> {
			final Thread reader = new Thread(() -> {
				try (BufferedReader lines = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
					String line;
					while ((line = lines.readLine()) != null) {
						if (!line.isBlank()) {
							handler.apply(Mono.just(McpSchema.deserializeJsonRpcMessage(jsonMapper, line))).subscribe();
						}
					}
				} catch (IOException e) {
					// the stream closed: nothing more to read
				}
			}, "mcp-client-reader");
			reader.setDaemon(true);
			reader.start();
		});
	}

	@Override
	public Mono<Void> sendMessage(final McpSchema.JSONRPCMessage message) {
		return Mono.fromCallable(() -> {
			final byte[] line = (jsonMapper.writeValueAsString(message) + "\n").getBytes(StandardCharsets.UTF_8);
			synchronized (output) {
				output.write(line);
				output.flush();
			}
			return null;
		});
	}

	@Override
	public <T> T unmarshalFrom(final Object data, final TypeRef<T> typeRef) {
		return jsonMapper.convertValue(data, typeRef);
	}

	@Override
	public Mono<Void> closeGracefully() {
		return Mono.fromRunnable(() -> {
			try {
				output.close();
				input.close();
			} catch (IOException e) {
				// closed already
			}
		});
	}
}

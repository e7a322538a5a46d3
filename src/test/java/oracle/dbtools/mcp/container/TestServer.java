/*
 * Tests save connections into the temporary home, call tools through call, or through text when
 * success is expected, and finally close, which closes the client and then the server. Because
 * user.home is set before the server is built, whatever the server reads or writes under the home
 * comes from this directory.
 */
package oracle.dbtools.mcp.container;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.mcp.transport.BidirectionalPipe;
import oracle.dbtools.mcp.transport.StreamClientTransport;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The server as the launcher builds it, over an in-process pipe, with an initialized client, in a new user home
 */
public final class TestServer implements AutoCloseable {
    /**
     * The temporary directory used as user.home; tests write saved connections and OCI files into
     * it and read the server's log from it.
     */
    public final Path home;
    public final McpSyncClient client;
    private final Mcp.Stdio server;

    public TestServer(Mcp.Stdio.Builder builder) throws IOException {
        home = Files.createTempDirectory("mcp-home");
        // user.home is a JVM-wide property, set here before the build so the server and the
        // connection files below use the new directory.
        System.setProperty("user.home", home.toString());
        BidirectionalPipe pipe = BidirectionalPipe.open();
        // The server reads from and writes to one end of the pipe, and the client below uses the
        // other end. A new ScriptRunnerContext is supplied alongside.
        server = builder.input(pipe.server().input())
                .output(pipe.server().output())
                .set(ScriptRunnerContext.class, new ScriptRunnerContext())
                .build();
        client = McpClient.sync(new StreamClientTransport(McpJsonDefaults.getMapper(), pipe.client().input(), pipe.client().output()))
                .clientInfo(new McpSchema.Implementation("test-client", "1.0"))
                .requestTimeout(Duration.ofSeconds(30))
                .build();
        // Initializing here lets tests call tools as soon as the constructor returns.
        client.initialize();
    }

    public static TestServer start() throws IOException {
        return new TestServer(Mcp.stdio());
    }

    /** Saves a connection to an in-memory H2 database in Oracle mode; properties as key=value override the defaults */
    public TestServer save(String name, String... properties) throws IOException {
        // Only the folder name is lowercased; the name property keeps its case, so Sales_Prod is
        // stored under sales_prod.
        Path folder = Files.createDirectories(home.resolve(".dbtools/connections/" + name.toLowerCase()));
        // By default each connection uses user hr with password hr on an in-memory H2 database
        // named after the connection, in Oracle mode, with a 30000 ms lock timeout.
        Map<String, String> values = new HashMap<>(Map.of("name", name, "type", "ORACLE_BASIC", "userName", "hr",
                "password", "hr", "customUrl", "jdbc:h2:mem:" + name + ";MODE=Oracle;LOCK_TIMEOUT=30000"));
        for (String property : properties) {
            // Splits at the first =, so "type=OCI_DBTOOLS" sets type to OCI_DBTOOLS and a value
            // may itself contain =. A property with no = throws StringIndexOutOfBoundsException.
            values.put(property.substring(0, property.indexOf('=')), property.substring(property.indexOf('=') + 1));
        }
        Files.writeString(folder.resolve("dbtools.properties"), values.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("\n")));
        return this;
    }

    /** Calls a tool with arguments given as name, value, name, value, ... */
    public McpSchema.CallToolResult call(String tool, Object... arguments) {
        Map<String, Object> args = new HashMap<>();
        // Reads arguments two at a time as name and value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < arguments.length; i += 2) {
            args.put((String) arguments[i], arguments[i + 1]);
        }
        return client.callTool(new McpSchema.CallToolRequest(tool, args));
    }

    /** The text of a successful tool call */
    public String text(String tool, Object... arguments) {
        McpSchema.CallToolResult result = call(tool, arguments);
        // isError may be null, which counts as success here.
        if (Boolean.TRUE.equals(result.isError())) {
            throw new AssertionError(tool + " failed: " + text(result));
        }
        return text(result);
    }

    public static String text(McpSchema.CallToolResult result) {
        // Joins the text of every content item with newlines; any content that is not text throws
        // ClassCastException.
        return result.content().stream().map(c -> ((McpSchema.TextContent) c).text()).collect(Collectors.joining("\n"));
    }

    @Override
    public void close() {
        client.closeGracefully();
        server.close();
    }
}

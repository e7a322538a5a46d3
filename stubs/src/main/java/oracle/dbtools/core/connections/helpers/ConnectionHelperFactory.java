/* Stand-in for SQLcl's ConnectionHelperFactory: one helper that shows every saved setting but the password. */
package oracle.dbtools.core.connections.helpers;

import java.util.List;

public final class ConnectionHelperFactory {
    private static final List<String> DISPLAYED = List.of("name", "type", "userName", "customUrl", "ociProfile",
            "ociRegion", "ociAuthenticationMethod", "databaseToolsConnectionId");

    private ConnectionHelperFactory() {
    }

    public static ConnectionHelper findHelper(ConnectionHelperContext context) {
        return () -> DISPLAYED.stream()
                .filter(name -> context.property(name) != null)
                .map(name -> (ConnectionHelper.DisplayEntry) () -> name + ": " + context.property(name) + "; ")
                .toList();
    }
}

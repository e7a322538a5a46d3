/* Stand-in for SQLcl's ConnectionDefinition: the dbtools.properties of one saved connection. */
package oracle.dbtools.core.connections.storage;

import java.util.Properties;

public final class ConnectionDefinition {
    private final String identifier;
    private final Properties properties;

    ConnectionDefinition(String identifier, Properties properties) {
        this.identifier = identifier;
        this.properties = properties;
    }

    public String getConnectionName() {
        return properties.getProperty("name", identifier);
    }

    public Properties getDbtoolsProperties() {
        return properties;
    }
}

/* Stand-in for SQLcl's ConnectionReference: a saved connection as listed. */
package oracle.dbtools.core.connections.storage;

public final class ConnectionReference {
    private final ConnectionDefinition definition;

    ConnectionReference(ConnectionDefinition definition) {
        this.definition = definition;
    }

    public String getConnectionName() {
        return definition.getConnectionName();
    }

    public String getDbtoolsProperty(String name) {
        return definition.getDbtoolsProperties().getProperty(name);
    }

    public ConnectionDefinition getConnectionDefinition() {
        return definition;
    }
}

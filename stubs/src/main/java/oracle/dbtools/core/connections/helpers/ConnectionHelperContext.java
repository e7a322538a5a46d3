/* Stand-in for SQLcl's ConnectionHelperContext: a saved connection and the settings given over it. */
package oracle.dbtools.core.connections.helpers;

import java.util.Properties;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;

public record ConnectionHelperContext(ConnectionDefinition definition, Properties overrides) {
    public static ConnectionHelperContext of(ConnectionDefinition definition, Properties overrides) {
        return new ConnectionHelperContext(definition, overrides);
    }

    String property(String name) {
        String value = overrides == null ? null : overrides.getProperty(name);
        return value != null ? value : definition.getDbtoolsProperties().getProperty(name);
    }
}

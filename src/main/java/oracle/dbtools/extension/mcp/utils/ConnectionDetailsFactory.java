/*
 * Builds read-only views of saved connections from a ConnectionStorage, in one of two forms picked
 * once by of(). The basic form loads only a ConnectionReference and shows just the name. The
 * extended form loads the full ConnectionDefinition and renders a detail string from the
 * connection helper's display entries. Each createConnectionDisplay call loads from storage once,
 * and the returned anonymous view captures that object, so every getter goes through it.
 */
package oracle.dbtools.extension.mcp.utils;

import java.util.Collection;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.storage.ConnectionStorage;

public abstract class ConnectionDetailsFactory {

    /**
     * View over one saved connection that filters and listings read; getConnectionProperty looks
     * up the connection's dbtools properties by key, such as "type" or "userName".
     */
    public static abstract class ConnectionDetails {

        /**
         * {@return Connection name}
         */
        public abstract String getConnectionName();

        /**
         * {@return Connection details}
         */
        public abstract String getConnectionDisplay();

        /**
         * {@return Property value from the connection definition}
         */
        public abstract String getConnectionProperty(String name);

        /**
         * Retrieve the connection definition
         */
        public abstract ConnectionDefinition getConnectionDefinition();
    }

    /**
     * Shared by both subclasses; each createConnectionDisplay call loads its connection through it
     * by identifier.
     */
    protected final ConnectionStorage connectionStorage;

    /**
     * @param showDetails use extended connection details
     * @return connection display factory
     */
    public static ConnectionDetailsFactory of(ConnectionStorage connectionStorage, boolean showDetails) {
        // showDetails true selects the extended form, which loads the full definition up front;
        // false keeps the reference-based form.
        if (showDetails) {
            return new ExtendedConnectionDetailsFactory(connectionStorage);
        }
        return new BasicConnectionDetailsFactory(connectionStorage);
    }

    protected ConnectionDetailsFactory(ConnectionStorage connectionStorage) {
        this.connectionStorage = connectionStorage;
    }

    /**
     * @param connectionIdentifier
     *            connection identifier
     * @return Connection details
     */
    public abstract ConnectionDetails createConnectionDisplay(String connectionIdentifier);

    private static class BasicConnectionDetailsFactory extends ConnectionDetailsFactory {

        private BasicConnectionDetailsFactory(ConnectionStorage connectionStorage) {
            super(connectionStorage);
        }

        /**
         * @return The created connection display for the identifier
         */
        @Override
        public ConnectionDetails createConnectionDisplay(String connectionIdentifier) {
            // Loaded once here and captured by the returned view; every getter below delegates to
            // this reference.
            ConnectionReference connectionReference = connectionStorage.loadConnectionReference(connectionIdentifier);

            return new ConnectionDetails() {

                @Override
                public String getConnectionName() {
                    return connectionReference.getConnectionName();
                }

                @Override
                public String getConnectionDisplay() {
                    // only connection name
                    return getConnectionName();
                }

                @Override
                public String getConnectionProperty(String name) {
                    // Reads from the reference's dbtools properties, the same keys the filters
                    // use, such as "type".
                    return connectionReference.getDbtoolsProperty(name);
                }

                @Override
                public ConnectionDefinition getConnectionDefinition() {
                    return connectionReference.getConnectionDefinition();
                }
            };
        }
    }

    private static class ExtendedConnectionDetailsFactory extends ConnectionDetailsFactory {

        private ExtendedConnectionDetailsFactory(ConnectionStorage connectionStorage) {
            super(connectionStorage);
        }

        /**
         * @return The created connection display for the identifier
         */
        @Override
        public ConnectionDetails createConnectionDisplay(String connectionIdentifier) {
            // The whole definition is loaded eagerly, so name, properties and display text all
            // come from this one object.
            ConnectionDefinition connectionDefinition = connectionStorage.loadConnection(connectionIdentifier);

            return new ConnectionDetails() {

                @Override
                public String getConnectionName() {
                    return connectionDefinition.getConnectionName();
                }

                @Override
                public String getConnectionDisplay() {
                    // A helper is looked up for this definition on every call, with null as the
                    // second context argument; its display entries make up the text.
                    ConnectionHelper helper = ConnectionHelperFactory
                            .findHelper(ConnectionHelperContext.of(connectionDefinition, null));

                    Collection<ConnectionHelper.DisplayEntry> displayEntries = helper.getDisplayProperties();

                    StringBuilder sb = new StringBuilder();
                    // Entry outputs are joined with no separator, so any spacing or line breaks
                    // must come from the entries themselves; a null or empty collection gives the
                    // fixed placeholder instead.
                    if (displayEntries != null && !displayEntries.isEmpty()) {

                        for (ConnectionHelper.DisplayEntry entry : displayEntries) {
                            sb.append(entry.getDisplayOutput());
                        }

                    } else {
                        sb.append("No details found");
                    }

                    return sb.toString();
                }

                @Override
                public String getConnectionProperty(String name) {
                    // A null result here counts as no match in both the type filter and the user
                    // filter.
                    return connectionDefinition.getDbtoolsProperties().getProperty(name);
                }

                @Override
                public ConnectionDefinition getConnectionDefinition() {
                    return connectionDefinition;
                }
            };
        }
    }
}

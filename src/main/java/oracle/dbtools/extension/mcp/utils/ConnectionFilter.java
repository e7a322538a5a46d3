/*
 * Predicates over ConnectionDetails that narrow a connection listing. createFilterChain folds any
 * number of filters into a right-nested chain of CompositeFilter pairs that must all match, and
 * with no filters it returns DEFAULT_FILTER, which accepts everything. Name matching is a
 * case-insensitive substring test, and type matching passes the "type" property to a
 * ConnectionType predicate. User matching compares the user name, which for OCI_DBTOOLS
 * connections is fetched through ConnectionUtils.
 */
package oracle.dbtools.extension.mcp.utils;

import java.util.Arrays;

import oracle.dbtools.core.connections.ConnectionException;
import oracle.dbtools.core.oci.DatabaseDetails;

/**
 * Connection validation filters
 */
public interface ConnectionFilter {
    
    public static ConnectionFilter createFilterChain(ConnectionFilter... filter) {
        // A null or empty varargs array yields the accept-all filter, so callers passing no
        // filters get every connection.
        if(filter == null || filter.length == 0) {
            return DEFAULT_FILTER;
        }
        
        if(filter.length == 1) {
            return filter[0];
        }
        
        // Recurses on the tail, so three filters a, b, c become CompositeFilter(a,
        // CompositeFilter(b, c)) and are evaluated left to right.
        return CompositeFilter.of(filter[0],
                createFilterChain(Arrays.copyOfRange(filter, 1, filter.length)));
    }

    /**
     * Validate the {@link ConnectionDetailsFactory.ConnectionDetails}
     * 
     * @param connection connection details
     * @return <code>true</code> if connection matches this validation filter
     **/
    public boolean match(ConnectionDetailsFactory.ConnectionDetails connection);

    /**
     * Default filter implementation
     */
    public static final ConnectionFilter DEFAULT_FILTER = connection -> true;

    /**
     * NameFilter validation implementation
     */
    public static final class NameFilter implements ConnectionFilter {
        private final String name;

        /**
         * @param name name
         * @return new NameFilter
         */
        public static NameFilter of(String name) {
            return new NameFilter(name);
        }

        private NameFilter(String name) {
            // Lower-cased once here so match only lower-cases the candidate; e.g. "Prod" matches a
            // connection named "MyPROD1".
            this.name = name.toLowerCase();
        }

        @Override
        public boolean match(ConnectionDetailsFactory.ConnectionDetails connection) {
            var connectionName = connection.getConnectionName();
            // A connection whose name is null never matches.
            return connectionName != null && connectionName.toLowerCase().contains(name);
        }
    }

    /**
     * ConnectionType validation implementation
     */
    public static final class ConnectionTypeFilter implements ConnectionFilter {
        private final ConnectionType type;

        /**
         * @param type connection type
         * @return new ConnectionTypeFilter
         */
        public static ConnectionTypeFilter of(ConnectionType type) {
            return new ConnectionTypeFilter(type);
        }

        private ConnectionTypeFilter(ConnectionType type) {
            this.type = type;
        }

        @Override
        public boolean match(ConnectionDetailsFactory.ConnectionDetails connection) {
            var connectionType = connection.getConnectionProperty("type");
            // A connection without a "type" property is excluded even for ConnectionType.ALL,
            // since the null check runs before the predicate.
            return connectionType != null && type.matches(connectionType);
        }
    }

    /**
     * UserFilter validation implementation
     */
    public static final class UserFilter implements ConnectionFilter {
        private final String username;

        /**
         * @param user user name
         * @return new UserFilter
         */
        public static UserFilter of(String user) {
            return new UserFilter(user);
        }

        private UserFilter(String username) {
            this.username = username;
        }

        @Override
        public boolean match(ConnectionDetailsFactory.ConnectionDetails connection) {
            boolean match = false;
            // A null connection leaves connType null, so no branch runs and the result is false.
            String connType = connection != null ? connection.getConnectionProperty("type") : null;

            // For these two types the user name is read from the connection's own "userName"
            // property and compared ignoring case.
            if ("ORACLE_BASIC".equals(connType) || "ORACLE_DATABASE".equals(connType)) {
                match = username.equalsIgnoreCase(connection.getConnectionProperty("userName"));
            } else if ("OCI_DBTOOLS".equals(connType)) {
                try {
                    // For OCI_DBTOOLS the user name comes from database details resolved through
                    // ConnectionUtils, which builds an OCI client; a ConnectionException leaves
                    // match false, and any other type matches nothing.
                    DatabaseDetails details = ConnectionUtils.getConnectionDetails(connection);
                    match = username.equalsIgnoreCase(details.getUserName());
                } catch (ConnectionException e) {

                }
            }

            return match;
        }
    }

    /**
     * CompositeFilter validation implementation
     */
    static final class CompositeFilter implements ConnectionFilter {
        private final ConnectionFilter first;
        private final ConnectionFilter second;

        static CompositeFilter of(ConnectionFilter first, ConnectionFilter second) {
            return new CompositeFilter(first, second);
        }

        private CompositeFilter(ConnectionFilter first, ConnectionFilter second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean match(ConnectionDetailsFactory.ConnectionDetails connection) {
            // Short-circuits, so second runs only when first passes; placing a filter earlier
            // spares later ones, such as the user filter's OCI lookup, on connections it rejects.
            return first.match(connection) &&
                    second.match(connection);
        }
    }
}

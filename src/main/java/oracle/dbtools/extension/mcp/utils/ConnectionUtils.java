/*
 * Lists the saved connections in ConnectionStorage and resolves OCI database details for one of
 * them. listConnections loads every connection directory into a ConnectionDetails view through
 * ConnectionDetailsFactory, then keeps those passing the filter chain built from the given
 * filters. getConnectionDetails reads OCI settings from a connection's dbtools properties and
 * picks profile or instance-principal authentication. It then builds a database client and fetches
 * the DB tools connection by its identifier, turning IO and OCI client failures into
 * ConnectionException.
 */
package oracle.dbtools.extension.mcp.utils;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import oracle.dbtools.core.connections.ConnectionException;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.oci.AuthenticationProvider;
import oracle.dbtools.core.oci.DatabaseDetails;
import oracle.dbtools.core.oci.InstancePrincipalProvider;
import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIClientException;
import oracle.dbtools.core.oci.OCIDBToolsConnection;
import oracle.dbtools.core.oci.OCIDatabaseClient;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;

/**
 * Utility methods for saved connections
 */
public class ConnectionUtils {
    
    /**
     * Builds a view for every stored connection before any filtering, so with showDetails each
     * full definition is loaded even if filters later drop it.
     */
    private static List<ConnectionDetailsFactory.ConnectionDetails> loadConnections(boolean showDetails) {
        var storage = ConnectionStorage.instance();

        var displayFactory = ConnectionDetailsFactory.of(storage, showDetails);

        return storage.listConnectionDirectories().stream()
                .map(identifier -> displayFactory.createConnectionDisplay(identifier))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * List connection &amp; connection details
     * 
     * @param showDetails extended connection information
     * @param filters     specify filters to better match a connection
     * @return A list with found {@link ConnectionDetailsFactory.ConnectionDetails connections}
     */
    public static List<ConnectionDetailsFactory.ConnectionDetails> listConnections(boolean showDetails,
            ConnectionFilter... filters) {
        var connections = loadConnections(showDetails);

        // With no filters the chain is the accept-all default and the whole list is returned; the
        // result is unmodifiable.
        return connections.stream()
                .filter(r -> ConnectionFilter.createFilterChain(filters).match(r))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * @param connection connection
     * @return connection details
     */
    static DatabaseDetails getConnectionDetails(ConnectionDetailsFactory.ConnectionDetails connection) {
        DatabaseDetails dbDetails = null;
        
        ConnectionDefinition connectionDefinition = connection.getConnectionDefinition();
        
        var props = connectionDefinition.getDbtoolsProperties();

        // A missing ociAuthenticationMethod is treated as PROFILE; only PROFILE and
        // INSTANCE_PRINCIPAL are accepted, and anything else throws ConnectionException.
        try {
            // OCI
            // profile or instance principal
            String authenticationType = (String) props.getOrDefault("ociAuthenticationMethod", "PROFILE");

            AuthenticationProvider authenticationProvider;
            String region = null;

            if ("PROFILE".equals(authenticationType)) {
                String profileName = props.getProperty("ociProfile");
                // Without an ociProfile property, the profile named DEFAULT is taken from the OCI
                // profiles the builder loads.
                if (profileName == null) {
                    profileName = "DEFAULT";
                }
                
                OCIProfiles profiles = OCIProfiles.builder().build();
                OCIProfile profile = profiles.getProfile(profileName);

                if (profile == null) {
                    throw OCIClientException.of(new IllegalStateException(Messages.format("OCI_MISSING_PROFILE", profileName)));
                }
                
                profile = profile.wrap(props);
                // Region is read only on the profile path; when it is absent, and always for
                // instance principal, the client builder keeps its own default region.
                region = props.getProperty("ociRegion");
                authenticationProvider = profile;
                
            } else if ("INSTANCE_PRINCIPAL".equals(authenticationType)) {
                authenticationProvider = InstancePrincipalProvider.builder().build();
                
            } else {
                throw ConnectionException.of(Messages.format("OCI_INVALID_AUTHENTICATION_TYPE", authenticationType));
            }

            OCIDatabaseClient.Builder dbClientBuilder = OCIDatabaseClient.builder(authenticationProvider);
            
            if (region != null) {
                dbClientBuilder.region(region);
            }
            
            OCIDatabaseClient client = dbClientBuilder.build();

            // This property identifies the remote DB tools connection whose details are returned,
            // such as the user name read by UserFilter.
            String ocid = props.getProperty("databaseToolsConnectionId");
            OCIDBToolsConnection ocidbToolsConnection = client.createDBToolsConnection(ocid);
            dbDetails = DatabaseDetails.of(ocidbToolsConnection);

        } catch (IOException | OCIClientException e) {
            // IO and OCI client failures surface as ConnectionException, which UserFilter catches
            // to treat the connection as non-matching.
            throw ConnectionException.of(e);
        }

        return dbDetails;
    }
}

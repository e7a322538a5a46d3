/* Stand-in for the OCI Database Tools client. No cloud is reached: connections are read from
 * <user.home>/.oci/dbtools-connections.properties, as <ocid>.userName=HR. */
package oracle.dbtools.core.oci;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class OCIDatabaseClient {
    private final String region;

    private OCIDatabaseClient(String region) {
        this.region = region;
    }

    public static Builder builder(AuthenticationProvider authenticationProvider) {
        return new Builder(authenticationProvider);
    }

    public OCIDBToolsConnection createDBToolsConnection(String ocid) throws IOException {
        Path file = Path.of(System.getProperty("user.home"), ".oci", "dbtools-connections.properties");
        Properties connections = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                connections.load(reader);
            }
        }
        String userName = connections.getProperty(ocid + ".userName");
        if (ocid == null || userName == null) {
            throw new IOException("Database Tools connection " + ocid + " not found in region " + region);
        }
        return new OCIDBToolsConnection(ocid, userName);
    }

    public static final class Builder {
        private String region;

        private Builder(AuthenticationProvider authenticationProvider) {
            if (authenticationProvider instanceof OCIProfile profile) {
                region = profile.region();
            }
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public OCIDatabaseClient build() {
            return new OCIDatabaseClient(region);
        }
    }
}

/* Stand-in for an OCI config profile: one section of <user.home>/.oci/config. */
package oracle.dbtools.core.oci;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class OCIProfile implements AuthenticationProvider {
    private final String name;
    private final Map<String, String> values;

    OCIProfile(String name, Map<String, String> values) {
        this.name = name;
        this.values = values;
    }

    /** This profile with the region that the saved connection names, if any. */
    public OCIProfile wrap(Properties connectionProperties) {
        Map<String, String> wrapped = new HashMap<>(values);
        String region = connectionProperties.getProperty("ociRegion");
        if (region != null) {
            wrapped.put("region", region);
        }
        return new OCIProfile(name, wrapped);
    }

    String region() {
        return values.get("region");
    }
}

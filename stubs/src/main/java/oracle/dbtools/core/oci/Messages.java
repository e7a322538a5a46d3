/* Stand-in for the OCI module's message texts. */
package oracle.dbtools.core.oci;

import java.text.MessageFormat;
import java.util.Map;

public final class Messages {
    private static final Map<String, String> TEXTS = Map.of(
            "OCI_MISSING_PROFILE", "OCI profile {0} not found in the OCI config file",
            "OCI_INVALID_AUTHENTICATION_TYPE", "Invalid OCI authentication method: {0}");

    private Messages() {
    }

    public static String format(String key, Object... arguments) {
        return MessageFormat.format(TEXTS.getOrDefault(key, key), arguments);
    }
}

/* Stand-in for the OCI config reader: the INI sections of <user.home>/.oci/config. */
package oracle.dbtools.core.oci;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class OCIProfiles {
    private final Map<String, OCIProfile> profiles;

    private OCIProfiles(Map<String, OCIProfile> profiles) {
        this.profiles = profiles;
    }

    public static Builder builder() {
        return new Builder();
    }

    public OCIProfile getProfile(String name) {
        return profiles.get(name);
    }

    public static final class Builder {
        public OCIProfiles build() {
            Path config = Path.of(System.getProperty("user.home"), ".oci", "config");
            Map<String, OCIProfile> profiles = new HashMap<>();
            if (Files.isRegularFile(config)) {
                Map<String, String> section = null;
                try {
                    for (String line : Files.readAllLines(config)) {
                        String text = line.trim();
                        if (text.startsWith("[") && text.endsWith("]")) {
                            section = new HashMap<>();
                            String name = text.substring(1, text.length() - 1).trim();
                            profiles.put(name, new OCIProfile(name, section));
                        } else if (section != null && text.contains("=") && !text.startsWith("#")) {
                            int eq = text.indexOf('=');
                            section.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return new OCIProfiles(profiles);
        }
    }
}

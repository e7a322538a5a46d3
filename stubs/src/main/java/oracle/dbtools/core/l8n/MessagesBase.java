/* Stand-in for SQLcl's MessagesBase: a properties bundle read through the given class loader. */
package oracle.dbtools.core.l8n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public abstract class MessagesBase {
    private final ResourceBundle bundle;

    protected MessagesBase(String bundleName, ClassLoader classLoader) {
        String path = bundleName.replace('.', '/') + ".properties";
        try (InputStream in = classLoader.getResourceAsStream(path)) {
            if (in == null) {
                throw new MissingResourceException("Bundle not found: " + path, bundleName, "");
            }
            bundle = new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ResourceBundle getResourceBundle() {
        return bundle;
    }

    protected String getStringImpl(String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    protected String formatImpl(String key, Object... arguments) {
        return MessageFormat.format(getStringImpl(key), arguments);
    }

    protected Integer getIntegerImpl(String key) {
        return Integer.valueOf(getStringImpl(key).trim());
    }
}

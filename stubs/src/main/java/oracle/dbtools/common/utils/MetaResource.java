/* Stand-in for SQLcl's MetaResource: a resource read through a class loader. */
package oracle.dbtools.common.utils;

import java.io.IOException;
import java.io.InputStream;

public final class MetaResource {
    private final ClassLoader classLoader;
    private final String path;

    public MetaResource(ClassLoader classLoader, String path) {
        this.classLoader = classLoader;
        this.path = path;
    }

    public InputStream openStream() throws IOException {
        InputStream in = classLoader.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        return in;
    }
}

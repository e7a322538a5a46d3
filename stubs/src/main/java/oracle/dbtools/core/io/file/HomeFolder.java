/* Stand-in for SQLcl's HomeFolder: <user.home>/.dbtools, made when missing. */
package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class HomeFolder {
    private final Path path;

    private HomeFolder(Path path) {
        this.path = path;
    }

    public static HomeFolder ofSystem() {
        return new HomeFolder(Path.of(System.getProperty("user.home"), ".dbtools"));
    }

    public Path path() {
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

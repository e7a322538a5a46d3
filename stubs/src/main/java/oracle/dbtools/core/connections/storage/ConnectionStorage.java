/* Stand-in for SQLcl's ConnectionStorage: folders <user.home>/.dbtools/connections/<id>/dbtools.properties. */
package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import oracle.dbtools.core.io.file.HomeFolder;

public final class ConnectionStorage {
    private static final String PROPERTIES_FILE = "dbtools.properties";
    private final Path folder;

    private ConnectionStorage(Path folder) {
        this.folder = folder;
    }

    public static ConnectionStorage instance() {
        return new ConnectionStorage(HomeFolder.ofSystem().path().resolve("connections"));
    }

    public List<String> listConnectionDirectories() {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> dirs = Files.list(folder)) {
            return dirs.filter(dir -> Files.isRegularFile(dir.resolve(PROPERTIES_FILE)))
                    .map(dir -> dir.getFileName().toString())
                    .sorted()
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConnectionReference loadConnectionReference(String identifier) {
        return new ConnectionReference(loadConnection(identifier));
    }

    public ConnectionDefinition loadConnection(String identifier) {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(folder.resolve(identifier).resolve(PROPERTIES_FILE))) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ConnectionDefinition(identifier, properties);
    }

    /** The saved connection of this exact name. */
    public Optional<ConnectionDefinition> findByName(String name) {
        return listConnectionDirectories().stream()
                .map(this::loadConnection)
                .filter(definition -> definition.getConnectionName().equals(name))
                .findFirst();
    }
}

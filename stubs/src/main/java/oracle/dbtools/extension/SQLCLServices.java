/* Stand-in for SQLcl's service registry, where SQLcl registers its command extensions; it has none here. */
package oracle.dbtools.extension;

public final class SQLCLServices {
    private static final SQLCLServices INSTANCE = new SQLCLServices();

    private SQLCLServices() {
    }

    public static SQLCLServices getInstance() {
        return INSTANCE;
    }

    public void registerServices() {
        // no command extensions to register in the stand-in
    }
}

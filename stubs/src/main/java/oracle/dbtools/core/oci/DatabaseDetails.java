/* Stand-in for the database details of an OCI Database Tools connection. */
package oracle.dbtools.core.oci;

public final class DatabaseDetails {
    private final String userName;

    private DatabaseDetails(String userName) {
        this.userName = userName;
    }

    public static DatabaseDetails of(OCIDBToolsConnection connection) {
        return new DatabaseDetails(connection.userName());
    }

    public String getUserName() {
        return userName;
    }
}

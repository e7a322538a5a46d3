/* Stand-in for an OCI Database Tools connection resource. */
package oracle.dbtools.core.oci;

public record OCIDBToolsConnection(String id, String userName) {
}

/* Stand-in for the OCI SDK's authentication provider: how a client signs in to Oracle Cloud. */
package oracle.dbtools.core.oci;

public interface AuthenticationProvider {
}

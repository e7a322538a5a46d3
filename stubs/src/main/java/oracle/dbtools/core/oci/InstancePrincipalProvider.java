/* Stand-in for OCI instance-principal sign-in; no cloud sign-in service runs here. */
package oracle.dbtools.core.oci;

public final class InstancePrincipalProvider implements AuthenticationProvider {
    private InstancePrincipalProvider() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public InstancePrincipalProvider build() {
            return new InstancePrincipalProvider();
        }
    }
}

package oracle.dbtools.extension.mcp.utils;

import java.util.function.Predicate;

/**
 * Connection type
 */
public enum ConnectionType {

    /**
     * OCI connection type, matching OCI_DBTOOLS
     */
    OCI(type -> "OCI_DBTOOLS".equals(type)),

    /**
     * NON OCI connection type, matching all other than OCI_DBTOOLS
     */
    NON_OCI(Predicate.not(type -> "OCI_DBTOOLS".equals(type))),

    /**
     * ALL connection type, everything incl OCI_DBTOOLS and other types.
     * 
     * @see #NON_OCI
     * @see #OCI
     */
    ALL(type -> true);

    private final Predicate<String> filter;

    private ConnectionType(Predicate<String> filter) {
        this.filter = filter;
    }

    /**
     * @param definitionType Connection definition type
     * @return <code>true</code> if definition type match
     */
    public boolean matches(String definitionType) {
        // NON_OCI and ALL both return true for a null type; OCI does not.
        return filter.test(definitionType);
    }
}

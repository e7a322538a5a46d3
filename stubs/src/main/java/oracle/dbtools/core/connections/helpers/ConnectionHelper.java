/* Stand-in for SQLcl's ConnectionHelper: what a saved connection shows of itself. */
package oracle.dbtools.core.connections.helpers;

import java.util.Collection;

public interface ConnectionHelper {
    Collection<DisplayEntry> getDisplayProperties();

    interface DisplayEntry {
        String getDisplayOutput();
    }
}

package oracle.dbtools.mcp.background;

import java.util.Locale;

/**
 * Supported actions for SQLcl jobs
 * <p>
 * Lower case;  e.g.:  {@code status}
 */
public enum JobsAction {
    STATUS("status"),
    CANCEL("cancel"),
    RESULTS("results"),
    SUBMIT("submit");

    private final String  displayName;

    /**
     * Uses Locale.ROOT so "status" becomes STATUS under any default locale. An unknown name throws
     * IllegalArgumentException.
     */
    public static JobsAction valueOfIgnoreCase(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }

    JobsAction(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}

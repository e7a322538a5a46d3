/* Stand-in for SQLcl's FeatureFlag: on when the system property <group>.<name> is true. */
package oracle.dbtools.core.feature.flags;

public final class FeatureFlag {
    private final String property;

    private FeatureFlag(String property) {
        this.property = property;
    }

    public static FeatureFlag of(String group, String name) {
        return new FeatureFlag(group + "." + name);
    }

    public boolean isEnabled() {
        return Boolean.getBoolean(property);
    }
}

/*
 * Mutable map of service instances keyed by exact class, copied into a LinkedHashMap so it stays
 * writable even when built from Map.of(). set replaces any instance stored for the same class.
 * find returns empty when the class was never set or was set to null, and never matches subtypes.
 */
package oracle.dbtools.mcp.container;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class Services {
    private final Map<Class<?>, Object> services;

    private Services(Map<Class<?>, Object> services) {
        this.services = new LinkedHashMap<>(services);
    }

    public static Services of() {
        return of(Map.of());
    }

    static Services of(Map<Class<?>, Object> services) {
        return new Services(services);
    }

    public <T> Optional<T> find(Class<T> type) {
        return Optional.ofNullable(type.cast(services.get(type)));
    }

    public <T> Services set(Class<T> serviceType, T service) {
        services.put(serviceType, service);
        return this;
    }
}

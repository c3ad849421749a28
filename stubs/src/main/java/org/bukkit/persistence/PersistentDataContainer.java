package org.bukkit.persistence;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

/** Stand-in for Bukkit's PersistentDataContainer: values by key, each kept with the type it was set as. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, PersistentDataType<?>> types = new LinkedHashMap<>();
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public PersistentDataContainer() {
    }

    public PersistentDataContainer(PersistentDataContainer other) {
        types.putAll(other.types);
        values.putAll(other.values);
    }

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        types.put(key, type);
        values.put(key, value);
    }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return types.get(key) == type;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        // A value stored as another type gives null here, whereas Bukkit throws
        // IllegalArgumentException.
        return has(key, type) ? (T) values.get(key) : null;
    }

    public Set<NamespacedKey> getKeys() {
        return new HashSet<>(types.keySet());
    }
}

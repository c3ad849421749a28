/*
 * Nested sections each hold their own values, and getConfigurationSection gives a section the
 * matching section of the defaults as its defaults, so lookups fall back level by level.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Bukkit's configuration sections: a tree of values reached by paths such as "a.b.c".
 * A value missing here is looked up in the defaults, if there are any.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final String name;
    protected ConfigurationSection defaults;

    public ConfigurationSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(key -> keys.add(entry.getKey() + "." + key));
            }
        }
        return keys;
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        getKeys(deep).forEach(key -> result.put(key, get(key)));
        return result;
    }

    private Object find(String path, boolean useDefaults) {
        int dot = path.indexOf('.');
        Object value = values.get(dot < 0 ? path : path.substring(0, dot));
        if (dot >= 0) {
            value = value instanceof ConfigurationSection section ? section.find(path.substring(dot + 1), false) : null;
        }
        return value == null && useDefaults && defaults != null ? defaults.get(path) : value;
    }

    public Object get(String path) {
        return find(path, true);
    }

    public Object get(String path, Object def) {
        Object value = get(path);
        return value != null ? value : def;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean contains(String path, boolean ignoreDefault) {
        return find(path, !ignoreDefault) != null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String head = path.substring(0, dot);
        if (!(values.get(head) instanceof ConfigurationSection) && value == null) {
            return;
        }
        ConfigurationSection child = values.get(head) instanceof ConfigurationSection section ? section : createSection(head);
        child.set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection(path.substring(path.lastIndexOf('.') + 1));
        set(path, section);
        return section;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        section.addAll(map);
        return section;
    }

    /** Sets each entry of the map, nested maps as sections. */
    protected void addAll(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) {
                createSection(key, child);
            } else {
                set(key, entry.getValue());
            }
        }
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // A section found only in the defaults is returned itself, so writes to it change the
        // defaults, unlike Bukkit, which creates an empty section here backed by that default.
        if (!(get(path) instanceof ConfigurationSection section)) {
            return null;
        }
        if (section.defaults == null && defaults != null && defaults.get(path) != section) {
            section.defaults = defaults.getConfigurationSection(path);
        }
        return section;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    public boolean isLong(String path) {
        return get(path) instanceof Long;
    }

    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    public String getString(String path) {
        Object value = get(path);
        // A section gives null here, unlike Bukkit, which returns the section's toString.
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : null;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path) {
        return get(path) instanceof Number number ? number.longValue() : 0;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean bool && bool;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.stream().filter(value -> !(value instanceof Map || value instanceof List)).forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.stream().filter(value -> value instanceof Map).forEach(value -> list.add((Map<?, ?>) value));
        }
        return list;
    }

    /** The values as plain maps and lists, the way they are written to a file. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}

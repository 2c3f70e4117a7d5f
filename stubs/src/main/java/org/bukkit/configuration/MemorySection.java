// Paper API stand-in, see README.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Nested sections addressed by '.'-separated paths; the root's defaults answer what is unset. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    /** Read only on the root section. */
    protected ConfigurationSection defaults;
    private final MemorySection root;
    private final String path;

    protected MemorySection() {
        root = this;
        path = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        root = parent.root;
        path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Defaults never add keys here, where Bukkit adds the defaults' keys while copyDefaults is
        // on.
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(child -> keys.add(key + "." + child));
            }
        });
        return keys;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    /**
     * Never counts defaults, where Bukkit's isSet counts them while copyDefaults is on.
     */
    public boolean isSet(String path) { return get(path, null) != null; }

    @Override
    public Object get(String path) {
        ConfigurationSection defaults = root.defaults;
        return get(path, defaults == null ? null : defaults.get(this.path.isEmpty() ? path : this.path + "." + path));
    }

    @Override
    public Object get(String path, Object def) {
        // An empty path finds no value here, where Bukkit returns the section itself.
        int dot = path.indexOf('.');
        Object value = dot < 0 ? map.get(path) : map.get(path.substring(0, dot)) instanceof ConfigurationSection child
            ? child.get(path.substring(dot + 1), null) : null;
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (child == null && value == null) return;
            (child instanceof ConfigurationSection section ? section : createSection(key)).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            // Turns the Map into a new section, replacing any at that key, where Bukkit's set
            // stores a Map as it is.
            ConfigurationSection section = createSection(path);
            values.forEach((key, child) -> section.set(String.valueOf(key), child));
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection parent = map.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section : createSection(path.substring(0, dot));
            return parent.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public String getString(String path) { return Objects.toString(get(path), null); }

    @Override
    public String getString(String path, String def) { return Objects.toString(get(path, def), def); }

    @Override
    public int getInt(String path) { return get(path) instanceof Number number ? number.intValue() : 0; }

    public int getInt(String path, int def) { return get(path, def) instanceof Number number ? number.intValue() : def; }

    @Override
    public long getLong(String path) { return get(path) instanceof Number number ? number.longValue() : 0; }

    /**
     * Unlike getInt and getLong here, and unlike Bukkit, this ignores the defaults.
     */
    @Override
    public double getDouble(String path) { return getDouble(path, 0); }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean value ? value : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Keeps any non-null item as its toString, where Bukkit keeps only strings and primitive
        // wrappers.
        if (get(path) instanceof List<?> list) list.stream().filter(Objects::nonNull).forEach(item -> out.add(item.toString()));
        return out;
    }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** Plain nested maps, as YAML writes them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(key, value instanceof MemorySection section ? section.toMap() : value));
        return out;
    }
}

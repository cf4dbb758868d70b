/*
 * Holds a process-wide map from string keys to arbitrary objects, reached through the one instance
 * that getInstance creates on its first call; each access locks the map itself.
 */
package app.store;

import java.util.HashMap;

public class ValueStore {
    public static ValueStore instance;
    public final HashMap<String, Object> values = new HashMap<>();

    public static ValueStore getInstance() {
        if(instance == null) {
            instance = new ValueStore();
        }
        return instance;
    }

    public void put(String key, Object value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    public boolean contains(String key) {
        synchronized (values) {
            return values.containsKey(key);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Object defaultValue) {
        synchronized (values) {
            Object value = values.get(key);
            // A key mapped to null reads the same as a missing key, so the default comes back. The
            // cast is unchecked, so a wrong T fails at the caller's assignment.
            if (value != null)
                return (T) value;
        }
        return (T) defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(String key, Object defaultValue) {
        synchronized (values) {
            Object value = values.remove(key);
            if (value != null)
                return (T) value;
        }
        return (T) defaultValue;
    }
}

/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * a small cache of identifiers and values, and event tracking (EventReporter's events).
 */
package com.openup.common.util.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreManager {
    public static final Cache cache = new Cache();
    private static final CoreManager INSTANCE = new CoreManager();

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public static void put(String key, String value) {
        cache.put(key, value);
    }

    public CoreManager tracker() {
        return this;
    }

    public EventReporter.Event event(String name) {
        return EventReporter.getInstance().event(name);
    }

    public static class Cache {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        public String get(String key) {
            return values.get(key);
        }

        void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        public void clear() {
            values.clear();
        }
    }
}

/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * event reports. Nothing is sent: each event is logged and recorded, in order, in EVENTS as
 * "name {params}".
 */
package com.openup.common.util.core;

import com.openup.common.tool.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventReporter {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public static void record(String name, Map<String, String> params) {
        String line = name + " " + (params == null ? "{}" : new TreeMap<>(params).toString());
        EVENTS.add(line);
        LogUtil.d("event " + line);
    }

    public Event event(String name) {
        return new Event(name);
    }

    public static class Event {
        private final String name;
        private Map<String, String> params;

        Event(String name) {
            this.name = name;
        }

        public Event params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public void report() {
            record(name, params);
        }

        /** The same as params, as CoreManager's callers name it. */
        public Event withParams(Map<String, String> params) {
            return params(params);
        }

        /** The same as report, as CoreManager's callers name it. */
        public void send() {
            report();
        }
    }
}

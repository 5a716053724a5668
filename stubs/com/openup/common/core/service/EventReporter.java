/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * event reports built step by step; they are recorded locally (util.core.EventReporter).
 */
package com.openup.common.core.service;

import java.util.Map;

public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public Event createEvent() {
        return new Event();
    }

    public static class Event {
        private String name;
        private Map<String, String> params;

        public Event setEventName(String name) {
            this.name = name;
            return this;
        }

        public Event setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public void report() {
            com.openup.common.util.core.EventReporter.record(name, params);
        }
    }
}

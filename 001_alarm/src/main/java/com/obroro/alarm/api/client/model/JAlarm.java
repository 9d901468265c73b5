/*
 * Holds one alarm, with fields fixed at construction, and Gson writes it as the JSON body of a
 * post with one key per field. A null field, such as absent content, is left out of the JSON.
 */
package com.obroro.alarm.api.client.model;

import com.obroro.alarm.api.client.enums.EAlarmLevel;

import java.util.Map;

/**
 * An alarm as it is posted to alarm-api.
 */
public class JAlarm {

    /**
     * Written as the enum constant's name, e.g. HIGH.
     */
    private final EAlarmLevel level;
    private final String module;
    private final String description;
    /**
     * Stored as passed, not copied; may be null.
     */
    private final Map<String, String> content;

    public JAlarm(EAlarmLevel level, String module, String description, Map<String, String> content) {
        this.level = level;
        this.module = module;
        this.description = description;
        this.content = content;
    }

    public EAlarmLevel getLevel() {
        return level;
    }

    public String getModule() {
        return module;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "JAlarm{" +
            "level=" + level +
            ", module=" + module +
            ", description=" + description +
            ", content=" + content +
            '}';
    }
}

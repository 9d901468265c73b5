/*
 * Request body of alarm-api's alarm endpoints. Bean Validation constraints reject a null level and
 * a null or empty module or description with the messages given, which the tests show returned in
 * the errors of a 400 answer. time starts as the moment of creation in the form
 * yyyy-MM-dd'T'HH:mm:ss plus a zone offset, written as Z in UTC. A time in the posted JSON
 * replaces it through setTime.
 */
package com.obroro.alarm.api.dto;

import com.obroro.alarm.api.enuns.EAlarmLevel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class JAlarmDto {

    @NotNull(message = "Level is required.")
    private EAlarmLevel level;

    /**
     * NotEmpty only rejects null and zero length, so a module made of spaces passes.
     */
    @NotEmpty(message = "Module can't be empty.")
    private String module;

    @NotEmpty(message = "Description can't be empty.")
    private String description;

    /**
     * Optional: there is no constraint, so null or absent content is accepted.
     */
    private Map<String, String> content;

    /**
     * Starts as the current time in the form JAlarmFactory parses; a posted time replaces it.
     */
    private String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(new Date());

    public EAlarmLevel getLevel() {
        return level;
    }

    public void setLevel(EAlarmLevel level) {
        this.level = level;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getContent() {
        return content;
    }

    public void setContent(Map<String, String> content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "JAlarmDto{" +
            "level=" + level +
            ", module=" + module +
            ", description=" + description +
            ", content=" + content +
            ", time=" + time +
            '}';
    }
}

/*
 * Holds the export target host and port plus the export on/off flag, with Bean Validation rules
 * that are checked when a controller receives it with @Valid.
 */
package com.obroro.alarm.api.dto;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

public class JAlarmSettingsDto {

    @NotEmpty(message = "Host can't be empty.")
    @Length(max = 255, message = "Host must be contain a maximum of {max} characters.")
    private String host;

    @NotNull
    @Min(value = 1, message = "Port should not be less than 1")
    @Max(value = 65535, message = "Port should not be greater than 65535")
    private int port;

    /**
     * Boxed so that an omitted value stays null and fails this check.
     */
    @NotNull(message = "Alarm export is required")
    private Boolean alarmExport;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Boolean getAlarmExport() {
        return alarmExport;
    }

    public void setAlarmExport(Boolean alarmExport) {
        this.alarmExport = alarmExport;
    }

    @Override
    public String toString() {
        return "JAlarmSettingsDto{" +
            "host=" + host +
            ", port=" + port +
            ", alarmExport=" + alarmExport +
            '}';
    }
}

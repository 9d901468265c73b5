/*
 * Plain mutable bean carrying a batch of alarm DTOs together with a serial number, with a toString
 * that prints both for logging.
 */
package com.obroro.alarm.api.dto;

import java.util.List;

public class JAlarmPackageDto {

    private String serialNumber;
    /**
     * Null until set; the setter stores the given list itself, not a copy.
     */
    private List<JAlarmDto> alarms;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public List<JAlarmDto> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<JAlarmDto> alarms) {
        this.alarms = alarms;
    }

    @Override
    public String toString() {
        return "JAlarmPackageDto{" +
            "serialNumber=" + serialNumber +
            ", alarms=" + alarms +
            '}';
    }
}

/*
 * Three alarm severities; declaration order, not severity, sets their ordinal values.
 */
package com.obroro.alarm.api.enuns;

public enum EAlarmLevel {
    HIGH, LOW, MEDIUM
}

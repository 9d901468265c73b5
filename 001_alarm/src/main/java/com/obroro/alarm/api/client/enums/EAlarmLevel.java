/*
 * Criticality levels an alarm carries; declared order does not follow severity.
 */
package com.obroro.alarm.api.client.enums;

/**Alarm level.
 */
public enum EAlarmLevel {

    HIGH, LOW, MEDIUM
}

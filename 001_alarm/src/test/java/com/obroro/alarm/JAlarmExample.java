package com.obroro.alarm;

import com.obroro.alarm.api.client.enums.EAlarmLevel;

import java.util.Collections;

/**
 * Example: raises alarms through the library against alarm-api (system property alarm.api.url,
 * by default http://localhost:8080/). Not part of the library's jar.
 */
public class JAlarmExample {

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("org.slf4j.simpleLogger.log.com.obroro", "debug");
        JAlarmService alarmService = new JAlarmService();

        alarmService.sendAlarm(EAlarmLevel.HIGH, "example", "Disk full");
        alarmService.sendAlarm(EAlarmLevel.MEDIUM, "example", "Disk almost full", Collections.singletonMap("disk", "/var"));
        alarmService.sendAlarmToFilter(EAlarmLevel.LOW, "example", "Link flapping");
        alarmService.sendAlarmToFilter(EAlarmLevel.LOW, "example", "Link flapping", Collections.singletonMap("link", "eth0"));
        // An empty module is logged and dropped.
        alarmService.sendAlarm(EAlarmLevel.HIGH, "", "Never sent");

        // The sends are asynchronous: give them time to end, then stop the HTTP client's threads.
        Thread.sleep(3000);
        System.exit(0);
    }
}

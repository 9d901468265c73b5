package com.obroro.alarm;

import com.obroro.alarm.api.client.controller.JAlarmApiController;
import com.obroro.alarm.api.client.controller.listener.IAlarmListener;
import com.obroro.alarm.api.client.enums.EAlarmLevel;
import com.obroro.alarm.api.client.model.JAlarm;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Entry point for raising alarms; it checks the arguments and hands each alarm to one controller
 * with one shared listener.
 */
public class JAlarmService {

    private final JAlarmApiController alarmController = new JAlarmApiController();
    private final JAlarmListener alarmListener = new JAlarmListener();
    private final Logger log = LoggerFactory.getLogger(JAlarmService.class);


    /**
     * This method send the alarm to the alarm-api.
     * @param level criticality alarm level
     * @param module component who generated the alarm
     * @param description description about the alarm
     */
    public void sendAlarm(EAlarmLevel level, String module, String description) {
        // Bad input is logged and dropped rather than thrown, so callers get no exception from
        // this check. Empty strings count as missing.
        if(level == null || module == null || description == null || module.isEmpty() || description.isEmpty()) {
            log.error("Arguments may not be null or empty");
            return;
        }

        // The three-argument form always sends null content.
        JAlarm alarm = new JAlarm(level, module, description, null);

        log.debug("Sending alarm: " + alarm);
        // The outcome reaches only alarmListener, which logs it; nothing is returned to the
        // caller.
        alarmController.create(alarm, alarmListener);
    }

    /**
     * This method send the alarm to the alarm-api.
     * @param level criticality alarm level
     * @param module component who generated the alarm
     * @param description description about the alarm
     * @param content a mapped complementary content
     */
    public void sendAlarm(EAlarmLevel level, String module, String description, Map<String, String> content) {
        // Unlike the three-argument form, null content is rejected here; an empty map still
        // passes.
        if(level == null || module == null || description == null || content == null || module.isEmpty() || description.isEmpty()) {
            log.error("Arguments may not be null or empty");
            return;
        }
        JAlarm alarm = new JAlarm(level, module, description, content);

        log.debug("Sending alarm: " + alarm);
        alarmController.create(alarm, alarmListener);
    }

    /**
     * This method send the alarm to the alarm-api filter endpoint.
     * @param level criticality alarm level
     * @param module component who generated the alarm
     * @param description description about the alarm
     */
    public void sendAlarmToFilter(EAlarmLevel level, String module, String description) {
        if(level == null || module == null || description == null || module.isEmpty() || description.isEmpty()) {
            log.error("Arguments may not be null or empty");
            return;
        }

        JAlarm alarm = new JAlarm(level, module, description, null);

        log.debug("Sending alarm to filter: " + alarm);
        // Same checks and payload as sendAlarm, but posted to the filter endpoint.
        alarmController.createFilter(alarm, alarmListener);
    }

    /**
     * This method send the alarm to the alarm-api filter endpoint.
     * @param level criticality alarm level
     * @param module component who generated the alarm
     * @param description description about the alarm
     * @param content a mapped complementary content
     */
    public void sendAlarmToFilter(EAlarmLevel level, String module, String description, Map<String, String> content) {
        if(level == null || module == null || description == null || content == null || module.isEmpty() || description.isEmpty()) {
            log.error("Arguments may not be null or empty");
            return;
        }
        JAlarm alarm = new JAlarm(level, module, description, content);

        log.debug("Sending alarm to filter: " + alarm);
        alarmController.createFilter(alarm, alarmListener);
    }

    /**
     * Non-static so it can use the service's logger; one instance serves every send.
     */
    private class JAlarmListener implements IAlarmListener {

        @Override
        public void onSucess(Response response) {
            log.debug("Alarm successfully sent");
        }

        @Override
        public void onError() {
            log.error("Could not send alarm to api-alarm");
        }

        @Override
        public void onFailure(String errorMessage) {
            // The failure arrives as a String and is logged through the placeholder.
            log.error("Failed to send alarm to alarm-api: {}", errorMessage);
        }
    }
}

/*
 * Turns an alarm DTO into a storable JAlarm entity: the whole DTO is serialized to JSON with the
 * injected Gson and kept as the content, and its time string is parsed into the alarm's timestamp.
 */
package com.obroro.alarm.api.factory;

import com.google.gson.Gson;
import com.obroro.alarm.api.controller.JAlarmController;
import com.obroro.alarm.api.dto.JAlarmDto;
import com.obroro.alarm.api.entity.JAlarm;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JAlarmFactory {

    private final Logger log = LoggerFactory.getLogger(JAlarmController.class);

    @Autowired
    private Gson gson;

    public JAlarm buildFromDTO(JAlarmDto alarmDTO) {
        JAlarm alarm = new JAlarm();
        // Content holds every DTO field, including the original time string, as JSON.
        alarm.setContent(gson.toJson(alarmDTO));
        alarm.setTimeAlarm(convertStringTimeStampToDate(alarmDTO.getTime()));
        return alarm;
    }

    private Date convertStringTimeStampToDate(String dateStringTimeStamp) {
        try {
            // The X suffix requires a zone offset such as Z, +02 or +02:00; the formatter is made
            // per call because SimpleDateFormat is not thread-safe.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
            return df.parse(dateStringTimeStamp);
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
        }
        // An unparseable time is only logged, so the entity is built with a null timestamp.
        return null;
    }
}

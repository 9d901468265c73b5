/*
 * Sends unexported alarms to the remote alarm center every five minutes, in batches of at most
 * 100, and marks them exported once the server confirms. Each batch gets a handler string taken
 * from the millisecond clock, and the batch's ids are kept under that key in handlerExported until
 * the asynchronous listener reports success, error or failure. exportStatus and
 * exportStatusMessage are static: both the scheduled run and the listener callbacks write them,
 * and the static getters read them.
 */
package com.obroro.alarm.api.ac.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obroro.alarm.api.JLicenseValidator;
import com.obroro.alarm.api.ac.client.controller.JAlarmApiController;
import com.obroro.alarm.api.ac.client.controller.listener.IAlarmListener;
import com.obroro.alarm.api.dto.JAlarmDto;
import com.obroro.alarm.api.dto.JAlarmPackageDto;
import com.obroro.alarm.api.dto.JAlarmSettingsDto;
import com.obroro.alarm.api.entity.JAlarm;
import com.obroro.alarm.api.entity.JAlarmSettings;
import com.obroro.alarm.api.repository.IAlarmRepository;
import com.obroro.alarm.api.repository.IAlarmSettingsRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class JAlarmExport {

    @Autowired
    private IAlarmRepository alarmRepository;

    @Autowired
    private IAlarmSettingsRepository alarmSettingsRepository;

    @Autowired
    private JLicenseValidator licenseValidator;

    @Autowired
    JAlarmApiController alarmApiController;

    @Autowired
    private Gson gson;

    /**
     * Static so the getters work without the bean; it stays false until the first confirmed
     * package.
     */
    private static boolean exportStatus;
    private static String exportStatusMessage = "";

    /**
     * One listener instance serves all packages and tells them apart only by handler.
     */
    private final JAlarmListener alarmListener = new JAlarmListener();
    /**
     * Concurrent map because the scheduled run adds entries while the HTTP client's callbacks
     * remove them.
     */
    private final Map<String, List<Long>> handlerExported = new ConcurrentHashMap<>();

    private final Logger log = LoggerFactory.getLogger(JAlarmExport.class);

    /**
     * A fixed rate of 300_000 ms starts a run every five minutes.
     */
    @Scheduled(fixedRate = 300_000)
    public void alarmExport() {

        if (licenseValidator.getStatus()) {
            boolean alarmExport = getAlarmExportProperty();
            if (alarmExport) {

                log.debug("Handler map size before: {}", handlerExported.size());

                // Alarms stay unexported until onSucess updates them, so each run picks up every
                // alarm whose package has not been confirmed yet.
                List<JAlarm> alarms = alarmRepository.findFirst100ByExportedFalse();

                if (!alarms.isEmpty()) {
                    JAlarmPackageDto alarmPackageDto = new JAlarmPackageDto();
                    alarmPackageDto.setSerialNumber(licenseValidator.getKey());
                    // alarmsToDto skips alarms whose content fails to parse, but their ids are
                    // still recorded below, so they are marked exported along with the rest when
                    // the package succeeds.
                    alarmPackageDto.setAlarms(alarmsToDto(alarms));

                    // The handler is the decimal string of the current millisecond time. It
                    // travels as the handler HTTP header and is read back from the request in the
                    // callback to find the ids.
                    String handler = String.valueOf(System.currentTimeMillis());
                    log.info("Sending alarm package: handler {}", handler);
                    log.debug("Sending alarm package: handler {} - {}", handler, alarmPackageDto);

                    // Ids are recorded before the request is queued, as its answer may come back
                    // at once, and dropped when false tells that no endpoint client exists.
                    handlerExported.put(handler, alarms.stream().map(JAlarm::getId).collect(Collectors.toList()));
                    if (!alarmApiController.export(alarmPackageDto, handler, alarmListener)) {
                        handlerExported.remove(handler);
                    }

                } else {
                    log.info("There are no alarms to send");
                    // With nothing left to send, any handler entries still waiting are dropped; a
                    // late success for one of them then only logs "handler not found".
                    handlerExported.clear();
                }

                log.debug("Handler map size after: {}", handlerExported.size());

            } else {
                // A disabled or unreadable export setting counts as a failed export in the status
                // the getters report.
                exportStatus = false;
                exportStatusMessage = "Can't send alarm package because the service is disabled.";
                log.info("Can't send alarm package because the service is disabled");
            }

        } else {
            exportStatus = false;
            exportStatusMessage = "Can't send alarm package because license is not present.";
            log.info("Can't send alarm package because license is not present");
        }
    }

    private class JAlarmListener implements IAlarmListener {

        @Override
        public void onSucess(String handler) {
            // A null or unknown handler, for example one dropped by a run that found no alarms,
            // only logs an error and leaves the status unchanged.
            if (handler != null && handlerExported.containsKey(handler)) {
                log.info("Alarm successfully sent for handler: {}", handler);
                List<Long> ids = handlerExported.get(handler);
                log.debug("Sent ids: {}", ids);
                // Marks every id of the package exported, so later runs no longer fetch those
                // alarms.
                alarmRepository.updateExportedAlarms(ids);
                handlerExported.remove(handler);
                exportStatus = true;
                exportStatusMessage = "Ok!";
            } else {
                log.error("Error during apply exported alarms update - handler not found");
            }
        }

        @Override
        public void onError(String handler) {
            log.error("Could not send alarm package to to AC");

            // Reached on any non-200 answer; the entry is removed without an update, so those
            // alarms stay unexported and the next run sends them again.
            handlerExported.remove(handler);
            exportStatus = false;
            exportStatusMessage = "Could not send alarm package to Alarm Center. Check configuration properties.";
        }

        @Override
        public void onFailure(String errorMessage, String handler) {
            log.error("Failed to send alarm to AC: {}", errorMessage);

            // Reached when the request itself throws; as with onError, the alarms stay unexported
            // and are retried on a later run.
            handlerExported.remove(handler);
            exportStatus = false;
            exportStatusMessage = "Could not send alarm package to Alarm Center. Check configuration properties.";
        }
    }

    public static boolean getExportStatus() {
        return exportStatus;
    }

    public static String getExportStatusMessage() {
        return exportStatusMessage;
    }

    /**
     * Reads the settings row with id 1 and returns its alarmExport value. A missing row, or any
     * exception while parsing or reading the flag, yields false.
     */
    private boolean getAlarmExportProperty() {
        boolean alarmExport = false;

        Optional<JAlarmSettings> result = alarmSettingsRepository.findById(1L);

        if (result.isPresent()) {
            try {
                JAlarmSettingsDto alarmSettingsDto = gson.fromJson(result.get().getValue(), JAlarmSettingsDto.class);
                alarmExport = alarmSettingsDto.getAlarmExport();
            } catch (Exception e) {
                log.error("Can't parse alarmSetting to DTO");
            }
        } else {
            log.info("Alarm settings not found.");
        }

        return alarmExport;
    }

    /**
     * Parses each alarm's stored content as JSON into a DTO. Entries that throw
     * JsonSyntaxException are logged and skipped, so the result can be shorter than the input
     * list.
     */
    private List<JAlarmDto> alarmsToDto(List<JAlarm> alarms) {

        List<JAlarmDto> alarmsDto = new ArrayList<>();

        alarms.forEach((alarm) -> {
            try {

                alarmsDto.add(gson.fromJson(alarm.getContent(), JAlarmDto.class));

            } catch (JsonSyntaxException e) {
                log.error("Can't parse JAlarm to JAlarmDto: {}", alarm);
            }
        });

        return alarmsDto;
    }

}

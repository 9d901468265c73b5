/*
 * Accepts alarms over REST and saves them, pages and counts stored alarms by date range and
 * description, and reports the export buffer status. Alarms posted to /filter are not saved at
 * once: they wait in an in-memory map keyed by description, and the scheduled run moves them to
 * the repository every three minutes. Every POST handler checks the binding result first and
 * answers 400 with the validation messages, saving nothing.
 */
package com.obroro.alarm.api.controller;

import com.obroro.alarm.api.ac.client.JAlarmExport;
import com.obroro.alarm.api.dto.JAlarmDto;
import com.obroro.alarm.api.dto.JAlarmStatusDto;
import com.obroro.alarm.api.entity.JAlarm;
import com.obroro.alarm.api.factory.JAlarmFactory;
import com.obroro.alarm.api.repository.IAlarmRepository;
import com.obroro.alarm.api.response.JResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/alarm")
@CrossOrigin(origins = "*")
public class JAlarmController {

    @Autowired
    private IAlarmRepository alarmRepository;

    @Autowired
    private JAlarmFactory alarmFactory;

    /**
     * Pending filtered alarms keyed by description. Request threads write it and run drains it,
     * both while holding the lock on this map, so a repeated description keeps only the latest DTO
     * until the next drain.
     */
    private final Map<String, JAlarmDto> filter = new HashMap<>();
    /**
     * Scratch copy used only by run so that repository writes happen outside the lock on filter;
     * it is emptied at the end of each drain.
     */
    private final Map<String, JAlarmDto> filterToSave = new HashMap<>();

    private static final Logger log = LoggerFactory.getLogger(JAlarmController.class);

    @PostMapping
    public ResponseEntity<JResponse<JAlarmDto>> create(@Valid @RequestBody JAlarmDto alarmDto, BindingResult result) {

        log.info("Creating alarm: {}", alarmDto);

        JResponse<JAlarmDto> response = new JResponse<>();

        if (result.hasErrors()) {
            log.info("Validation erros: {}", result.getAllErrors());
            result.getAllErrors().forEach(error -> response.getErrors().add(error.getDefaultMessage()));
            return ResponseEntity.badRequest().body(response);
        }

        // The DTO is turned into an entity for saving, but the response echoes the incoming DTO,
        // not the saved entity.
        alarmRepository.save(alarmFactory.buildFromDTO(alarmDto));

        response.setData(alarmDto);
        return ResponseEntity.ok(response);
    }

    /**
     * Dates arrive as epoch milliseconds and the description is lowercased before the query. dir
     * is uppercased so "desc" maps to Sort.Direction.DESC; any value other than asc or desc makes
     * valueOf throw IllegalArgumentException. For example, pag=2 with pageSize=100 asks for rows
     * 200 to 299 in ord order.
     */
    @GetMapping
    public Page<JAlarm> readAlarms(@RequestParam Long initialDate,
                                   @RequestParam Long finalDate,
                                   @RequestParam String description,
                                   @RequestParam(value = "pag", defaultValue = "0") int pag,
                                   @RequestParam(value = "ord", defaultValue = "time_alarm") String ord,
                                   @RequestParam(value = "dir", defaultValue = "desc") String dir,
                                   @RequestParam(value = "pageSize", defaultValue = "100") int pageSize) {

        log.info("Reading all alarms.");

        return alarmRepository.findAllByDateRangeAndDescription(new Date(initialDate),
                                                               new Date(finalDate),
                                                               description.toLowerCase(),
                                                               PageRequest.of(pag, pageSize, Sort.Direction.valueOf(dir.toUpperCase()), ord));
    }

    @GetMapping(value = "/count")
    public Long countAlarms(@RequestParam String description, @RequestParam(required = false) Long initialDate) {

        // Taken once, so the default start and the end of the range come from the same instant.
        DateTime finalDate = new DateTime();

        // Without a start date, count the last month
        if (initialDate == null || initialDate == 0) {
            // A start of 0 is treated like a missing one, and the start becomes one calendar month
            // before now, in milliseconds.
            initialDate = finalDate.minusMonths(1).getMillis();
        }

        log.info("Counting alarms.");
        return alarmRepository.countAlarmsByDateRangeAndDescription(new Date(initialDate), finalDate.toDate(), description.toLowerCase());
    }

    @PostMapping(value = "/filter")
    public ResponseEntity<JResponse<JAlarmDto>> createFilter(@Valid @RequestBody JAlarmDto alarm, BindingResult result) {

        log.info("Creating alarm filter: {}", alarm);

        JResponse<JAlarmDto> response = new JResponse<>();

        if (result.hasErrors()) {
            log.info("Validation erros: {}", result.getAllErrors());
            result.getAllErrors().forEach(error -> response.getErrors().add(error.getDefaultMessage()));
            return ResponseEntity.badRequest().body(response);
        }

        // The lock keeps this put from interleaving with the copy-and-clear in run.
        synchronized (filter) {
            // A second filter with the same description before the next run replaces the first, so
            // at most one alarm per description is saved per cycle.
            filter.put(alarm.getDescription(), alarm);
        }

        response.setData(alarm);
        return ResponseEntity.ok(response);
    }

    @GetMapping(value = "/status")
    public ResponseEntity<JResponse<JAlarmStatusDto>> readStatus() {

        log.info("Reading alarm buffer status");

        JResponse<JAlarmStatusDto> response = new JResponse<>();

        // A null count is answered with 400 and an error message instead of a status DTO.
        Long buffer = alarmRepository.countAlarmsToExport();

        if (buffer == null) {
            log.info("Can't count buffer status");
            response.getErrors().add("Can't count buffer status");
            return ResponseEntity.badRequest().body(response);
        }

        // The export flag and message come from static state on JAlarmExport, not from the
        // repository.
        JAlarmStatusDto alarmStatusDto = new JAlarmStatusDto(buffer,
                                                             JAlarmExport.getExportStatus(),
                                                             JAlarmExport.getExportStatusMessage());

        response.setData(alarmStatusDto);
        return ResponseEntity.ok(response);
    }

    // Periodically persists the filtered alarms, one per description
    @Scheduled(fixedRate = 180000)
    public void run() {
        // Runs every 180000 ms, which is three minutes. The copy and clear happen under the lock,
        // so alarms posted while the saves below run land in the emptied filter map and wait for
        // the next cycle.
        synchronized (filter) {
            filterToSave.putAll(filter);
            filter.clear();
        }

        // Saves run outside the lock, so request threads posting filters are not blocked by
        // repository writes.
        for (JAlarmDto alarmDto : filterToSave.values()) {
            alarmRepository.save(alarmFactory.buildFromDTO(alarmDto));
        }

        filterToSave.clear();
    }
}

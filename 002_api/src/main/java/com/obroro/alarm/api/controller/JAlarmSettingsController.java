/*
 * Stores and returns the alarm export settings as a single JSON row, then reloads the API client
 * configuration. POST validates the DTO, serializes it with Gson into row 1 and triggers the
 * reload. GET reads row 1 back and deserializes it, or returns an empty DTO when no row exists
 * yet.
 */
package com.obroro.alarm.api.controller;

import com.google.gson.Gson;
import com.obroro.alarm.api.ac.client.service.JClientGeneratorService;
import com.obroro.alarm.api.dto.JAlarmSettingsDto;
import com.obroro.alarm.api.entity.JAlarmSettings;
import com.obroro.alarm.api.repository.IAlarmSettingsRepository;
import com.obroro.alarm.api.response.JResponse;

import java.util.Optional;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/alarm-settings")
@CrossOrigin(origins = "*")
public class JAlarmSettingsController {

    @Autowired
    private Gson gson;

    @Autowired
    private IAlarmSettingsRepository alarmSettingsRepository;

    @Autowired
    private JClientGeneratorService clientGeneratorService;

    private static final Logger log = LoggerFactory.getLogger(JAlarmSettingsController.class);

    @PostMapping()
    public ResponseEntity<JResponse<JAlarmSettingsDto>> createOrUpdate(@Valid @RequestBody JAlarmSettingsDto alarmSettingsDto, BindingResult result) {

        log.info("Creating or updating alarm settings: {}", alarmSettingsDto);

        JResponse<JAlarmSettingsDto> response = new JResponse<>();

        if (result.hasErrors()) {
            log.info("Validation erros: {}", result.getAllErrors());
            result.getAllErrors().forEach(error -> response.getErrors().add(error.getDefaultMessage()));
            return ResponseEntity.badRequest().body(response);
        }

        // Settings are stored as a single JSON row with id 1
        JAlarmSettings alarmSettings = new JAlarmSettings();
        // The fixed id makes each save overwrite the same row instead of adding a new one, and
        // read looks up this same id.
        alarmSettings.setId(1L);
        alarmSettings.setValue(gson.toJson(alarmSettingsDto));

        alarmSettingsRepository.save(alarmSettings);

        // The reload comes after the save, so a save that throws skips the reload.
        clientGeneratorService.reloadApiClientConfiguration();

        response.setData(alarmSettingsDto);
        return ResponseEntity.ok(response);
    }

    @GetMapping()
    public ResponseEntity<JResponse<JAlarmSettingsDto>> read() {

        log.info("Reading alarm settings");

        JResponse<JAlarmSettingsDto> response = new JResponse<>();

        Optional<JAlarmSettings> alarmSettings = alarmSettingsRepository.findById(1L);

        if (!alarmSettings.isPresent()) {
            log.info("Alarm settings not found");
            // Missing settings still answer 200, with an empty DTO whose host and alarmExport are
            // null and whose port is 0.
            response.setData(new JAlarmSettingsDto());
            return ResponseEntity.ok(response);
        }

        // Gson maps the stored JSON back by field name, so a renamed DTO field would not be filled
        // from rows written before the rename.
        response.setData(gson.fromJson(alarmSettings.get().getValue(), JAlarmSettingsDto.class));
        return ResponseEntity.ok(response);
    }
}

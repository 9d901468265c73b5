/*
 * Integration tests of alarm-api's REST endpoints through MockMvc, with the whole Spring context
 * on the alarm_test database. Each test starts from empty alarm and settings tables, posts JSON,
 * and checks the HTTP status, the data and errors of the response body, and what the repositories
 * hold. Date query parameters are epoch milliseconds, built with Joda-Time.
 */
package com.obroro.alarm.api.controller;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obroro.alarm.api.entity.JAlarm;
import com.obroro.alarm.api.repository.IAlarmRepository;
import com.obroro.alarm.api.repository.IAlarmSettingsRepository;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The REST jobs of alarm-api, on the alarm_test database.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/alarm_test")
@AutoConfigureMockMvc
class JAlarmControllerTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private IAlarmRepository alarmRepository;

    @Autowired
    private IAlarmSettingsRepository alarmSettingsRepository;

    /**
     * Injected so the filter test can call run() directly.
     */
    @Autowired
    private JAlarmController alarmController;

    @BeforeEach
    void clean() {
        alarmRepository.deleteAll();
        alarmSettingsRepository.deleteAll();
    }

    private ResultActions postJson(String path, String json) throws Exception {
        return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Builds an alarm body with a fixed level, module and content; a null time leaves the key out
     * so the DTO keeps its default. Nothing is escaped, so description must not hold quotes or
     * backslashes.
     */
    private String alarm(String description, String time) {
        return "{\"level\":\"HIGH\",\"module\":\"cdr\",\"description\":\"" + description + "\","
                + "\"content\":{\"disk\":\"/var\"}" + (time == null ? "" : ",\"time\":\"" + time + "\"") + "}";
    }

    @Test
    void createStoresTheAlarmWithItsTime() throws Exception {
        postJson("/api/v1/alarm", alarm("Disk full", "2026-03-01T12:30:00Z"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.description").value("Disk full"))
                .andExpect(jsonPath("$.errors").isEmpty());

        List<JAlarm> alarms = alarmRepository.findAll();
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).getContent().contains("\"disk\":\"/var\""));
        // The stored time is the posted one, compared in epoch milliseconds; the Z suffix makes it
        // UTC.
        assertEquals(DateTime.parse("2026-03-01T12:30:00Z").getMillis(), alarms.get(0).getTimeAlarm().getTime());
    }

    @Test
    void createRejectsAnInvalidAlarm() throws Exception {
        // Level is missing and description is empty, so two messages come back; their order is not
        // fixed, hence containsInAnyOrder.
        postJson("/api/v1/alarm", "{\"module\":\"cdr\",\"description\":\"\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors", containsInAnyOrder(
                        "Description can't be empty.", "Level is required.")));

        // A rejected alarm is not stored.
        assertEquals(0, alarmRepository.count());
    }

    @Test
    void readReturnsMatchingAlarmsInRangeNewestFirst() throws Exception {
        // Of the four alarms, the first two match and fall inside the queried range, the third
        // matches but lies after finalDate, and the last is in range with another description.
        postJson("/api/v1/alarm", alarm("Disk full", "2026-03-01T10:00:00Z"));
        postJson("/api/v1/alarm", alarm("Disk full again", "2026-03-02T10:00:00Z"));
        postJson("/api/v1/alarm", alarm("Disk full", "2026-05-01T10:00:00Z"));
        postJson("/api/v1/alarm", alarm("Link down", "2026-03-01T11:00:00Z"));

        // DISK FULL matches both Disk full and Disk full again, so the description filter ignores
        // case and matches parts of the text. totalElements and content are the keys of a Spring
        // Data page, and the later of the two matches comes first.
        mvc.perform(get("/api/v1/alarm")
                        .param("initialDate", String.valueOf(DateTime.parse("2026-03-01T00:00:00Z").getMillis()))
                        .param("finalDate", String.valueOf(DateTime.parse("2026-04-01T00:00:00Z").getMillis()))
                        .param("description", "DISK FULL"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.totalElements").value(2))
                .andExpect(jsonPath("$.content[0].content", containsString("Disk full again")))
                .andExpect(jsonPath("$.content[1].content", containsString("2026-03-01T10:00:00Z")));
    }

    @Test
    void countCoversTheLastMonthWithoutAStart() throws Exception {
        // No time is given, so the alarm is stamped now and falls within the last month.
        postJson("/api/v1/alarm", alarm("Disk full", null));
        // ZZ writes the offset with a colon, such as +01:00.
        String twoMonthsAgo = DateTime.now().minusMonths(2).toString("yyyy-MM-dd'T'HH:mm:ssZZ");
        postJson("/api/v1/alarm", alarm("Disk full", twoMonthsAgo));

        // Without initialDate only the last month counts: the alarm from now matches and the
        // two-month-old one does not, giving 1. Starting three months back takes in both, giving
        // 2.
        mvc.perform(get("/api/v1/alarm/count").param("description", "disk"))
                .andExpect(content().string("1"));
        mvc.perform(get("/api/v1/alarm/count").param("description", "disk")
                        .param("initialDate", String.valueOf(DateTime.now().minusMonths(3).getMillis())))
                .andExpect(content().string("2"));
    }

    @Test
    void filterStoresOneAlarmPerDescriptionOnRun() throws Exception {
        // The filter answers 200 but stores nothing until run(). Two alarms with the same
        // description leave one, the later with module second, and the one with an empty module is
        // refused with 400.
        postJson("/api/v1/alarm/filter", "{\"level\":\"LOW\",\"module\":\"first\",\"description\":\"Flapping\"}")
                .andExpect(status().isOk());
        postJson("/api/v1/alarm/filter", "{\"level\":\"LOW\",\"module\":\"second\",\"description\":\"Flapping\"}");
        postJson("/api/v1/alarm/filter", "{\"level\":\"LOW\",\"module\":\"\",\"description\":\"Flapping\"}")
                .andExpect(status().isBadRequest());

        alarmController.run();

        List<JAlarm> alarms = alarmRepository.findAll();
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).getContent().contains("\"module\":\"second\""));
    }

    @Test
    void settingsAreStoredAndReadBack() throws Exception {
        // Before any settings exist the endpoint still answers with data; isEmpty accepts a null
        // or an empty host.
        mvc.perform(get("/api/v1/alarm-settings"))
                .andExpect(jsonPath("$.data.host").isEmpty());

        postJson("/api/v1/alarm-settings", "{\"host\":\"http://localhost\",\"port\":9000,\"alarmExport\":true}")
                .andExpect(status().isOk());

        mvc.perform(get("/api/v1/alarm-settings"))
                .andExpect(jsonPath("$.data.host").value("http://localhost"))
                .andExpect(jsonPath("$.data.port").value(9000))
                .andExpect(jsonPath("$.data.alarmExport").value(true));
    }

    @Test
    void settingsRejectAnEmptyHostAndPortZero() throws Exception {
        // Empty host and port 0 each break one rule; nothing is stored.
        postJson("/api/v1/alarm-settings", "{\"host\":\"\",\"port\":0,\"alarmExport\":true}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors", containsInAnyOrder(
                        "Host can't be empty.", "Port should not be less than 1")));

        assertEquals(0, alarmSettingsRepository.count());
    }
}

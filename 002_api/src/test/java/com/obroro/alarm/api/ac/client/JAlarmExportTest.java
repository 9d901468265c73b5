/*
 * Integration test of the scheduled export and the service check on the alarm_test database. setUp
 * empties both tables, starts a MockWebServer for the Alarm Center, posts settings that point the
 * export at its random port with export on, and posts one alarm, so every test begins with one
 * unexported alarm. The licence validator is a spy: tests that need the licence stub getStatus,
 * and the others get the real answer. Export results arrive asynchronously, so the tests poll for
 * them.
 */
package com.obroro.alarm.api.ac.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.obroro.alarm.api.JLicenseValidator;
import com.obroro.alarm.api.entity.JAlarm;
import com.obroro.alarm.api.repository.IAlarmRepository;
import com.obroro.alarm.api.repository.IAlarmSettingsRepository;
import com.obroro.alarm.api.service.JStatusAppService;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The scheduled export to a MockWebServer standing in for the Alarm Center, and the service
 * check; both begin behind the licence, whose state the test sets.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/alarm_test")
@AutoConfigureMockMvc
class JAlarmExportTest {

    /**
     * Compared with equals, so it has to match the failure message exactly.
     */
    private static final String EXPORT_ERROR = "Could not send alarm package to Alarm Center. Check configuration properties.";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JAlarmExport alarmExport;

    @Autowired
    private JStatusAppService statusAppService;

    @Autowired
    private IAlarmRepository alarmRepository;

    @Autowired
    private IAlarmSettingsRepository alarmSettingsRepository;

    /**
     * doReturn(...).when(spy) stubs without calling the real method, which when(spy.method())
     * would do.
     */
    @SpyBean
    private JLicenseValidator licenseValidator;

    private MockWebServer alarmCenter;

    @BeforeEach
    void setUp() throws Exception {
        alarmRepository.deleteAll();
        alarmSettingsRepository.deleteAll();
        alarmCenter = new MockWebServer();
        alarmCenter.start();
        // Settings are posted first so the export already knows where to send; host and port are
        // stored apart.
        postJson("/api/v1/alarm-settings", "{\"host\":\"http://localhost\",\"port\":" + alarmCenter.getPort() + ",\"alarmExport\":true}");
        postJson("/api/v1/alarm", "{\"level\":\"HIGH\",\"module\":\"cdr\",\"description\":\"Disk full\"}");
    }

    @AfterEach
    void tearDown() throws IOException {
        alarmCenter.shutdown();
    }

    private void postJson(String path, String json) throws Exception {
        mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Checks up to 100 times 50 ms apart, about 5 seconds, then asserts once more, so a timeout
     * fails with the condition's last value.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void exportSendsThePackageAndMarksItsAlarmsOnOk() throws Exception {
        doReturn(true).when(licenseValidator).getStatus();
        // The key is what the body carries as serialNumber.
        doReturn("SERIAL-1").when(licenseValidator).getKey();
        alarmCenter.enqueue(new MockResponse().setResponseCode(200));

        alarmExport.alarmExport();

        RecordedRequest request = alarmCenter.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/alarm-center/api/v1/alarm", request.getPath());
        assertNotNull(request.getHeader("handler"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("\"serialNumber\":\"SERIAL-1\""));
        assertTrue(body.contains("\"description\":\"Disk full\""));

        // Marking the alarms and setting the status message happen after the response, so they are
        // awaited rather than asserted at once.
        await(() -> alarmRepository.countAlarmsToExport() == 0 && "Ok!".equals(JAlarmExport.getExportStatusMessage()));
        // buffer is the number of alarms still to export: 0 here, 1 in the locked test.
        mvc.perform(get("/api/v1/alarm/status"))
                .andExpect(jsonPath("$.data.buffer").value(0))
                .andExpect(jsonPath("$.data.exportStatus").value(true));
    }

    @Test
    void exportLeavesAlarmsUnexportedOnAnError() throws Exception {
        doReturn(true).when(licenseValidator).getStatus();
        alarmCenter.enqueue(new MockResponse().setResponseCode(500));

        alarmExport.alarmExport();

        // The request is still made; it is the 500 answer that keeps the alarm unexported.
        assertNotNull(alarmCenter.takeRequest(5, TimeUnit.SECONDS));
        await(() -> EXPORT_ERROR.equals(JAlarmExport.getExportStatusMessage()));
        assertEquals(1L, alarmRepository.countAlarmsToExport());
        // Status and message are read through static getters of the export class, so their state
        // is shared by every test in the JVM.
        assertEquals(false, JAlarmExport.getExportStatus());
    }

    @Test
    void nothingIsSentOrCheckedWhileTheLicenceIsLocked() throws Exception {
        // No stub here, so the spy calls the real getStatus, which the assertions expect to report
        // no licence.
        alarmExport.alarmExport();
        statusAppService.readStatusAplications();

        // Null means no request arrived within 500 ms.
        assertNull(alarmCenter.takeRequest(500, TimeUnit.MILLISECONDS));
        // Still only setUp's alarm: the service check stored nothing.
        assertEquals(1, alarmRepository.count());
        mvc.perform(get("/api/v1/alarm/status"))
                .andExpect(jsonPath("$.data.buffer").value(1))
                .andExpect(jsonPath("$.data.exportStatusMessage").value("Can't send alarm package because license is not present."));
    }

    @Test
    void serviceCheckStoresOneAlarmNamingTheStoppedModules() {
        doReturn(true).when(licenseValidator).getStatus();

        statusAppService.readStatusAplications();

        List<JAlarm> alarms = alarmRepository.findAll();
        // These are setUp's alarm plus one from the check; the test takes the one at index 1 as
        // the new one.
        assertEquals(2, alarms.size());
        String content = alarms.get(1).getContent();
        assertTrue(content.contains("There are modules not running"));
        assertTrue(content.contains("\"firewall\":\"stopped\""));
        assertTrue(content.contains("\"softswitch\":\"stopped\""));
    }
}

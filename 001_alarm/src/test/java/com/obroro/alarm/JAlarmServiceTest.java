/*
 * Exercises the client library against a local MockWebServer that takes alarm-api's place. Each
 * test gets a fresh server whose URL is put in the base-URL property before any service is built,
 * and both are removed afterwards. The tests check the method, path and exact JSON of what is
 * posted, that invalid arguments send nothing, and that each kind of outcome reaches its own
 * listener method.
 */
package com.obroro.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.alarm.api.client.controller.JAlarmApiController;
import com.obroro.alarm.api.client.controller.listener.IAlarmListener;
import com.obroro.alarm.api.client.enums.EAlarmLevel;
import com.obroro.alarm.api.client.model.JAlarm;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import retrofit2.Response;

/**
 * The library against a MockWebServer standing in for alarm-api.
 */
class JAlarmServiceTest {

    private MockWebServer alarmApi;

    @BeforeEach
    void setUp() throws IOException {
        alarmApi = new MockWebServer();
        alarmApi.start();
        // Must run before a JAlarmService or controller is created, since the controller reads
        // this property in its constructor; url("/") ends in a slash, as a Retrofit base URL must.
        System.setProperty(JAlarmApiController.BASE_URL_PROPERTY, alarmApi.url("/").toString());
    }

    @AfterEach
    void tearDown() throws IOException {
        alarmApi.shutdown();
        // Cleared so a later test without a server falls back to the default URL.
        System.clearProperty(JAlarmApiController.BASE_URL_PROPERTY);
    }

    private RecordedRequest nextRequest() throws InterruptedException {
        // Waits at most 5 seconds and returns null if nothing came, so a send that never happens
        // fails on the next dereference instead of hanging.
        return alarmApi.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    void sendAlarmPostsTheAlarm() throws Exception {
        alarmApi.enqueue(new MockResponse());

        new JAlarmService().sendAlarm(EAlarmLevel.HIGH, "cdr", "Disk full", Collections.singletonMap("disk", "/var"));

        RecordedRequest request = nextRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/v1/alarm", request.getPath());
        // The one-entry content map is written as a nested JSON object.
        assertEquals("{\"level\":\"HIGH\",\"module\":\"cdr\",\"description\":\"Disk full\",\"content\":{\"disk\":\"/var\"}}",
                request.getBody().readUtf8());
    }

    @Test
    void sendAlarmToFilterPostsToTheFilter() throws Exception {
        alarmApi.enqueue(new MockResponse());

        new JAlarmService().sendAlarmToFilter(EAlarmLevel.LOW, "cdr", "Link flapping");

        RecordedRequest request = nextRequest();
        assertEquals("/api/v1/alarm/filter", request.getPath());
        // The three-argument overload sends no content, so the content key is absent.
        assertEquals("{\"level\":\"LOW\",\"module\":\"cdr\",\"description\":\"Link flapping\"}", request.getBody().readUtf8());
    }

    @Test
    void nullOrEmptyArgumentsSendNothing() throws Exception {
        alarmApi.enqueue(new MockResponse());
        JAlarmService service = new JAlarmService();

        service.sendAlarm(null, "cdr", "Disk full");
        service.sendAlarm(EAlarmLevel.HIGH, "", "Disk full");
        service.sendAlarm(EAlarmLevel.HIGH, "cdr", "Disk full", null);
        service.sendAlarmToFilter(EAlarmLevel.HIGH, "cdr", "");
        service.sendAlarmToFilter(EAlarmLevel.HIGH, null, "Disk full", Collections.emptyMap());
        service.sendAlarm(EAlarmLevel.MEDIUM, "cdr", "valid");

        assertTrue(nextRequest().getBody().readUtf8().contains("\"description\":\"valid\""));
        // A count of 1 shows that none of the five invalid calls reached the server; only the
        // last, valid one did.
        assertEquals(1, alarmApi.getRequestCount());
    }

    @Test
    void eachOutcomeReachesItsListenerMethod() throws Exception {
        // The listener runs on another thread, so outcomes are handed over through a queue and
        // polled with a timeout.
        BlockingQueue<String> outcomes = new ArrayBlockingQueue<>(3);
        IAlarmListener listener = new IAlarmListener() {
            @Override
            public void onSucess(Response response) {
                outcomes.add("success " + response.code());
            }

            @Override
            public void onError() {
                outcomes.add("error");
            }

            @Override
            public void onFailure(String errorMessage) {
                outcomes.add("failure");
            }
        };
        JAlarm alarm = new JAlarm(EAlarmLevel.HIGH, "cdr", "Disk full", null);
        JAlarmApiController controller = new JAlarmApiController();

        alarmApi.enqueue(new MockResponse().setResponseCode(200));
        controller.create(alarm, listener);
        assertEquals("success 200", outcomes.poll(5, TimeUnit.SECONDS));

        alarmApi.enqueue(new MockResponse().setResponseCode(500));
        controller.createFilter(alarm, listener);
        assertEquals("error", outcomes.poll(5, TimeUnit.SECONDS));

        // With the server stopped the connection fails before any status exists, which goes to
        // onFailure rather than onError.
        alarmApi.shutdown();
        controller.create(alarm, listener);
        assertEquals("failure", outcomes.poll(5, TimeUnit.SECONDS));
    }
}

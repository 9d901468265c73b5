/*
 * Builds and caches the Retrofit client for the alarm center from the JSON settings stored in row
 * 1, first at startup and again whenever reloadApiClientConfiguration is called.
 * getAlarmEndpointClient creates the endpoint proxy lazily from the cached client, and reload
 * resets it, so the next caller gets a proxy built from the new settings. When the settings are
 * missing, empty or unparsable, or give a base URL that Retrofit rejects, the client is null,
 * getAlarmEndpointClient returns null, and export reports false.
 */
package com.obroro.alarm.api.ac.client.service;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obroro.alarm.api.ac.client.endpoint.IAlarmEndpoint;
import com.obroro.alarm.api.dto.JAlarmSettingsDto;
import com.obroro.alarm.api.entity.JAlarmSettings;
import com.obroro.alarm.api.repository.IAlarmSettingsRepository;

import java.util.Optional;

import javax.annotation.PostConstruct;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Service
public class JClientGeneratorService {

    @Autowired
    private Gson gson;

    @Autowired
    private IAlarmSettingsRepository alarmSettingsRepository;

    private Retrofit apiClient;
    private IAlarmEndpoint alarmEndpoint;

    private final Logger log = LoggerFactory.getLogger(JClientGeneratorService.class);

    @PostConstruct
    public void init() {
        loadApiClientConfiguration();
    }

    public synchronized void reloadApiClientConfiguration() {
        // reset alarmEndpoint so it is recreated from the reloaded client
        this.alarmEndpoint = null;
        loadApiClientConfiguration();
    }

    private void loadApiClientConfiguration() {
        JAlarmSettingsDto alarmSettingsDto = null;
        Optional<JAlarmSettings> alarmSettings = alarmSettingsRepository.findById(1L);
        // A missing row, a null value or an empty string skips parsing and leaves the DTO null.
        if (alarmSettings.isPresent() && alarmSettings.get().getValue() != null && !alarmSettings.get().getValue().isEmpty()) {
            try {
                alarmSettingsDto = gson.fromJson(alarmSettings.get().getValue(), JAlarmSettingsDto.class);
            } catch (JsonSyntaxException e) {
                log.error("Can't parse JAlarmSettings to JAlarmSettingsDto");
            }
        }

        // The previous client is overwritten even with null, so a reload with bad settings turns
        // exporting off until a later reload with valid settings.
        this.apiClient = alarmSettingsDto == null ? null : getApiClient(alarmSettingsDto.getHost(), alarmSettingsDto.getPort());
    }

    private Retrofit getApiClient(String host, int port) {

        // Every request gets an Accept: application/json header; the method and body are copied
        // unchanged.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Accept", "application/json")
                            .method(original.method(), original.body());
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                })
                .build();

        StringBuilder acBaseUrl = new StringBuilder();
        acBaseUrl.append(host);
        acBaseUrl.append(":");
        acBaseUrl.append(port);
        acBaseUrl.append("/alarm-center/");

        Retrofit client = null;
        try {
            client = new Retrofit.Builder()
                    .baseUrl(acBaseUrl.toString())
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } catch (Exception e) {
            // An exception from the builder is logged, and null is returned.
            log.error("AC baseUrl is wrong. Check configuration params: {}", acBaseUrl.toString());
        }

        return client;
    }

    /**
     * Synchronized with reload, so a caller never sees a proxy cleared halfway through a reload.
     */
    public synchronized IAlarmEndpoint getAlarmEndpointClient() {
        // The proxy is created once and then reused; while apiClient is null, each call logs an
        // error and returns null.
        if (alarmEndpoint == null) {
            if (apiClient != null) {
                alarmEndpoint = apiClient.create(IAlarmEndpoint.class);
            } else {
                log.error("AC client not found. Check configuration params");
            }
        }
        return alarmEndpoint;
    }

}

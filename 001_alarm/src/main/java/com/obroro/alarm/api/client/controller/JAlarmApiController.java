/*
 * Sends alarms to alarm-api over HTTP with Retrofit, without blocking the caller. Each instance
 * builds one endpoint proxy when it is created. create and createFilter hand the alarm to the
 * matching endpoint method and enqueue the call. One callback factory turns every outcome into
 * exactly one listener call: a 200 response goes to onSucess, any other HTTP status to onError,
 * and a transport failure such as a refused connection to onFailure.
 */
package com.obroro.alarm.api.client.controller;

import com.obroro.alarm.api.client.controller.listener.IAlarmListener;
import com.obroro.alarm.api.client.endpoint.IAlarmEndpoint;
import com.obroro.alarm.api.client.model.JAlarm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Posts alarms to alarm-api, whose base URL is the system property {@value #BASE_URL_PROPERTY}
 * (by default alarm-api on this machine).
 */
public class JAlarmApiController {

    public static final String BASE_URL_PROPERTY = "alarm.api.url";

    /**
     * The property is read once per instance, so a URL set later only reaches controllers built
     * afterwards.
     */
    private final IAlarmEndpoint endpoint = new Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(IAlarmEndpoint.class);

    public void create(JAlarm alarm, IAlarmListener listener) {
        endpoint.create(alarm).enqueue(callback(listener));
    }

    public void createFilter(JAlarm alarm, IAlarmListener listener) {
        endpoint.createFilter(alarm).enqueue(callback(listener));
    }

    /**
     * Only status 200 counts as sent; any other code goes to onError.
     */
    private Callback<ResponseBody> callback(IAlarmListener listener) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    listener.onSucess(response);
                } else {
                    listener.onError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                listener.onFailure(throwable.getMessage());
            }
        };
    }
}

/*
 * Sends one alarm package to the alarm center asynchronously and maps the outcome onto the
 * listener. export returns false at once when no endpoint client could be built; otherwise it
 * queues the POST and returns true before any answer arrives. The callbacks read the handler back
 * from the request's handler header, so the listener gets the same key the caller stored. An HTTP
 * 200 counts as success, any other status as error, and a transport exception as failure.
 */
package com.obroro.alarm.api.ac.client.controller;

import com.obroro.alarm.api.ac.client.controller.listener.IAlarmListener;
import com.obroro.alarm.api.ac.client.endpoint.IAlarmEndpoint;
import com.obroro.alarm.api.ac.client.service.JClientGeneratorService;
import com.obroro.alarm.api.dto.JAlarmPackageDto;

import okhttp3.ResponseBody;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Controller
public class JAlarmApiController {

    @Autowired
    private JClientGeneratorService clientGeneratorService;

    public boolean export(JAlarmPackageDto alarmPackageDto, String handler, IAlarmListener listener) {
        IAlarmEndpoint endpoint = clientGeneratorService.getAlarmEndpointClient();
        if (endpoint != null) {
            Call<ResponseBody> call = endpoint.export(alarmPackageDto, handler);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String handler = call.request().header("handler");
                    // Only exactly 200 is success; 201 or 204, for example, go to onError.
                    if (response.code() == 200) {
                        listener.onSucess(handler);
                    } else {
                        listener.onError(handler);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    String handler = call.request().header("handler");
                    listener.onFailure(throwable.getMessage(), handler);
                }
            });
            return true;
        }
        return false;
    }

}

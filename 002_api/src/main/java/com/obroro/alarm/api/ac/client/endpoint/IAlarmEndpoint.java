/*
 * Retrofit interface that POSTs an alarm package as the JSON body to api/v1/alarm and passes the
 * handler as a header.
 */
package com.obroro.alarm.api.ac.client.endpoint;

import com.obroro.alarm.api.dto.JAlarmPackageDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface IAlarmEndpoint {

    @POST("api/v1/alarm")
    Call<ResponseBody> export(@Body JAlarmPackageDto alarmPackage, @Header("handler") String handler);

}

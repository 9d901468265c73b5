/*
 * Retrofit declarations that POST a JAlarm as the JSON body and return the raw, unparsed response
 * body.
 */
package com.obroro.alarm.api.client.endpoint;

import com.obroro.alarm.api.client.model.JAlarm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IAlarmEndpoint {
	
	@POST("api/v1/alarm")
	Call<ResponseBody> create(@Body JAlarm alarm);

	/**
	 * Same payload, posted to the filter path.
	 */
	@POST("api/v1/alarm/filter")
	Call<ResponseBody> createFilter(@Body JAlarm alarm);
	
}

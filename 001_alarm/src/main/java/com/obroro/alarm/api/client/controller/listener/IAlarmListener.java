/*
 * Callbacks reporting an alarm request's outcome: success with its response, error, or failure
 * message.
 */
package com.obroro.alarm.api.client.controller.listener;

import retrofit2.Response;

public interface IAlarmListener {

	void onSucess(Response response);

	void onError();
	
	void onFailure(String errorMessage);
}

/*
 * Callbacks for one package's outcome, each keyed by that package's handler.
 */
package com.obroro.alarm.api.ac.client.controller.listener;

public interface IAlarmListener {
    void onSucess(String handler);

    void onError(String handler);

    void onFailure(String errorMessage, String handler);

}

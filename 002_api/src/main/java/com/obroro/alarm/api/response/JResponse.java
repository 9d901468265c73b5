package com.obroro.alarm.api.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the REST answers: the data, or the errors that kept it from being accepted.
 */
public class JResponse<T> {

    private T data;
    private final List<String> errors = new ArrayList<>();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<String> getErrors() {
        return errors;
    }
}

package com.obroro.alarm.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Settings stored as one JSON value; the controller always uses id 1.
 */
@Entity
@Table(name = "alarm_settings")
public class JAlarmSettings {

    @Id
    private Long id;

    @Column(columnDefinition = "TEXT")
    private String value;

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

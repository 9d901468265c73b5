/*
 * JPA mapping of the alarms table. The database assigns id on insert, so id is null on a new
 * object until it is saved. content is a TEXT column, so it is not held to the default string
 * column length. exported has no setter here and is false in every new object.
 */
package com.obroro.alarm.api.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A stored alarm: its DTO as JSON content, its time, and whether it was exported.
 */
@Entity
@Table(name = "alarms")
public class JAlarm {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(columnDefinition = "TEXT")
    private String content;

    private boolean exported = false;

    /**
     * Stores both date and time; the tests compare it with the posted time in epoch milliseconds.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date timeAlarm;

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isExported() {
        return exported;
    }

    public Date getTimeAlarm() {
        return timeAlarm;
    }

    public void setTimeAlarm(Date timeAlarm) {
        this.timeAlarm = timeAlarm;
    }

    @Override
    public String toString() {
        return "JAlarm{" +
            "id=" + id +
            ", content=" + content +
            ", exported=" + exported +
            ", timeAlarm=" + timeAlarm +
            '}';
    }
}

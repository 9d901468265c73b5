/*
 * Plain Spring Data CRUD and paging access to JAlarmSettings rows keyed by Long ids.
 */
package com.obroro.alarm.api.repository;

import com.obroro.alarm.api.entity.JAlarmSettings;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IAlarmSettingsRepository extends JpaRepository<JAlarmSettings, Long> {

}

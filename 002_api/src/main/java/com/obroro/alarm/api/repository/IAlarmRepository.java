/*
 * Gives Spring Data JPA access to stored alarms. Native queries filter by time window and a regex
 * on lowercased content, and each comes paged or as a plain count. Derived queries fetch batches
 * of unexported alarms, and a bulk update marks a list of ids as exported, so export work reads a
 * batch and then flags those ids.
 */
package com.obroro.alarm.api.repository;

import com.obroro.alarm.api.entity.JAlarm;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface IAlarmRepository extends JpaRepository<JAlarm, Long> {

    /**
     * BETWEEN includes both ends; content is lowercased before REGEXP, so letters in the pattern
     * must be lowercase to match. The countQuery supplies the total elements for the Page.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT id, content, exported, time_alarm FROM alarms WHERE time_alarm BETWEEN ?1 AND ?2 AND LOWER(content) REGEXP ?3",
            countQuery = "SELECT COUNT(*) FROM alarms WHERE time_alarm BETWEEN ?1 AND ?2 AND LOWER(content) REGEXP ?3",
            nativeQuery = true)
    public Page<JAlarm> findAllByDateRangeAndDescription(Date startDate, Date endDate, String description, Pageable pageable);

    @Transactional(readOnly = true)
    @Query(value = "SELECT COUNT(*) FROM alarms WHERE time_alarm BETWEEN ?1 AND ?2 AND LOWER(content) REGEXP ?3",
            nativeQuery = true)
    public Long countAlarmsByDateRangeAndDescription(Date startDate, Date endDate, String description);

    /**
     * Derived from the name: at most 100 rows with exported false, in no set order since no sort
     * is given.
     */
    @Transactional(readOnly = true)
    public List<JAlarm> findFirst100ByExportedFalse();

    @Transactional(readOnly = true)
    public List<JAlarm> findFirst5ByExportedFalse();

    /**
     * Counts the same set the derived ExportedFalse queries draw from.
     */
    @Transactional(readOnly = true)
    @Query("SELECT COUNT(a) FROM JAlarm a WHERE a.exported=0")
    public Long countAlarmsToExport();

    @Modifying
    @Transactional
    @Query("UPDATE JAlarm a SET a.exported = 1 WHERE id IN :ids")
    public void updateExportedAlarms(@Param("ids") List<Long> ids);

}

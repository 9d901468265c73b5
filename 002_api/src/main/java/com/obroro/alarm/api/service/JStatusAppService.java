/*
 * Every five minutes, while the license validator reports a true status, checks each known system
 * service with the service status command. When any are not running, saves one HIGH alarm from
 * module "flux" whose content maps each stopped module to "stopped", built through JAlarmFactory.
 */
package com.obroro.alarm.api.service;

import com.obroro.alarm.api.JLicenseValidator;
import com.obroro.alarm.api.dto.JAlarmDto;
import com.obroro.alarm.api.enuns.EAlarmLevel;
import com.obroro.alarm.api.factory.JAlarmFactory;
import com.obroro.alarm.api.repository.IAlarmRepository;
import com.obroro.licensesclient.util.JShellUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class JStatusAppService {

    @Autowired
    private IAlarmRepository alarmRepository;

    @Autowired
    private JLicenseValidator licenseValidator;

    @Autowired
    private JAlarmFactory alarmFactory;

    /**
     * Keys are service names passed to the status command; values are the module names reported.
     * Both fail2ban and firewall-api map to "firewall", so either one stopping yields a single
     * entry.
     */
    private final Map<String, String> apps;
    /**
     * Reused on every run and cleared first; the factory serializes it into the alarm before the
     * next run clears it.
     */
    private final Map<String, String> content;

    private static final Logger log = LoggerFactory.getLogger(JStatusAppService.class);


    public JStatusAppService() {
        apps = new HashMap<>();
        apps.put("alarm-api", "alarm");
        apps.put("authenticator-api", "authenticator");
        apps.put("cdr-api", "cdr");
        apps.put("collector", "collector");
        apps.put("cti", "cti");
        apps.put("fail2ban", "firewall");
        apps.put("firewall-api", "firewall");
        apps.put("ftp", "ftp");
        apps.put("license-api", "license");
        apps.put("phonebook-api", "phonebook");
        apps.put("recording-api", "recording");
        apps.put("wildfly", "softswitch");
        content = new HashMap<>();
    }

    /**
     * fixedRate counts from each start, 300000 ms apart.
     */
    @Scheduled(fixedRate = 300000) // 5min
    public void readStatusAplications() {
        // With a false license status nothing is checked and no alarm is saved.
        if (licenseValidator.getStatus()) {
            content.clear();
            apps.entrySet().forEach(app -> {
                if (!isRunning(app.getKey())) {
                    content.put(app.getValue(), "stopped");
                }
            });
            // No alarm is written when every service reports running.
            if (!content.isEmpty()) {
                JAlarmDto alarmDto = new JAlarmDto();
                alarmDto.setDescription("There are modules not running");
                alarmDto.setLevel(EAlarmLevel.HIGH);
                alarmDto.setModule("flux");
                alarmDto.setContent(content);
                alarmRepository.save(alarmFactory.buildFromDTO(alarmDto));
            }
        }
    }

    /**
     * Returns true if any output line contains the systemd "Active: active (running)" text or the
     * "is running" text; empty output, no match or an exception all give false, so a command that
     * cannot run counts as stopped.
     */
    private boolean isRunning(String app) {
        try {
            List<String> info = JShellUtil.exec("service " + app + " status");
            if (!info.isEmpty()) {
                for (int i = 0; i < info.size(); i++) {
                    if (info.get(i).contains("Active: active (running)") || info.get(i).contains("is running")) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            log.error("Can't exec command to get app status");
            return false;
        }
    }
}

/*
 * Holds the license state that the rest of the application reads. At startup it registers success
 * and failure callbacks with a license client; these callbacks set an unlocked flag and a failure
 * reason, and the serial key the client reports is stored. It is also a servlet filter, but the
 * filter only passes each request down the chain and logs I/O or servlet errors instead of
 * rethrowing them. getStatus and getKey only return the stored values, so the status stays false
 * until a success callback runs.
 */
package com.obroro.alarm.api;

import com.obroro.licensesclient.ILicenseFailureListener;
import com.obroro.licensesclient.ILicenseSuccessListener;
import com.obroro.licensesclient.JLicenseAPI;
import com.obroro.licensesclient.JLicenseService;
import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class JLicenseValidator extends OncePerRequestFilter {

    private boolean licenseUnLocked = false;
    private String failureReason;
    private String serialKey;

    private final static Logger log = LoggerFactory.getLogger(JLicenseValidator.class);

    @PostConstruct
    private void init() {

        JLicenseAPI licenseAPI = new JLicenseAPI();
        JLicenseService licenseService = licenseAPI.getLicenseService("com.obroro.alarm.api"); // seu namespace

        ILicenseSuccessListener successListener = (JLicense license) -> {
            // A license counts as unlocked only when its quantity is above zero; a license
            // returned with quantity 0 still takes this success path but leaves the flag false.
            this.licenseUnLocked = license.getQuantity() > 0;
            // Cleared so the text from an earlier failed check does not outlive a successful one.
            this.failureReason = "";

            log.info("License OK");
        };

        ILicenseFailureListener failureListener = (JErrorResponse errorResponse) -> {
            this.licenseUnLocked = false;
            this.failureReason = errorResponse.getDescription();

            log.info("License failure: {}", errorResponse.getDescription());
        };

        // schedule periodic license verification for product "00014"
        licenseService.scheduleVerification("00014", successListener, failureListener);

        // This key is sent as the serial number of every exported alarm package.
        this.serialKey = licenseService.getSerial();
    }

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                                    FilterChain filterChain) {
        try {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
        } catch (IOException | ServletException e) {
            e.printStackTrace();
            log.error("Internal HTTP filter error: {}", e);
        }
    }

    public String getKey() {
        return this.serialKey;
    }

    /**
     * JAlarmExport checks this before every export run; false stops the run and sets its status
     * message.
     */
    public boolean getStatus() {
        return this.licenseUnLocked;
    }

}

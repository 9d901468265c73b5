/*
 * Bundles the number of alarms waiting for export with the exporter's current status flag and
 * message. The constructor sets all three at once, and the object is the data payload of the
 * status endpoint.
 */
package com.obroro.alarm.api.dto;

public class JAlarmStatusDto {

    /**
     * Count of alarms the repository reports as waiting for export.
     */
    private Long buffer;
    private Boolean exportStatus;
    private String exportStatusMessage;

    public JAlarmStatusDto(Long buffer, Boolean exportStatus, String exportStatusMessage) {
        this.buffer = buffer;
        this.exportStatus = exportStatus;
        this.exportStatusMessage = exportStatusMessage;
    }

    public Long getBuffer() {
        return buffer;
    }

    public void setBuffer(Long buffer) {
        this.buffer = buffer;
    }

    public Boolean getExportStatus() {
        return exportStatus;
    }

    public void setExportStatus(Boolean exportStatus) {
        this.exportStatus = exportStatus;
    }

    public String getExportStatusMessage() {
        return exportStatusMessage;
    }

    public void setExportStatusMessage(String exportStatusMessage) {
        this.exportStatusMessage = exportStatusMessage;
    }

    @Override
    public String toString() {
        return "JAlarmStatusDto{" +
            "buffer=" + buffer +
            ", exportStatus=" + exportStatus +
            ", exportStatusMessage=" + exportStatusMessage +
            '}';
    }
}

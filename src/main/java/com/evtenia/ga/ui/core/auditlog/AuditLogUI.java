/*
 * Wraps a single audit log record for display, exposing its raw values alongside formatted
 * strings. The constructor resolves the record's domain name once through DomainAPI and keeps it
 * for getDomain. User labels compare record user ids with the viewer's id, so the viewer's own
 * entries read as "you" from the ActivityStream bundle in the constructor's locale. Event type and
 * device status labels use the system log locale instead, and file sizes use the settings locale.
 * Most other getters pass the record's values straight through.
 */
package com.evtenia.ga.ui.core.auditlog;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPAPreferences;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.event.GoDriveEventType;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Locale;
import java.util.ResourceBundle;

public class AuditLogUI {

    /**
     * The record behind every getter; set only by the constructor.
     */
    private GoDriveAuditLogVO indexVO = null;
    /**
     * -1 means there is no viewing user, so the "you" labels are never chosen.
     */
    private int currentUserId = -1;
    private Locale locale = null;
    /**
     * Stays null when no domain is found for the record's domain id.
     */
    private String domain = null;

    public AuditLogUI(GoDriveAuditLogVO indexVO, int currentUserId, Locale locale) {
        this.indexVO = indexVO;
        this.currentUserId = currentUserId;
        this.locale = locale;
        // Looked up here once, so getDomain returns the stored name without another lookup.
        DomainVO domainVO = DomainAPI.getDomain(indexVO.getDomainId());
        if (domainVO != null) {
            this.domain = domainVO.getName();
        }
    }

    public long getEventId() {
        return indexVO.getEventId();
    }

    public GoDriveEventType getEventType() {
        return indexVO.getEventType();
    }

    /**
     * Returns null, not a label, when the record has no event type.
     */
    public String getDisplayEventType() {
        if (indexVO.getEventType() == null) {
            return null;
        }
        return indexVO.getEventType().getLabel(DPASettings.getCurrentSettings().getSystemLogLocale());
    }

    public String getDisplaySuccessful() {
        return String.valueOf(indexVO.isSuccessful());
    }

    public boolean isSuccessful() {
        return indexVO.isSuccessful();
    }

    public long getStartTime() {
        return indexVO.getStartTime();
    }

    /**
     * Formatted with the shared DPAPreferences date-time format, as are the end and last-modified
     * times.
     */
    public String getDisplayStartTime() {
        return DPAPreferences.DATE_TIME_FORMAT.format(indexVO.getStartTime());
    }

    public long getEndTime() {
        return indexVO.getEndTime();
    }

    public String getDisplayEndTime() {
        return DPAPreferences.DATE_TIME_FORMAT.format(indexVO.getEndTime());
    }

    public String getSystemName() {
        return indexVO.getSystemName();
    }

    public String getFileName() {
        return indexVO.getFileName();
    }

    public String getFolderName() {
        return indexVO.getFolderName();
    }

    public String getOriginFolderName() {
        return indexVO.getOriginFolderName();
    }

    public String getDestinationFolderName() {
        return indexVO.getDestinationFolderName();
    }

    public String getPreviousName() {
        return indexVO.getPreviousName();
    }

    public String getNewName() {
        return indexVO.getNewName();
    }

    public long getFileSize() {
        return indexVO.getFileSize();
    }

    /**
     * Uses the current settings locale, not the constructor's locale.
     */
    public String getDisplayFileSize() {
        return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), indexVO.getFileSize(), false, true);
    }

    public long getLastModified() {
        return indexVO.getLastModified();
    }

    public String getDisplayLastModified() {
        // Zero counts as "no modification time" and yields an empty string instead of a formatted
        // zero.
        if (indexVO.getLastModified() == 0) {
            return "";
        } else {
            return DPAPreferences.DATE_TIME_FORMAT.format(indexVO.getLastModified());
        }
    }

    public String getTrackingId() {
        return indexVO.getTrackingId();
    }

    public String getDeviceId() {
        return indexVO.getDeviceId();
    }

    public String getUserName() {
        return indexVO.getUserName();
    }

    public int getUserId() {
        return indexVO.getUserId();
    }

    /**
     * Ids of zero or below read as unknown. For example, with user id 42 and currentUserId 42 the
     * result is the bundle's "text.primaryYou"; with user id 42 and currentUserId 7 it is the
     * display name from the profile cache.
     */
    public String getDisplayUser() {
        int userId = indexVO.getUserId();
        if (userId <= 0) {
            return getBundleString("text.unknown");
        } else if (currentUserId != -1 && currentUserId == userId) {
            return getBundleString("text.primaryYou");
        } else {
            return WebUserProfileCache.getInstance().getProfile(userId).getDisplayName();
        }
    }

    /**
     * Same rules as getDisplayUser, but the associated user id is used and the viewer sees
     * "text.secondaryYou".
     */
    public String getDisplayAssociatedUser() {
        int associatedUserId = indexVO.getAssociatedUserId();
        if (associatedUserId <= 0) {
            return getBundleString("text.unknown");
        } else if (currentUserId != -1 && currentUserId == associatedUserId) {
            return getBundleString("text.secondaryYou");
        } else {
            return WebUserProfileCache.getInstance().getProfile(associatedUserId).getDisplayName();
        }
    }

    /**
     * Gives an empty string, not the bundle's unknown text, when there is no associated user, and
     * otherwise the login name rather than the display name.
     */
    public String getAssociatedUserName() {
        int associatedUserId = indexVO.getAssociatedUserId();
        if (associatedUserId <= 0) {
            return "";
        } else {
            return WebUserProfileCache.getInstance().getProfile(associatedUserId).getUserName();
        }
    }

    public String getLocalIp() {
        return indexVO.getLocalIp();
    }

    public int getLocalPort() {
        return indexVO.getLocalPort();
    }

    public String getDisplayLocalPort() {
        return String.valueOf(indexVO.getLocalPort());
    }

    public String getRemoteIp() {
        return indexVO.getRemoteIp();
    }

    public int getRemotePort() {
        return indexVO.getRemotePort();
    }

    public String getDisplayRemotePort() {
        return String.valueOf(indexVO.getRemotePort());
    }

    public String getComment() {
        return indexVO.getComment();
    }

    public String getAssociatedEmail() {
        return indexVO.getAssociatedEmail();
    }

    /**
     * Always converts the revision, so a revision of 0 comes back as "0".
     */
    public String getRestoredFromRevision() {
        return String.valueOf(indexVO.getRestoredFromRevision());
    }

    /**
     * Only positive revisions are shown; 0 or below gives null.
     */
    public String getDisplayRestoredFromRevision() {
        if (indexVO.getRestoredFromRevision() > 0) {
            return getRestoredFromRevision();
        }
        return null;
    }

    public String getErrorMessage() {
        return indexVO.getErrorMessage();
    }

    public DeviceClientStatus getDeviceStatus() {
        return indexVO.getDeviceStatus();
    }

    /**
     * Returns null when the record has no device status; otherwise the label comes from
     * DeviceClientMessages in the system log locale.
     */
    public String getDisplayDeviceStatus() {
        if (indexVO.getDeviceStatus() == null) {
            return null;
        }
        return DeviceClientMessages.getDeviceStatusLabel(DPASettings.getCurrentSettings().getSystemLogLocale(), indexVO.getDeviceStatus());
    }

    public String getDomain() {
        return domain;
    }

    public GoDriveSourceType getSourceType() {
        return indexVO.getSourceType();
    }

    public String getSourceName() {
        return indexVO.getSourceName();
    }

    public String getChecksum() {
        return indexVO.getChecksum();
    }

    public boolean isValid() {
        return indexVO.isValid();
    }

    /**
     * Builds a relative link to the completed-jobs page, using the source name as the id query
     * parameter.
     */
    public String viewJobURL() {
        return "/goanywhere/jobs/CompletedJobs.xhtml?id=" + indexVO.getSourceName();
    }

    public boolean isContentScanLogAssociated() {
        return indexVO.isContentScanAssociated();
    }

    /**
     * Loads the ActivityStream bundle on each call in the constructor's locale;
     * ResourceBundle.getString throws MissingResourceException for an absent key.
     */
    private String getBundleString(String key) {
        ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.webclient.ActivityStream", this.locale);
        return rb.getString(key);
    }
}

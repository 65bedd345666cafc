/*
 * Holds one SLA event log entry and builds its check string: a SHA-512 digest over a fixed salt
 * and the event id, SLA id and name, domain id, status and category codes, category object id and
 * name, and system name, Base64-encoded and prefixed with a version number and a colon. The DAO
 * calls generateChecksum after assigning the event id and stores the result. Loaded rows carry the
 * stored value through setChecksum, so isValid can recompute and compare. The entry presents
 * itself to the indexing code as an SLA log keyed by its event id.
 */
package com.evtenia.ga.data.db.sla.log;

import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.data.db.auditlog.IndexLogType;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Base64;

public class ServiceLevelAgreementLogVO implements Serializable, IndexLogVO {

    private static final long serialVersionUID = 648085322355806964L;

    /**
     * Written as the prefix of every generated checksum, so "1:" begins each stored value.
     */
    private static final int CURRENT_CHECKSUM_VERSION = 1;

    private long eventId = 0L;
    private Timestamp eventTime = null;
    private int slaId = 0;
    private String slaName = null;
    private DomainVO domain = null;
    private ServiceLevelAgreementStatus status = null;
    private ServiceLevelAgreementCategory category = null;
    private long categoryObjectId = 0L;
    private String categoryObjectName = null;
    /**
     * Not included in the checksum, so changing it never affects isValid.
     */
    private String userName = null;
    private String systemName = null;
    private String checksum = null;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public Timestamp getEventTime() {
        return eventTime;
    }

    public void setEventTime(Timestamp eventTime) {
        this.eventTime = eventTime;
    }

    public int getSlaId() {
        return slaId;
    }

    public void setSlaId(int slaId) {
        this.slaId = slaId;
    }

    public String getSlaName() {
        return slaName;
    }

    public void setSlaName(String slaName) {
        this.slaName = slaName;
    }

    public DomainVO getDomain() {
        return domain;
    }

    public void setDomain(DomainVO domain) {
        this.domain = domain;
    }

    public ServiceLevelAgreementStatus getStatus() {
        return status;
    }

    public void setStatus(ServiceLevelAgreementStatus status) {
        this.status = status;
    }

    public ServiceLevelAgreementCategory getCategory() {
        return category;
    }

    public void setCategory(ServiceLevelAgreementCategory category) {
        this.category = category;
    }

    public long getCategoryObjectId() {
        return categoryObjectId;
    }

    public void setCategoryObjectId(long categoryObjectId) {
        this.categoryObjectId = categoryObjectId;
    }

    public String getCategoryObjectName() {
        return categoryObjectName;
    }

    public void setCategoryObjectName(String categoryObjectName) {
        this.categoryObjectName = categoryObjectName;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * The checksum must be non-null, and any text before the first colon must parse as an int or
     * NumberFormatException is thrown; the parsed version selects the algorithm passed to
     * generateChecksum.
     */
    public boolean isValid() {
        if (getChecksum().contains(":")) {
            int version = Integer.parseInt(getChecksum().split(":")[0]);
            return getChecksum().equals(generateChecksum(version));
        } else {
            return getChecksum().equals(generateChecksum());
        }
    }

    /**
     * Uses the current version so newly stored checksums always carry that version's prefix.
     */
    public String generateChecksum() {

        return generateChecksum(ServiceLevelAgreementLogVO.CURRENT_CHECKSUM_VERSION);

    }

    /**
     * Every version value falls into the default branch, so all versions currently run the same
     * digest and return the same prefixed string.
     */
    public String generateChecksum(int version) {

        switch (version) {
        default:

            /*
             * =========================================================================================================================
             * Current Algorithm Version 1
             * =========================================================================================================================
             */

            final String salt = "CHECKSUM_SALT_PLACEHOLDER";
            final String digestAlgorithm = "SHA-512";

            // The domain, status and category must be non-null here, or this concatenation throws
            // NullPointerException.
            String stringBuilder = this.getEventId() + this.getSlaId() + this.getSlaName() + this.getDomain().getId()
                    + this.getStatus().getCode() + this.getCategory().getCode() + this.getCategoryObjectId() + this.getCategoryObjectName()
                    + this.getSystemName();

            try {
                MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);

                // getBytes() uses the platform default charset, so non-ASCII names hash
                // differently on machines with different default encodings.
                messageDigest.update((salt + stringBuilder).getBytes());
                byte[] digestBytes = messageDigest.digest();

                // A SHA-512 digest is 64 bytes, which Base64 encodes as 88 characters ending in
                // "==", so a full value is 90 characters including the "1:" prefix.
                return CURRENT_CHECKSUM_VERSION + ":" + new String(Base64.getEncoder().encode(digestBytes));

            } catch (NoSuchAlgorithmException e) {
            }
        }
        // Reached only if SHA-512 is unavailable, in which case an empty string is returned
        // instead of a digest.
        return "";

    }

    /**
     * The event id doubles as the identity the indexing code uses for this entry.
     */
    @Override
    public long getIndexLogId() {
        return this.eventId;
    }

    /**
     * Tags this entry as the SLA kind of indexable log.
     */
    @Override
    public IndexLogType getIndexLogType() {
        return IndexLogType.SLA;
    }
}

package com.evtenia.ga.ui.core.secureform;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.sql.Timestamp;

/**
 * Payload UI
 *
 */
public class PayloadUI {

    /**
     * The payload is required by every accessor; the secure form may be null for the title and
     * instructions lookups.
     */
    private PayloadVO payloadVO = null;
    private SecureFormVO secureFormVO = null;

    /**
     * Constructs a <code>PayloadUI</code> object
     *
     * @param payloadVO payload value object
     * @param secureFormVO secure form value object
     */
    public PayloadUI(PayloadVO payloadVO, SecureFormVO secureFormVO) {
        super();
        this.payloadVO = payloadVO;
        this.secureFormVO = secureFormVO;
    }

    /**
     * Returns the value object
     *
     * @return value object
     */
    public PayloadVO getVO() {
        return payloadVO;
    }

    /**
     * Returns the secure form value object
     *
     * @return value object
     */
    public SecureFormVO getSecureFormVO() {
        return secureFormVO;
    }

    /**
     * Returns the payload id
     *
     * @return payload id
     */
    public String getId() {
        return this.payloadVO.getPayloadId();
    }

    /**
     * Returns the secure form id
     *
     * @return secure form id
     */
    public int getSecureFormId() {
        return this.payloadVO.getSecureFormId();
    }

    /**
     * Returns the last modified date
     *
     * @return last modified date
     */
    public Timestamp getModifiedOn() {
        return this.payloadVO.getModifiedOn();
    }

    /**
     * Returns the secure form title
     *
     * @return form title
     */
    public String getTitle() {
        // The live secure form takes precedence; the payload's own title copy is used only when no
        // form object was supplied.
        if (this.secureFormVO != null) {
            return this.secureFormVO.getTitle();
        }
        return this.payloadVO.getSfTitle();
    }

    /**
     * Returns the secure form instructions
     *
     * @return form instructions
     */
    public String getInstructions() {
        // Same fallback as the title: the payload's stored instructions are used only when no form
        // object was supplied.
        if (this.secureFormVO != null) {
            return this.secureFormVO.getInstructions();
        }
        return this.payloadVO.getSfInstructions();
    }

    /**
     * Returns the payload status
     *
     * @return payload status
     */
    public String getSubmitStatus() {
        // Exposes the status code string, not the status object, so views compare against codes.
        return this.payloadVO.getSubmitStatus().getCode();
    }

    /**
     * Returns the payload submitted date
     *
     * @return submitted date
     */
    public Timestamp getSubmittedOn() {
        return this.payloadVO.getSubmittedOn();
    }

    /**
     * Returns the id of the job associated to the payload
     *
     * @return job id
     */
    public long getJobId() {
        return this.payloadVO.getJobId();
    }

    /**
     * Returns the name of the user who created the Payload
     *
     * @return created by
     */
    public String getCreatedBy() {
        return this.payloadVO.getCreatedBy();
    }

    public int getDomainId() {
        return this.payloadVO.getDomainId();
    }

    /**
     * Unlike the title and instructions, this has no payload fallback, so it needs a non-null
     * secure form.
     */
    public String getFormName() {
        return this.secureFormVO.getName();
    }

    /**
     * Returns the formatted submitted timestamp or null if it is not yet available
     * @return formatted submitted timestamp
     */
    public String getFormattedSubmittedOn() {
        // Stays null when the payload has not been submitted, so callers can show a blank instead
        // of a date.
        String ret = null;
        if (this.payloadVO.getSubmittedOn() != null) {

            // Formats with the locale from the current settings rather than a per-user locale.
            DPASettings settings = DPASettings.getCurrentSettings();
            ret = UIFormatter.formatTimestamp(settings.getLocale(), this.payloadVO.getSubmittedOn());
        }

        return ret;
    }

}

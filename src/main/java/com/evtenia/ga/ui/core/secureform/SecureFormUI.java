package com.evtenia.ga.ui.core.secureform;

import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SFType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;
import com.evtenia.ga.ui.core.EmbeddingPermission;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.List;

/**
 * SecureForm UI value object
 *
 */
public class SecureFormUI extends UIWrapperVO {

    private static final long serialVersionUID = 5876232124660282111L;

    /**
     * Every accessor delegates here, so this must be set before any getter is called.
     */
    private SecureFormVO secureForm = null;

    /**
     * Constructs a <code>SecureFormUI</code> object
     *
     * @param secureForm secure form VO
     * @param bundleName resource bundle name
     */
    public SecureFormUI(SecureFormVO secureForm, String bundleName) {
        // The display language is captured once at construction, so later language changes do not
        // affect this wrapper.
        super(AdminClientUIUtilities.getCurrentLanguage(), bundleName);
        this.secureForm = secureForm;
    }

    /**
     * Returns the unique id of this secure form
     *
     * @return unique id
     */
    public int getId()
    {
        return secureForm.getId();
    }

    /**
     * Returns the name of the secure form
     *
     * @return name
     */
    public String getName() {
        return secureForm.getName();
    }

    /**
     * Returns the description of the secure form
     *
     * @return description
     */
    public String getDescription() {
        return secureForm.getDescription();
    }

    /**
     * Returns the form type
     *
     * @return form type
     */
    public SFType getFormType() {
        return secureForm.getFormType();
    }

    /**
     * Returns the title of the secure form
     *
     * @return title
     */
    public String getTitle() {
        return secureForm.getTitle();
    }

    /**
     * Returns the instructions of the secure form
     *
     * @return instructions
     */
    public String getInstructions() {
        return secureForm.getInstructions();
    }

    /**
     * Returns the status of the secure form
     *
     * @return status
     */
    public SFStatus getStatus() {
        return secureForm.getStatus();
    }

    /**
     * Returns the localized status label
     *
     * @return status label
     */
    public String getStatusLabel() {
        // Builds a bundle key from the status code, so every status code needs a matching
        // label.status entry in the bundle.
        SFStatus status = getStatus();
        return getBundleString("label.status." + status.getCode());
    }

    /**
     * Returns true if the secure form is publicly accessed or false if not
     *
     * @return true if the form is publicly accessed or false if not
     */
    public boolean isPublicAccess() {
        return secureForm.isPublicAccess();
    }

    /**
     * Returns the public URL of the secure form
     *
     * @return public forms URL
     */
    public String getPublicURL() {
        return secureForm.getPublicURL();
    }

    /**
     * Returns true if branding should be included on secure form pages or false if it should not
     *
     * @return true if included or false if not
     */
    public boolean isIncludeBranding() {
        return secureForm.isIncludeBranding();
    }

    /**
     * Returns true if the secure form redirects on success or false if it does not.
     *
     * @return true if it redirects on success or false if not
     */
    public boolean isRedirectOnSuccess() {
        return secureForm.isRedirectOnSuccess();
    }

    /**
     * Returns the success redirect URL specified for this secure form
     *
     * @return success redirect URL
     */
    public String getRedirectOnSuccessURL() {
        return secureForm.getRedirectOnSuccessURL();
    }

    /**
     * Returns the current sequence of the form definition component.
     *
     * @return sequence
     */
    public int getComponentSequence() {
        return secureForm.getComponentSequence();
    }

    /**
     * Returns the component version of the secure form.
     *
     * @return version
     */
    public int getComponentVersion() {
        return secureForm.getComponentVersion();
    }

    /**
     * Returns the domain that the secure form is associated with
     *
     * @return domain
     */
    public DomainVO getDomain() {
        return secureForm.getDomain();
    }

    /**
     * Returns the name of the user who created the secure form
     *
     * @return created by
     */
    public String getCreatedBy() {
        return secureForm.getCreatedBy();
    }

    /**
     * Returns the date when the form was created
     *
     * @return created date
     */
    public String getCreatedOn() {
        // Returns formatted text rather than a timestamp, using the wrapper's formatting.
        return formatTimestamp(secureForm.getCreatedOn());
    }

    /**
     * Returns the name of the last user who modified the form
     *
     * @return modified by
     */
    public String getModifiedBy() {
        return secureForm.getModifiedBy();
    }

    /**
     * Returns the date when the form was modified
     *
     * @return modified date
     */
    public String getModifiedOn() {
        // Formatted the same way as the creation date.
        return formatTimestamp(secureForm.getModifiedOn());
    }

    /**
     * Returns the list of web users assigned to the form
     *
     * @return web users
     */
    public List<WebUserVO> getWebUsers() {
        return secureForm.getWebUsers();
    }

    /**
     * Returns the list of web groups assigned to the form
     *
     * @return web groups
     */
    public List<WebGroupVO> getWebGroups() {
        return secureForm.getWebGroups();
    }

    /**
     * Returns the project location
     *
     * @return project location
     */
    public String getProjectLocation() {
        return secureForm.getProjectLocation();
    }

    /**
     * Returns the run user
     *
     * @return run user
     */
    public String getRunUser() {
        return secureForm.getRunUser();
    }

    /**
     * Returns the user password
     *
     * @return user password
     */
    public String getUserPassword() {
        // Passes the stored password through unchanged.
        return secureForm.getUserPassword();
    }

    /**
     * Returns the job name
     *
     * @return job name
     */
    public String getJobName() {
        return secureForm.getJobName();
    }

    /**
     * Returns true if Web User surface is enabled
     *
     * @return true if Web User surface is enabled
     */
    public boolean isWebClientEnabled()
    {
        return secureForm.isWebClientEnabled();
    }

    /**
     * Returns true if SOAP interface is enabled
     *
     * @return true if SOAP interface is enabled
     */
    public boolean isSoapEnabled() {
        return secureForm.isSoapEnabled();
    }

    /**
     * Returns true if REST interface is enabled
     *
     * @return true if REST interface is enabled
     */
    public boolean isRestEnabled() {
        return secureForm.isRestEnabled();
    }

    /**
     * Returns the embedding permission
     *
     * @return The embedding permission
     */
    public EmbeddingPermission getAllowEmbedding() {
        return secureForm.getAllowEmbedding();
    }

    /**
     * Returns the locations that are permitted to embed the secure form
     *
     * @return permitted locations
     */
    public String getAllowEmbeddingFrom() {
        return secureForm.getAllowEmbeddingFrom();
    }

    /**
     * Returns true if the permission to embed the secure form is specific
     *
     * @return true if specific
     */
    public boolean isEmbeddingSpecific() {
        return secureForm.isEmbeddingSpecific();
    }

    public List<DisplayLanguage> getLanguages() {
        return secureForm.getLanguages();
    }

    public SecureFormVO getSecureForm() {
        return this.secureForm;
    }

    /**
     * Sets the secure form
     *
     * @param secureForm secure form VO
     */
    public void setSecureForm(SecureFormVO secureForm) {
        // Replaces the wrapped form; every accessor reads through this field, so results change
        // immediately.
        this.secureForm = secureForm;
    }
}

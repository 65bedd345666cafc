/*
 * Holds the inputs for promoting a list of secure forms to another server and runs the promotion.
 * The constructor prefills the target server and user from the user's promotion preferences.
 * promote passes every field to AdminClientSecureFormActions.promote and writes the server and
 * user back to the preferences whatever the outcome. It returns "secureFormsManager" on success or
 * null to stay on the page.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.prefs.PromotionPreferences;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.action.secureform.AdminClientSecureFormActions;

import java.io.Serializable;
import java.util.List;

public class PromoteSecureForm implements Serializable
{
	private static final long serialVersionUID = 6678362125673915503L;
    private String targetServer = null;
    private String targetServerUser = null;
    /**
     * Never read from or written to the preferences, unlike the server and user, so it must be
     * entered for each promotion.
     */
    private String targetServerPassword = null;
    private boolean updateExistingSecureForm = false;
	private boolean ignoreWebUsers = false;
	private boolean ignoreWebGroups = false;
	private List<SecureFormVO> secureForms = null;
	/**
	 * Passed to promote as given; nothing here sets a default.
	 */
	private String targetDomain = null;
    private PromotionPreferences preferences = null;
    
    public PromoteSecureForm(List<SecureFormVO> secureForms)
    {
        this.secureForms = secureForms;
        // Kept in a field so that promote can later update the same preferences object.
        this.preferences = AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();
        String str = preferences.getServerElement();
        // Empty stored values are skipped, which leaves the field null rather than holding an
        // empty string.
        if (!StringUtilities.isEmpty(str)) this.targetServer = str;
        str = preferences.getUserElement();
        if (!StringUtilities.isEmpty(str)) targetServerUser = str;
    }
    
	public String promote()
	{
		AdminClientResponse r = AdminClientSecureFormActions.promote(secureForms, targetServer, targetServerUser,
																	 targetServerPassword, updateExistingSecureForm, 
																	 ignoreWebUsers, ignoreWebGroups, targetDomain);
        // Saved before the success check, so a failed promotion still remembers the server and
        // user that were entered.
        preferences.setServerElement(targetServer);
        preferences.setUserElement(targetServerUser);
		if (r.isSuccessful()) return "secureFormsManager";
		else return null; 
	}

    public String getTargetServer() { return targetServer; }
    
    public void setTargetServer(String targetServer) { this.targetServer = targetServer; }
    
    public String getTargetServerUser() { return targetServerUser; }

    public void setTargetServerUser(String targetServerUser) { this.targetServerUser = targetServerUser; }

    public String getTargetServerPassword() { return targetServerPassword; }
    
    public void setTargetServerPassword(String targetServerPassword) { this.targetServerPassword = targetServerPassword; }    
    
	public boolean isUpdateExistingSecureForm() { return updateExistingSecureForm; }
	
	public void setUpdateExistingSecureForm(boolean updateExistingSecureForm) { this.updateExistingSecureForm = updateExistingSecureForm;  }
	
	public boolean isIgnoreWebUsers() { return ignoreWebUsers; }
	
	public void setIgnoreWebUsers(boolean ignoreWebUsers) { this.ignoreWebUsers = ignoreWebUsers; }
	
	public boolean isIgnoreWebGroups() { return ignoreWebGroups; }
	
	public void setIgnoreWebGroups(boolean ignoreWebGroups) { this.ignoreWebGroups = ignoreWebGroups; }
	
	public String getTargetDomain() { return targetDomain; }
	
	public void setTargetDomain(String targetDomain) { this.targetDomain = targetDomain; }
	
    public List<SecureFormVO> getSecureForms() { return secureForms; }
    
    public void setSecureForms(List<SecureFormVO> secureForms) { this.secureForms = secureForms; }
}

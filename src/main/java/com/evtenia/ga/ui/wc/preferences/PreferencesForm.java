/*
 * Backs the preferences page. The constructor copies the user's configurable preferences into a
 * private map, and the accessors for four preference keys edit those copies. save writes the map
 * to storage, with the default password encrypted only during the call, and then installs the map
 * as the session's configurable preferences. The landing-page choices are built lazily from the
 * user's permissions and the mail settings. hasFeature is set only while that list is built, so
 * isHasFeature builds the list first.
 */
package com.evtenia.ga.ui.wc.preferences;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.ga.core.preferences.PreferencesAPI;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.preferences.PreferenceType;
import com.evtenia.ga.data.db.preferences.PreferenceVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This form is the backing bean for the Preferences page.
 *
 */
public class PreferencesForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PreferencesForm.class);

	//cached prefs
	private Map<String, PreferenceVO> prefs = null;
	/**
	 * The current user whose id save stores the preferences under and whose permissions decide
	 * which landing pages are offered.
	 */
	private WebUserVO webUser = null;
	
	//landing pages cache
	private List<SelectItem> landingPages = null;
	
	private boolean hasFeature = false;
    /**
     * Constructor.
     *
     */
    public PreferencesForm()
    {
    	WebUserPreferences webUserPrefs = WebClientUIUtilities.getPreferences();
    	// The configurable preferences are copied, each into a new object of a new map, so edits
    	// change nothing shared until save() puts the map back.
    	this.prefs = new HashMap<>();
    	for (Map.Entry<String, PreferenceVO> pref : webUserPrefs.getConfigurablePrefs().entrySet()) {
    		this.prefs.put(pref.getKey(), new PreferenceVO(pref.getValue().getType(), pref.getValue().getName(), pref.getValue().getValue()));
    	}
        this.webUser = WebClientUIUtilities.getCurrentUser();
    }

    public String getDefaultLandingPage()
    {
    	// Each accessor requires its key to be among the configurable preferences copied in the
    	// constructor.
    	return prefs.get("pref.dlp").getValue();
    }

    public void setDefaultLandingPage(String landingPage)
    {
    	prefs.get("pref.dlp").setValue(landingPage);
    }
    
    public String getDefaultWFE() {
    	return prefs.get("pref.sfold.wfe").getValue();
    }
    
    public void setDefaultWFE(String wfe) {
    	prefs.get("pref.sfold.wfe").setValue(wfe);
    }
    
    public String getDefaultPassword()
    {
    	return prefs.get("pref.sm.df.pswd").getValue();
    }
    
    public void setDefaultPassword(String password)
    {
    	prefs.get("pref.sm.df.pswd").setValue(password);
    }
    
    public String getDefaultSecureMailPage()
    {
    	return prefs.get("pref.sm.df.page").getValue();
    }
    
    public void setDefaultSecureMailPage(String defaultPage)
    {
    	prefs.get("pref.sm.df.page").setValue(defaultPage);
    }

    /**
     * Called to save the changes made to a user's preferences.
     *
     */
    public void save()
    {
    	try
    	{
    		// The password is encrypted only while it is saved and decrypted right after, so this
    		// form and the session keep plain text. A DAOException on the save decrypts it again.
    		prefs.get("pref.sm.df.pswd").encryptValue();
    		// Storage receives the encrypted password, and the decrypt on the next line runs
    		// before the map is handed to the session.
    		PreferencesAPI.savePrefs(this.webUser.getId(), true, PreferenceType.CONFIGURABLE, prefs);
    		prefs.get("pref.sm.df.pswd").decryptValue();
    		//update current preferences object with the new preferences
    		WebClientUIUtilities.getPreferences().setConfigurablePrefs(prefs);
			// After a save, the session-level value under "session.sfold.wfe" is dropped.
			WebClientUIUtilities.getPreferences().getSessionPrefs().remove("session.sfold.wfe");
            // The confirmation is shown only on success; a DAOException is logged and the user
            // gets no message.
            UIUtilities.addInfo(getBundleString("info.saved"));
    	} catch(DAOException e)
    	{
    		prefs.get("pref.sm.df.pswd").decryptValue();
    		LOGGER.error(e.getMessage(),e);
    	}
    }

    public boolean isSecureMailAllowed(){
    	// Secure mail needs both the global setting and the user's own permission.
    	return SecureMailSettings.getInstance().isEnabled() && webUser.isSendMailAllowed();
    }
    
    public boolean isManualPasswordChangeAllowed()
    {
    	SecureMailSettings settings = SecureMailSettings.getInstance();
    	// Manual password entry also needs password protection to be allowed and the manual
    	// generation code to be among the enabled ones.
    	return isSecureMailAllowed() && settings.isPasswordProtectedAllowed() &&
    			settings.getEnabledPasswordGenerations().contains(PasswordGeneration.MANUAL.getCode());
    }
    
    public boolean isSecureFoldersAllowed()
    {
    	return webUser.isSecureFolderAllowed();
    }
    
    public boolean isAllowWfeUserConfiguration()
    {
    	return GHTTPSSettings.getCurrentSettings().isAllowWfeUserConfiguration();
    }
    
    /**
     * Returns a localized list of landing pages that the user can use.
     *
     * @return The list of preferences.
     *
     */
    public List<SelectItem> getLandingPages()
    {
    	// The list is built once per form instance and then reused.
    	if (this.landingPages == null)
    		loadLandingPages();

        return this.landingPages;
    }

    private void loadLandingPages()
    {
    	// The initial capacity of 6 covers the largest list: dashboard, four feature pages and
    	// last-visited.
    	this.landingPages = new ArrayList<>(6);
    	// Dashboard is always first and last-visited always last, with the allowed feature pages
    	// between them in fixed order. A user allowed only GoDrive gets dashboard, godrive and
    	// lastVisited, and hasFeature becomes true.
    	createLandingPage("dashboard");
    	if (webUser.isSecureFolderAllowed())
    	{
    		createLandingPage("secureFolders");
    		hasFeature = true;
    	}
       	if (webUser.isGoDriveAllowed())
       	{
    		createLandingPage("godrive");
    		hasFeature = true;
       	}
       	if (isSecureMailAllowed())
       	{
    		createLandingPage("secureMail");
    		hasFeature = true;
       	}		
    	if (webUser.isSecureFormAllowed())
       	{
    		createLandingPage("secureForms");
    		hasFeature = true;
       	}
    	createLandingPage("lastVisited");
    }
    
    private void createLandingPage(String landingPage)
    {
    	// The item's value is the page key and its label comes from "label." plus that key, for
    	// example "label.godrive".
    	SelectItem si = new SelectItem(landingPage, getBundleString("label."+landingPage));
    	landingPages.add(si);
    }
    
    public boolean isHasFeature()
    {
    	// The flag is set only as a side effect of building the list, so the list is built here
    	// first.
    	if (this.landingPages == null)
    		loadLandingPages();
    	
    	return hasFeature;
    }
    private static String getBundleString(String key)
	{
		// Labels come from the preferences bundle in the browser's locale;
		// ResourceBundle.getString throws MissingResourceException for an unknown key.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.Preferences", WebClientUIUtilities.getBrowserLocale());
		return bundle.getString(key);
	}
}

/*
 * Lets an administrator edit the X.509 trust store and key store settings and save them. The
 * constructor works on a copy of the current preferences and wraps both stored passwords in
 * password models that the page edits. save() runs validate() first, then copies the passwords
 * back from the models, persists the copy and picks the next view. When the form was opened from a
 * key store, save() and cancel() both put a fresh KeyStoreManagerForm for that key store into the
 * request under "keyStoreManagerForm". saveRedirect() wraps save() for navigation driven through
 * the SaveHandler interface.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.File;
import java.io.Serializable;
import java.security.Provider;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

public class PreferencesForm implements Serializable, SaveHandler
{
	private static final long serialVersionUID = 302_905_465_882_777_246L;

	private X509Preferences preferences = null;
	private SelectItem[] providers = null;
	private KeyStoreInfo previousKeyStoreInfo = null;
	private String error = null;
	private ManagePasswordModel truststorePasswordModel = null;
	private ManagePasswordModel keystorePasswordModel = null;
	private String navigateTo = null;
	private boolean changesMade = false;
	
	public PreferencesForm()
	{
		this(null);
	}
	
	public PreferencesForm(KeyStoreInfo previousKeyStoreInfo)
	{
		try
		{
			this.previousKeyStoreInfo = previousKeyStoreInfo;
			// Edits go to the object returned by clone(), not to the one getCurrentPreferences()
			// returns. They reach the stored settings only through preferences.save().
			this.preferences = (X509Preferences) X509Preferences.getCurrentPreferences().clone();
			
			truststorePasswordModel = new ManagePasswordModel(preferences.getTrustStorePassword());
			keystorePasswordModel = new ManagePasswordModel(preferences.getKeyStorePassword());
		}
		catch (CryptoException e)
		{
			// An exception without a message falls back to toString(), so getError() has text to
			// show instead of an empty string.
			String message = e.getMessage(); 			
			if (StringUtilities.isEmpty(message))
				message = e.toString();
			error = message;
			e.printStackTrace();
		}
	}
		
	/**
	 * @return the preferences
	 */
	public X509Preferences getPreferences()
	{
		return preferences;
	}
	
	public ManagePasswordModel getTruststorePasswordModel()
	{
		return truststorePasswordModel;
	}

	public void setTruststorePasswordModel(ManagePasswordModel truststorePasswordModel)
	{
		this.truststorePasswordModel = truststorePasswordModel;
	}

	public ManagePasswordModel getKeystorePasswordModel()
	{
		return keystorePasswordModel;
	}

	public void setKeystorePasswordModel(ManagePasswordModel keystorePasswordModel)
	{
		this.keystorePasswordModel = keystorePasswordModel;
	}

	public SelectItem[] getProviders()
	{
		// The list is built on first use and cached for the life of the form. Each provider's name
		// is both the item value and its label, in the order getKeyStoreProviders() returns them.
		if (providers == null) {
			List<Provider> l = X509Utilities.getKeyStoreProviders();
			providers = new SelectItem[l.size()];
			int i = 0;
			for (Provider p : l)
				providers[i++] = new SelectItem(p.getName(),p.getName());	
		}
		return providers;
	}

	public String getError()
	{
		return error;
	}
	
	public String save()
	{		
		if (!validate())
			return null;
		
		try
		{
			// The page edits the password models, not the preferences, so their current passwords
			// must be copied in before preferences.save().
			preferences.setTrustStorePassword(truststorePasswordModel.getPassword());
			preferences.setKeyStorePassword(keystorePasswordModel.getPassword());
			preferences.save();
			UIUtilities.addInfo(getBundle().getString("info.saved"));
			// Returns the user to the manager view for the key store they came from, with its form
			// ready in the request.
			if (previousKeyStoreInfo != null) {
				KeyStoreManagerForm ksmf = new KeyStoreManagerForm(previousKeyStoreInfo);
				UIUtilities.getRequest().setAttribute("keyStoreManagerForm", ksmf);				
			}
			
			// A blank navigateTo falls back to the default outcome. Otherwise SaveHandlerUtilities
			// turns the requested page into the return path.
			if (StringUtilities.isEmpty(navigateTo)) {
				return "manageX509Certificates";
			} else {			
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
		}
		catch (Throwable e)
		{
			UIUtilities.addError(e);
			e.printStackTrace();
		}
		return null;
	}
	
	public String cancel()
	{
		// The edited copy is dropped, so nothing typed into the form is persisted.
		if (previousKeyStoreInfo != null) {
			KeyStoreManagerForm ksmf = new KeyStoreManagerForm(previousKeyStoreInfo);
			UIUtilities.getRequest().setAttribute("keyStoreManagerForm", ksmf);
		}
		return "manageX509Certificates";
	}
	
	private boolean validate()
	{
		boolean b = true;
		
		// validate TrustStore & KeyStore path references
		if (!StringUtilities.isEmpty(preferences.getTrustStoreLocation()) 
			&& !ResourcePathUtilities.validateFilePath("trustStoreLocation", preferences.getTrustStoreLocation())) {
			UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir", 
							AdminClientUIUtilities.getCurrentLanguage()), 
					preferences.getTrustStoreLocation()));
			b = false;
		}
		
		if (!StringUtilities.isEmpty(preferences.getKeyStoreLocation()) 
			&& !ResourcePathUtilities.validateFilePath("keyStoreLocation", preferences.getKeyStoreLocation())) {
			UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir", 
							AdminClientUIUtilities.getCurrentLanguage()), 
					preferences.getKeyStoreLocation()));
			b = false;
		}
		
		// The file checks run only when both path checks have passed.
		if (!b) return b;
		
		// Each file must exist, be a regular file and be readable; a directory given as the
		// location fails isFile(). Each failure is attached to its own field.
		File f1 = GAFileUtilities.resolveFile(preferences.getTrustStoreLocation());
		if (!f1.exists() || !f1.isFile() || !f1.canRead()) {
			UIUtilities.addError("trustStoreLocation", MessageFormat.format(getBundle().getString("error.keyStoreFile"), 
					f1));
			b = false;
		}
		
		File f2 = GAFileUtilities.resolveFile(preferences.getKeyStoreLocation());
		if (!f2.exists() || !f2.isFile() || !f2.canRead()) {
			UIUtilities.addError("keyStoreLocation", MessageFormat.format(getBundle().getString("error.keyStoreFile"), 
					f2));
			b = false;
		}
		return b;
	}
	
	private ResourceBundle getBundle()
	{
		// Looked up on every call, using the administrator's current language.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.keyman.x509.Preferences", AdminClientUIUtilities.getCurrentLanguage());
	}


	@Override
	public boolean isChangesMade() {
		// The flag starts false and is only ever set to true by changesMade(); nothing in this
		// class clears it.
		return this.changesMade;
	}
	
	@Override
	public void changesMade() {		
		this.changesMade = true;
	}


	@Override
	public void setNavigateTo(String page) {
		this.navigateTo = page;
	}


	@Override
	public String getNavigateTo() {
		return this.navigateTo;
	}


	@Override
	public String saveRedirect() {

		// save() returns a non-null outcome only when validation and saving both succeeded.
		boolean b = save() != null;
		
		if (b) {
			// On success, the pending messages are carried over in the session. The callback
			// parameter continueNav=true tells the client to continue its navigation.
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", b);
			return "x509Preferences";
		}
		
		// On failure, the form is re-rendered so the validation or save errors become visible.
		UIUtilities.update("x509PreferencesForm");
		return null;
	}
}

/*
 * Form for importing an SSH public key for one web user into a key vault of that user's domain.
 * initialize() loads the domain's vaults and preselects the default vault once. importKey()
 * validates the inherited fields, passes vault, name, description and input stream to
 * WebUserAPI.addSSHPublicKey, and returns the key list outcome on success. When anything fails it
 * adds an error message and returns null, so the user stays on the page.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.kms.ssh.AbstractSSHKeyImportForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserImportSSHPublicKeyForm extends AbstractSSHKeyImportForm
{
	public static final String FORM_ID = "webUserImportSSHPublicKeyForm";
	public static final String PAGE_ID = "webUserImportSSHPublicKey";
	
	private static Logger LOGGER = LoggerFactory.getLogger(WebUserImportSSHPublicKeyForm.class);
	
	private int webUserId = -1;
	private String webUserName = null;
	private DomainVO webUserDomain = null;
	private List<KeyVaultVO> domainVaults = null;
	
	private boolean initialized = false;
	
	public WebUserImportSSHPublicKeyForm(int webUserId, String webUserName, DomainVO webUserDomain)
	{
		this.webUserId = webUserId;
		this.webUserName = webUserName;
		this.webUserDomain = webUserDomain;
	}
	
	/**
	 * The flag is set even when loading fails, so a failed load is not retried for this form
	 * instance.
	 */
	public void initialize()
	{		
		if(initialized == false)
		{
			try
			{
				domainVaults = KeyVaultAPI.getKeyVaults(webUserDomain);
				vault = KeyVaultAPI.getKeyVault(webUserDomain.getDefaultKeyVault());
			}
			catch (DAOException e)
			{
				LOGGER.error("Error initializing Form", e);
				UIUtilities.addError(e.getMessage());
			}
			
			initialized = true;
		}
	}
	
	public String importKey()
	{
		// validate() is inherited and checks the fields of the base form before anything is sent.
		boolean valid = validate(); 
		
		if(valid)
		{
			try
			{
				WebUserAPI.addSSHPublicKey(AdminClientUIUtilities.getAdminUserSession(), vault.getId(), name, description, inputStream, webUserId);
				
				// Navigation outcome for the web user's SSH key list; cancel() returns the same
				// outcome.
				return "webUserSSHKeys";
			}
			catch (DataIntegrityException e)
			{
				// A duplicate key is reported through the localized duplicate template, filled in
				// with the public key type name.
				String errorTemplate = getBundleString("error.duplicate");
				String type = getBundleString("keytype.code.public");
				UIUtilities.addError(MessageFormat.format(errorTemplate, type));
			}
			catch (DAOException e)
			{
				UIUtilities.addError(e.getMessage());
				LOGGER.error("Error import public SSH key", e);
			}
			catch (Exception e)
			{
				AdminClientActions.handleUnexpectedError();
				LOGGER.error("Error import public SSH key", e);
			}
		}
		
		return null;
	}
	
	public String cancel()
	{
		return "webUserSSHKeys";
	}
	
	public String getWebUserName()
	{
		return webUserName;
	}

	public List<KeyVaultVO> getDomainVaults()
	{
		return domainVaults;
	}
}

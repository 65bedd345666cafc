/*
 * Backs the admin page that lists the public SSH keys linked to one web user, and lets the admin
 * link a key from a vault chooser or unlink the selected one. The table model from getKeys is
 * built lazily and cached. Adding a key, deleting one, or leaving for the import page sets it back
 * to null, so the next render reloads it from the database. rowClicked must run before
 * deleteEntry, because deleteEntry acts on selectedKey. Vault names shown per row are looked up
 * once and memoized in the vaults map for the life of the form.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.kms.ssh.SSHKeyUI;
import com.evtenia.ga.ui.admin.tools.SSHKeyChooserKey;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserSSHKeysForm implements Serializable
{
	public static final String PAGE_ID="webUserSSHKeys";
	private static final long serialVersionUID = 6330827018219896503L;
	private static Logger LOGGER=LoggerFactory.getLogger(WebUserSSHKeysForm.class);
	private int userId=0;
	private String userName=null;
	private DomainVO domain=null;
	/**
	 * Cache of vaults keyed by vault id, filled only by getVaultName; entries are kept even when
	 * keys is cleared and reloaded.
	 */
	private Map <String,KeyVaultVO> vaults=null;
	private WebUserSSHKeyDataModel keys=null;
	private SSHKeyUI selectedKey=null;
		
	public WebUserSSHKeysForm(int userId,String userName,DomainVO domain)
	{
		this.userId=userId;
		this.userName=userName;
		this.domain=domain;
		this.vaults=new HashMap <String,KeyVaultVO>(10);
	}
	
	/**
	 * Passes a fresh import form to the next view through a request attribute and returns its
	 * outcome. Clearing keys makes the list reload on return, so a key imported there appears.
	 */
	public String importPublicKey()
	{
		WebUserImportSSHPublicKeyForm importForm=
			new WebUserImportSSHPublicKeyForm(userId,userName,domain);
		UIUtilities.getRequest().setAttribute("webUserImportSSHPublicKeyForm",
				importForm);
		keys=null;
		return "webUserImportSSHPublicKey";
	}
	
	/**
	 * The chooser is opened only when the domain has at least one key vault; otherwise the
	 * novaults error is shown. A failure opening the dialog is only logged, without the exception.
	 */
	public void prepareSSHKeyChooser()
	{
		if(KeyVaultAPI.getKeyVaults(domain).size() > 0)
		{
			try
			{
				DialogUtils.showSSHKeyDialog(domain,KeyVaultKeyType.PUBLIC,userId);
			} catch (Exception e)
			{
				LOGGER.error("Error preparing SSH Key Chooser for web user association");
			}
		}
		else
		{
			UIUtilities.addError(getBundleString("error.novaults"),true);			
		}
	}
	
	/**
	 * Select callback of the chooser; the selected object is cast to SSHKeyChooserKey. A
	 * DataIntegrityException shows the already-exists message and still reloads the list. Any
	 * other failure is logged and shown, and the cached list is kept.
	 */
	public void keyChosen(SelectEvent event)
	{
		if(event.getObject() != null)
		{
			SSHKeyChooserKey key=(SSHKeyChooserKey)event.getObject();
			if(key != null)
			{
				try
				{
					WebUserAPI.addSSHPublicKey(AdminClientUIUtilities.getAdminUserSession(),
							key.getKey(),userId);
					UIUtilities.addInfo(java.text.MessageFormat.format
							(getBundleString("info.entryAdded"),key.getKey().getName()));
					keys=null;
				}
				catch(DataIntegrityException e)
				{
					UIUtilities.addError(getBundleString("error.entryAlreadyExists"));
					keys=null;
				}				
				catch(Throwable t)
				{
					LOGGER.error(t.getMessage(),t);
					UIUtilities.addError(t);
				}				
			}
		}
	}
	
	/**
	 * Unlinks the key held in selectedKey. The null return keeps JSF on the same view. Any failure
	 * is logged and reported, and the cached list is not cleared.
	 */
	public String deleteEntry()
	{
		try
		{
			WebUserAPI.removeSSHPublicKey(AdminClientUIUtilities.getAdminUserSession(),
					selectedKey.getKeyVO(),userId);
			UIUtilities.addInfo(MessageFormat.format
					(getBundleString("info.entryDeleted"),selectedKey.getName()));
			keys=null;
		}
		catch(Throwable t)
		{
			LOGGER.error(t.getMessage(),t);
			UIUtilities.addError(t);
		}
		return null;
	}
	
	/**
	 * Wraps each SSHKeyVO in an SSHKeyUI tied to the SSHKeys bundle. On a DAOException, an empty
	 * model is cached, so the page shows an empty table and does not query again until keys is
	 * cleared.
	 */
	public WebUserSSHKeyDataModel getKeys()
	{
		if(keys == null)
		{
			try
			{
				List<SSHKeyVO> _keys=SSHKeyAPI.getWebUserKeys(userId);
				List<SSHKeyUI> lst=new ArrayList<SSHKeyUI>(_keys.size());
				for(SSHKeyVO vo:_keys)
				{
					lst.add(new SSHKeyUI(vo,"com.evtenia.ga.ui.admin.kms.SSHKeys"));
				}
				keys=new WebUserSSHKeyDataModel(lst);
			} catch (DAOException e)
			{
				keys=new WebUserSSHKeyDataModel(new ArrayList<SSHKeyUI>());
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(),e);
			}
		}
		return keys;
	}

	/**
	 * Returns the cached vault name or loads the vault and caches it under its own id. On a
	 * DAOException, it returns null and caches nothing, so the next call retries.
	 */
	public String getVaultName(SSHKeyUI key)
	{
		String name=null;
		if(vaults.containsKey(key.getKeyVO().getVaultId()))
			name=vaults.get(key.getKeyVO().getVaultId()).getName();
		else
		{
			try
			{
				KeyVaultVO vo=KeyVaultAPI.getKeyVault(key.getKeyVO().getVaultId());
				vaults.put(vo.getId(),vo);
				name=vo.getName();
			} catch (DAOException e)
			{
				UIUtilities.addError(e);
				LOGGER.error("Error retrieving key vault with id: "+key.getKeyVO().getVaultId(),e);
			}
		}
		return name;
	}
	
	public void setKeys(WebUserSSHKeyDataModel keys)
	{
		this.keys=keys;
	}
	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId=userId;
	}

	public void setUserName(String userName)
	{
		this.userName=userName;
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * Records the row the action came from; deleteEntry and getSelectedKey read it.
	 */
	public void rowClicked(ActionEvent event)
	{
		selectedKey=(SSHKeyUI)TableUtilities.getSelectedRowObject(event);
	}

	public SSHKeyUI getSelectedKey()
	{
		return selectedKey;
	}

	public void setSelectedKey(SSHKeyUI selectedKey)
	{
		this.selectedKey=selectedKey;
	}
	
	/**
	 * The bundle is resolved on each call in the admin's current language.
	 * ResourceBundle.getString throws MissingResourceException for an absent key.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.WebUserSSHKeys",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}

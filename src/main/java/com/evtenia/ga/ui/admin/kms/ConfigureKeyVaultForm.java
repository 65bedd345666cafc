/*
 * Backs the page that adds or edits a key vault and chooses the domains it belongs to. The
 * no-argument constructor starts add mode with a new USER vault, and the other constructor edits
 * the vault it is given. Both fill a dual list whose target holds the vault's domains and whose
 * source holds the other domains. save() and saveRedirect() both go through saveVault(), which
 * runs three steps in order: a create or edit permission check chosen by mode, validation, and
 * then KeyVaultAPI.saveKeyVault. Messages come from the ConfigureKeyVault bundle in the admin's
 * current language.
 */
package com.evtenia.ga.ui.admin.kms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureKeyVaultForm implements SaveHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureKeyVaultForm.class);
    
    /**
     * Set through changesMade() and reset to false only after a successful saveVault().
     */
    private boolean changesMade = false;
    
	/**
	 * Read by save() to pick the return path; when it is null or empty, save() goes to the vault
	 * list instead.
	 */
	private String navigateTo = null;
	
	private KeyVaultVO keyVault = null;
	/**
	 * True only when the no-argument constructor is used; it picks the page heading, the
	 * permission checked, whether validation checks default domains, and whether a failed save
	 * clears the id.
	 */
	private boolean addMode = false;
	
	/**
	 * The source list holds the domains not chosen and the target list holds the chosen ones; only
	 * the target is written into the vault on save.
	 */
	private DualListModel<DomainVO> vaultDomains = null;

	public ConfigureKeyVaultForm()
	{
		this.keyVault = new KeyVaultVO();
		this.keyVault.setType(KeyVaultType.USER);
		
		addMode = true;
		
		initDomains();
	}
	
	public ConfigureKeyVaultForm(KeyVaultVO keyVault)
	{
		this.keyVault = keyVault;
		
		initDomains();
	}
	
	/**
	 * Builds the pick list from the vault's domains and every domain. For example, with domains A,
	 * B and C and a vault holding B, the source becomes [A, C] and the target becomes [B]. A vault
	 * with null domains gets an empty target.
	 */
	private void initDomains()
	{
	    List<DomainVO> domains = keyVault.getDomains();
	    List<DomainVO> allDomains = DomainAPI.getDomains();
	    // Sorts the list DomainAPI returned in place, so the source side shows domains in name
	    // order.
	    allDomains.sort(new DomainNameComparator());
	    
	    // Try and remove any domains that are already attached to this vault
	    if (domains == null)
	    {
	        domains = new ArrayList<DomainVO>();
	    }
	    for (DomainVO vo : domains)
	    {
	        for (Iterator<DomainVO> iterator = allDomains.iterator(); iterator.hasNext();)
	        {
                if (iterator.next().getId() == vo.getId())
                {
                    iterator.remove();
                }
	        }
	    }
	    vaultDomains = new DualListModel<DomainVO>(allDomains, domains);
	}

	@Override
	public boolean isChangesMade()
	{
		return changesMade;
	}

	@Override
	public void changesMade()
	{
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo)
	{
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo()
	{
		return null;
	}

	/**
	 * Returns the same outcome whether or not the save succeeds. The client reads the continueNav
	 * callback parameter to decide whether to move on. On success, messages are kept in the
	 * session so they outlive the navigation; on failure, only the form is re-rendered to show its
	 * errors.
	 */
	@Override
	public String saveRedirect()
	{
	   boolean continueNav = saveVault();
	   
	   if (continueNav)
	   {
	       SaveHandlerUtilities.addMessagesToSession();
	   }
	   else
	   {
	       UIUtilities.update("configureKeyVaultForm");
	   }

	   UIUtilities.addCallbackParam("continueNav", continueNav);
	   return "configureKeyVault";
	}
	
	public KeyVaultVO getKeyVault()
	{
		return this.keyVault;
	}
	
	public void setKeyVault(KeyVaultVO keyVault)
	{
		this.keyVault = keyVault;
	}
	
	public String getPageHeader()
	{
		String headingKey;
		String prefix = "page.heading.";
		
		if (addMode)
		{
			headingKey = prefix + "add";
		}
		else
		{
			headingKey = prefix + "edit";
		}
		
		return getBundleString(headingKey);
	}
	
	/**
	 * Returns null when saveVault() fails, which keeps JSF on the current page with its error
	 * messages.
	 */
	public String save()
	{
		if (saveVault())
		{
			if (!StringUtilities.isEmpty(navigateTo))
			{
				return SaveHandlerUtilities.getReturnPath(this.navigateTo);
			}
			
			return "listKeyVaults";
		}
		
		return null;
	}
	
	/**
	 * Returns true only when the permission check, validate() and the save all succeed. Each
	 * failure path adds a message, so callers only need the boolean.
	 */
	public boolean saveVault()
	{
		if (addMode)
		{
			if (!AdminClientUIUtilities.doesUserHaveKeyVaultsAction(IAMAction.KEYVAULTS_CREATE, this.keyVault))
			{
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
				return false;
			}
		}
		else
		{
			if (!AdminClientUIUtilities.doesUserHaveKeyVaultsAction(IAMAction.KEYVAULTS_EDIT, this.keyVault))
			{
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
				return false;
			}
		}
	    
		try
		{
		    if (!validate())
		    {
		        return false;
		    }
		    // Runs after validate() passes, so a rejected selection is never copied into the
		    // vault.
		    keyVault.setDomains(vaultDomains.getTarget());
		    KeyVaultAPI.saveKeyVault(AdminClientUIUtilities.getAdminUserSession(), keyVault);
		
		    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), keyVault.getName()));
		        
		    changesMade = false;
		        
		    return true;
		}
		catch (DataIntegrityException e)
		{
		    UIUtilities.addError(getBundleString("error.nameExists"));
		}
		catch (DAOException e)
		{
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(), e);
		}
		// After a failed save of a new vault, clears any id it was given, so the next attempt
		// starts again from a vault without an id.
		if (addMode)
		{
		    keyVault.setId(null);
		}
		return false;
	}
	
	/**
	 * Collects every error instead of stopping at the first one. In edit mode it checks that each
	 * domain using this vault as its default is still in the target. For example, if domains X and
	 * Y use this vault and the target holds only X, one error naming Y is added.
	 */
	private boolean validate()
	{
	    boolean valid = true;
	    if (vaultDomains.getTarget().size() == 0)
	    {
	        UIUtilities.addError(getBundleString("error.domainRequired"));
	        valid = false;
	    }
	    else if (!addMode)
	    {
            // If we are editing, check that no domain using this vault as its default has been removed
            List<DomainVO> domains = DomainAPI.getDomains(keyVault.getId());
            for (DomainVO vo : domains)
            {
                boolean found = false;
                for (DomainVO targetDomain : vaultDomains.getTarget())
                {
                    if (targetDomain.getId() == vo.getId())
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    UIUtilities.addError(MessageFormat.format(getBundleString("error.domainDefault"), vo.getName()));
                    valid = false;
                }
            }
	    }
	    
	    return valid;
	}
	
	/**
	 * Loads the bundle on each call using the current language; ResourceBundle throws
	 * MissingResourceException for an unknown key.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.kms.ConfigureKeyVault", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

    public DualListModel<DomainVO> getVaultDomains()
    {
        return vaultDomains;
    }

    public void setVaultDomains(DualListModel<DomainVO> vaultDomains)
    {
        this.vaultDomains = vaultDomains;
    }
}

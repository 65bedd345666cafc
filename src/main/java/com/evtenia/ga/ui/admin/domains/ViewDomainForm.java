/*
 * Gathers, once at construction, what a domain view page displays: the domain and its folders, the
 * users, groups, templates and key vaults tied to its id, and the name of the vault whose id
 * matches the domain's default. The constructor stores the domain and its folders and then calls
 * loadAssociations, so the list getters afterwards only return cached values without further
 * lookups. The date getters format the domain's created and modified timestamps with the shared
 * date-time format on each call.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.dpa.DPAPreferences;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainFolderVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.ui.admin.monitors.ConfigureMonitorForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File: ViewDomainForm.java
 *
 * Function: Form to support the view of a domain.
 *
 */
public class ViewDomainForm implements Serializable
{
	//~ Static fields/initializers --------------------------------------------

	private static final long serialVersionUID = 623439659875879473L;

	private static Logger LOGGER = LoggerFactory.getLogger(ConfigureMonitorForm.class);

	//~ Instance fields -------------------------------------------------------

	private DomainVO domain = null;
	/**
	 * Taken straight from the domain at construction rather than looked up.
	 */
	private List<DomainFolderVO> domainFolders = null;
	private List<UserVO> users = null;
	private List<GroupVO> groups = null;
	private List<KeyVaultVO> vaults = null;
	private List<TemplateInfoVO> templates = null;
	/**
	 * Stays null when no vault's id equals the domain's default key vault id, or when a lookup
	 * fails before the scan.
	 */
	private String defaultKeyVaultName = null;

	//~ Constructors ----------------------------------------------------------

	/**
	 * Creates a new ViewDomainForm object.
	 *
	 * @param domain
	 */
	public ViewDomainForm(DomainVO domain)
	{
		this.domain = domain;
		domainFolders = domain.getFolders();
		loadAssociations();
	}

	//~ Methods ---------------------------------------------------------------

	/**
	 * Method loadAssociations
	 */
	private void loadAssociations()
	{
		// Preset so that if the user lookup throws, getUsers returns an empty list rather than
		// null; groups, templates and vaults have no such preset and stay null on that failure.
		users = new ArrayList<UserVO>();

		try
		{
			// Lookups run in this order, so a DAOException partway leaves earlier results filled
			// and later ones null.
			users = UserAPI.getUsersByDomain(domain.getId());

			groups = UserAPI.getGroupsByDomain(domain.getId());

			templates = UserAPI.getTemplatesByDomain(domain.getId());

			vaults = KeyVaultAPI.getKeyVaults(domain);

			// The scan stops at the first vault whose id equals the default; with vaults A (id 1)
			// and B (id 2) and default 2, the name of B is kept.
			for(KeyVaultVO vo : vaults)
			{
				if(vo.getId().equals(domain.getDefaultKeyVault()))
				{
					defaultKeyVaultName = vo.getName();
					break;
				}
			}
		}
		catch(DAOException e)
		{
			// Failures are not rethrown: the message is shown on the page and logged, and the form
			// is still built with whatever was loaded.
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Method getDomain
	 *
	 * @return
	 */
	public DomainVO getDomain()
	{
		return domain;
	}

	/**
	 * Method getFolders
	 *
	 * @return
	 */
	public List<DomainFolderVO> getFolders()
	{
		return domainFolders;
	}

	/**
	 * Method getUsers
	 *
	 * @return
	 */
	public List<UserVO> getUsers()
	{
		return users;
	}

	/**
	 * Method getGroups
	 *
	 * @return
	 */
	public List<GroupVO> getGroups()
	{
		return groups;
	}

	/**
	 * Method getVaults
	 *
	 * @return
	 */
	public List<KeyVaultVO> getVaults()
	{
		return vaults;
	}

	/**
	 * Method getTemplates
	 *
	 * @return
	 */
	public List<TemplateInfoVO> getTemplates()
	{
		return templates;
	}

	/**
	 * Method getFormattedCreatedOn
	 *
	 * @return
	 */
	public String getFormattedCreatedOn()
	{
		return DPAPreferences.DATE_TIME_FORMAT.format(domain.getCreatedOn());
	}

	/**
	 * Method getFormattedModifiedOn
	 *
	 * @return
	 */
	public String getFormattedModifiedOn()
	{
		return DPAPreferences.DATE_TIME_FORMAT.format(domain.getModifiedOn());
	}
	
	/**
	 * Method getDefaultKeyVaultName
	 *
	 * @return
	 */
	public String getDefaultKeyVaultName()
	{
		return defaultKeyVaultName;
	}
}

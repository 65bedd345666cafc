package com.evtenia.ga.projects.addons;

import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.projects.AbstractInputVar;
import com.evtenia.ga.projects.ActionModule;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.compiler.Compiler;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An installed add-on: its identity and its definition (addonData), from which the actions and
 * connector inputs are compiled on first use.
 */
public class Addon implements Serializable
{
	private static final long serialVersionUID = -6434271271700437312L;

	protected int id = 0;
	protected String addonUUID = null;
	protected String name = null;
	protected String description = null;
	protected AddonType type = null;
	protected String authorId = null;
	protected boolean enabled = true;
	protected boolean marketplace = false;
	protected Timestamp modifiedOn = null;
	protected byte[] addonData = null;
	/**
	 * These are compiled from addonData on demand. They are transient, so a deserialized add-on
	 * compiles them again on first use.
	 */
	protected transient List<AddonAction> actions = null;
	protected transient List<AbstractInputVar> inputVariables = null;

	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getAddonUUID()
	{
		return this.addonUUID;
	}

	public void setAddonUUID(String addonUUID)
	{
		this.addonUUID = addonUUID;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public AddonType getType()
	{
		return this.type;
	}

	public void setType(AddonType type)
	{
		this.type = type;
	}

	public String getAuthorId()
	{
		return this.authorId;
	}

	public void setAuthorId(String authorId)
	{
		this.authorId = authorId;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isMarketplace()
	{
		return this.marketplace;
	}

	public void setMarketplace(boolean marketplace)
	{
		this.marketplace = marketplace;
	}

	public Timestamp getModifiedOn()
	{
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn)
	{
		this.modifiedOn = modifiedOn;
	}

	public byte[] getAddonData()
	{
		return this.addonData;
	}

	public void setAddonData(byte[] addonData)
	{
		this.addonData = addonData;
		// New data drops both compiled caches, so the next getActions or getInputVariables
		// compiles again.
		this.actions = null;
		this.inputVariables = null;
	}

	/**
	 * A marketplace add-on is usable only while its subscription has not expired; add-ons made
	 * here need no license of their own.
	 */
	public boolean isLicensed(Locale locale)
	{
		if (!this.marketplace)
			return true;
		return !ProductLicenseAPI.isMarketplaceFeatureExpired(this.addonUUID, this.authorId);
	}

	/**
	 * Compiles the definition; null when it does not compile.
	 */
	public AddonProject getProject(Locale locale)
	{
		if (this.addonData == null)
			return null;
		Compiler compiler = CompilerFactory.getAddonCompiler(locale, this.type);
		AddonProject project = (AddonProject) compiler.compile(this.addonData, null);
		// A compile with errors still returns a partial project, which is discarded here.
		return compiler.hasErrors() ? null : project;
	}

	/**
	 * The list is built once, with the first caller's locale, and later locales get the same list.
	 * A failed compile caches an empty list, which stays until setAddonData.
	 */
	public synchronized List<AddonAction> getActions(Locale locale)
	{
		if (this.actions == null)
		{
			List<AddonAction> list = new ArrayList<AddonAction>();
			AddonProject project = getProject(locale);
			if (project != null)
			{
				for (ActionModule module : project.getActionElements())
					list.add(new AddonAction(module));
			}
			this.actions = list;
		}
		return this.actions;
	}

	/**
	 * The action of that name, or null.
	 */
	public AddonAction getAction(String actionName, Locale locale)
	{
		for (AddonAction action : getActions(locale))
		{
			// Names compare ignoring case, and actions without a name never match.
			if (action.getName() != null && action.getName().equalsIgnoreCase(actionName))
				return action;
		}
		return null;
	}

	public synchronized List<AbstractInputVar> getInputVariables(Locale locale)
	{
		if (this.inputVariables == null)
		{
			AddonProject project = getProject(locale);
			// As with the actions, a failed compile caches an empty list here.
			this.inputVariables = project == null ? new ArrayList<AbstractInputVar>() : project.getInputVariables();
		}
		return this.inputVariables;
	}
}

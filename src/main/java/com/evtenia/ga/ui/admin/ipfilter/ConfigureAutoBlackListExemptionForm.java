/*
 * Drives the form that adds or edits an auto-blacklist exemption filter and saves it through
 * IPFilterAPI. A save that meets addresses already in conflict throws IPConflictException, which
 * sets conflictDetected. getConflicts then lists those addresses, confirm repeats the save with
 * the override flag on, and cancelConfirm drops the conflict flag. saveRedirect serves the
 * save-then-navigate flow of SaveHandler: it calls save, treats a non-null outcome as success, and
 * remembers a conflict in conflictRedirect so that confirm takes the redirect path again. Messages
 * come from the exemption bundle in the admin's current language.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.core.ipfilter.IPFilterAPI;
import com.evtenia.ga.data.db.system.blacklist.IPConflictException;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureAutoBlackListExemptionForm implements BaseNavigationForm
	,Serializable, SaveHandler
{

	private static final long		serialVersionUID		= -9182887204138500647L;
	
	private static final Logger	LOGGER				= LoggerFactory.getLogger(ConfigureAutoBlackListExemptionForm.class );	
	private IPFilterVO	filter				= null;
	/**
	 * Set when the last save hit an IPConflictException; cleared by cancelConfirm.
	 */
	private boolean			conflictDetected	= false;
	/**
	 * Only confirm sets this; it is passed to the API on each save as the permission to override
	 * conflicting addresses.
	 */
	private boolean			overideConflictingAdresses	= false;

	private  String		navigateTo			= null;
	private boolean	changesMade		= false;
	/**
	 * A fresh filter is typed as an exemption with no id set here. getHeading and save treat an id
	 * above 0 as an existing entry.
	 */
	public ConfigureAutoBlackListExemptionForm()
	{
		filter						= new IPFilterVO();
		filter.setType(IPFilterType.EXEMPTION);
	}

	public ConfigureAutoBlackListExemptionForm(IPFilterVO pFilter)
	{
		filter						= pFilter;
	}
	
	public String getHeading(){
		if(this.filter.getId()>0){
			return getBundleString("heading.edit");
		}
		return getBundleString("heading.add");
	}
	
	/**
	 * Turns on the override, then repeats the save through the same path that raised the conflict:
	 * saveRedirect if the conflict came from a redirecting save, plain save otherwise.
	 */
	public String confirm(){
		overideConflictingAdresses = true;
		if(conflictRedirect){
			return saveRedirect();
		}
		return save();
	}

	
	/**
	 * Whether this is an update is fixed from the id before the API call. A navigateTo destination
	 * takes precedence over the list outcome. Each failure returns null so the form stays open,
	 * and an IPConflictException adds no message and only sets conflictDetected.
	 */
	public String save()
	{
		try
		{			
			boolean update = false;
			if(this.filter.getId()>0){
				update = true;
			}
			IPFilterAPI
			.saveBlacklistExemption(
				filter
				, AdminClientUIUtilities.getAdminUserSession()
				, overideConflictingAdresses);

			conflictRedirect	= false;
			if(update){
				UIUtilities.addInfo(getUpdateMessage());
			}
			else
			{
				UIUtilities.addInfo(getInsertMessage());
			}
			
			if(!StringUtilities.isEmpty(navigateTo)){
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			else if(this.conflictRedirect)
			{
				this.conflictDetected = false;
				UIUtilities.update("configureFormRedirect");
				return null;
			}
			// Keeps the info message in the flash so it survives the navigation to the exemption
			// list.
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			return "autoBlackListExemptions";
		}
		catch (IPConflictException ce)
		{
			conflictDetected = true;
		}
		catch (UnknownHostException ukhe)
		{
			UIUtilities.addError(MessageFormat.format(getBundle()
				.getString("error.unknownHost"), filter
				.getDefinition()));
		}		
		catch (DataIntegrityException ukhe)
		{
			String msg = null;
			if(!StringUtilities.isEmpty(this.filter.getLabel())){
				msg = MessageFormat.format(getBundle()
				.getString("error.dataIntegrity.withlabel"), this.filter.getLabel());	
			}
			else
			{
				msg = getBundle()
				.getString("error.dataIntegrity.withoutlabel");	
			}
			
			UIUtilities.addError(msg);
			
		}		
		catch (Throwable e)
		{
			UIUtilities.addError(MessageFormat.format(getBundle()
				.getString("error.invalidValue"), filter.getDefinition()
				, e.getMessage()));
			LOGGER.error(e.getMessage(),e);
		}
		return null;
	}
	
	private String getUpdateMessage(){
		String msg	= null;
	
		if(!StringUtilities.isEmpty(this.filter.getLabel())){
			msg = MessageFormat.format(getBundle().getString("info.updateSuccessful.withlabel"), filter.getLabel());	
		}
		else
		{
			msg =  getBundle()
				.getString("info.updateSuccessful.withoutlabel");	
		}
		
		return msg;
	}
	
	private String getInsertMessage(){
		String msg	= null;
		if(!StringUtilities.isEmpty(this.filter.getLabel())){
			msg = MessageFormat.format(getBundleString("info.insertSuccessful.withlabel"), filter.getLabel());	
		}
		else
		{
			msg =  getBundle()
				.getString("info.insertSuccessful.withoutlabel");	
		}
		
		return msg;
	}

	public String cancelConfirm()
	{
		conflictDetected = false;
		return null;
	}

	public IPFilterVO getFilter()
	{
		return filter;
	}

	public void setFilter(IPFilterVO pFilter)
	{
		filter = pFilter;
	}

	public boolean isConflictDetected()
	{
		return conflictDetected;
	}

	public void setConflictDetected(boolean pDetected)
	{
		conflictDetected = pDetected;
	}

	/**
	 * Converts the definition to CIDR form with CIDR.anyToCIDR and asks the API for the
	 * blacklisted addresses in conflict with that range. On any failure it adds an error and
	 * returns null.
	 */
	public List<SystemBlacklistVO> getConflicts()
	{
		List<SystemBlacklistVO> conflicts = null;
		try
		{
			conflicts = IPFilterAPI
				.getAddressesInConflict(CIDR.anyToCIDR(filter
					.getDefinition()));
		}
		catch (Throwable e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return conflicts;
	}

	@Override
	public String getNavigationRule()
	{
		return "configureAutoBlackListExemption";
	}

	private static String getBundleString(String key)
	{
		return getBundle().getString(key);
	}

	private static ResourceBundle getBundle()
	{
		return ResourceBundle
			.getBundle("com.evtenia.ga.ui.admin.ipfilter.AutoBlackListExemptionMessages"
				, AdminClientUIUtilities.getCurrentLanguage());

	}

	@Override
	public boolean isChangesMade(){
		return this.changesMade;
	}

	@Override
	public void changesMade(){
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String pNavigateTo){
		this.navigateTo			= pNavigateTo;
	}

	@Override
	public String getNavigateTo(){
		return navigateTo;
	}
	
	private boolean conflictRedirect	= false;
	@Override
	public String saveRedirect(){
		
		boolean saved	= (save() != null);

		if(saved){
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", saved);
			return "configureAutoBlackListExemption";
		}
		else if(!saved && conflictDetected){
			conflictRedirect	= true;
			
			UIUtilities.update("configureFormRedirect");
			return null;
		}
		
		UIUtilities.update("configureAutoBlackListExemption");

		return null;
	}

	public boolean isConflictRedirect()
	{
		return conflictRedirect;
	}

	public void setConflictRedirect(boolean conflictRedirect)
	{
		this.conflictRedirect = conflictRedirect;
	}
	
}

/*
 * Backs the ICAP settings admin page by loading one IcapSettingsBE at construction and exposing
 * its fields as page properties. IcapSettingsFormHelper is built over that same settings object
 * and holds the service pick list, file actions and exemptions. Saving copies the helper's edited
 * state back into the settings, validates it through the helper and stores it through IcapAPI.
 * finishUpdate then clears the changes flag and picks the next page. saveRedirect wraps the same
 * path for the SaveHandler navigation flow and reports the outcome to the client as the
 * continueNav callback parameter.
 */
package com.evtenia.ga.ui.admin.icap;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.icap.IcapAPI;
import com.evtenia.ga.core.icap.IcapFileActionBE;
import com.evtenia.ga.core.icap.IcapFileExemptionBE;
import com.evtenia.ga.core.icap.IcapHeaderBE;
import com.evtenia.ga.core.icap.IcapSettingsBE;
import com.evtenia.ga.projects.resources.ICAPResource;
import com.evtenia.ga.projects.resources.ResourceTester;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.util.List;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcapSettingsForm implements SaveHandler
{
	private static Logger LOGGER = LoggerFactory.getLogger(IcapSettingsForm.class);
	
	/**
	 * Set by the SaveHandler changesMade callback and cleared only by finishUpdate after a
	 * completed update.
	 */
	private boolean changesMade = false;
	
	/**
	 * Makes saveRedirect only finish the update instead of saving again; finishUpdate sets it back
	 * to false when no navigation target is set.
	 */
	private boolean redirecting = false;
	
	private String navigateTo = null;
	private String lastPage = null;
		
	private IcapSettingsBE icapSettings = null;
	private IcapSettingsFormHelper settingsHelper = null;
	private ResourceTester resourceTester = null;
	
	/**
	 * Bound to the page separately from the file-action list and written into the file-action
	 * helper only when save runs, so edits here take effect only at save time.
	 */
	private String unreachableRule = null;
	
	public IcapSettingsForm()
	{
		loadIcapSettings();
	}
	
	private void loadIcapSettings()
	{	
		// Runs once per form instance; a load failure is logged and not rethrown.
		try
		{
			icapSettings = IcapAPI.getIcapSettings();
			settingsHelper = new IcapSettingsFormHelper(icapSettings);
			// Copied out of the file-action helper so the page can bind the unreachable rule as a
			// property of its own.
			unreachableRule = settingsHelper.getIcapFileActions().getServerUnreachableRule();
		}
		catch (Throwable e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}
		
	public boolean isEnabled() 
	{
		return icapSettings.isEnabled();
	}

	public void setEnabled(boolean enabled) 
	{
		icapSettings.setEnabled(enabled);
	}
	
	public String getIcapUrl() 
	{
		return icapSettings.getIcapUrl();
	}

	public void setIcapUrl(String icapUrl)
	{
		icapSettings.setIcapUrl(icapUrl);
	}
	
	public String getContentType() 
	{
		return icapSettings.getContentType();
	}

	public void setContentType(String contentType) 
	{
		icapSettings.setContentType(contentType);
	}

	public String getRequestHost() 
	{
		return icapSettings.getRequestHost();
	}

	public void setRequestHost(String requestHost) 
	{
		icapSettings.setRequestHost(requestHost);
	}

	public String getClientIp() 
	{
		return icapSettings.getClientIp();
	}

	public void setClientIp(String clientIp) 
	{
		icapSettings.setClientIp(clientIp);
	}

	public String getServerIp() 
	{
		return icapSettings.getServerIp();
	}

	public void setServerIp(String serverIp)
	{
		icapSettings.setServerIp(serverIp);
	}
	
	public String getSubscriberId() 
	{
		return icapSettings.getSubscriberId();
	}

	public void setSubscriberId(String subscriberId) 
	{
		icapSettings.setSubscriberId(subscriberId);
	}
	
	public String getAuthenticatedUser() 
	{
		return icapSettings.getAuthenticatedUser();
	}

	public void setAuthenticatedUser(String authenticatedUser) 
	{
		icapSettings.setAuthenticatedUser(authenticatedUser);
	}
	
	public String getAuthenticatedGroups() 
	{
		return icapSettings.getAuthenticatedGroups();
	}

	public void setAuthenticatedGroups(String authenticatedGroups) 
	{
		icapSettings.setAuthenticatedGroups(authenticatedGroups);
	}
	
	public int getFileBufferSize() 
	{
		return icapSettings.getFileBufferSize();
	}

	public void setFileBufferSize(int fileBufferSize) 
	{
		icapSettings.setFileBufferSize(fileBufferSize);
	}
	
	public boolean isServiceLimitsEnabled()
	{
		return icapSettings.isServiceLimitsEnabled();
	}
	
	public void setServiceLimitsEnabled(boolean serviceLimitsEnabled)
	{
		icapSettings.setServiceLimitsEnabled(serviceLimitsEnabled);
	}
	
	public boolean isPreviewEnabled()
	{
		return icapSettings.isPreviewEnabled();
	}
	
	public void setPreviewEnabled(boolean previewEnabled)
	{
		icapSettings.setPreivewEnabled(previewEnabled);
	}
	
	public List<IcapHeaderBE> getCustomHeaders()
	{
		return icapSettings.getCustomHeaders();
	}
	
	public void setCustomHeaders(List<IcapHeaderBE> customHeaders)
	{
		icapSettings.setCustomHeaders(customHeaders);
	}
	
	public List<IcapFileActionBE> getFileActions()
	{
		return icapSettings.getFileActions();
	}
	
	public void setFileActions(List<IcapFileActionBE> fileActions)
	{
		icapSettings.setFileActions(fileActions);
	}
	
	public List<IcapFileExemptionBE> getFileExemptions()
	{
		return icapSettings.getFileExemptions();
	}
	
	public void setFileExemptions(List<IcapFileExemptionBE> fileExemptions)
	{
		icapSettings.setFileExemptions(fileExemptions);
	}	
	

	public IcapSettingsFormHelper getSettingsHelper()
	{
		return settingsHelper;
	}
	
	public ResourceTester getResourceTester()
	{
		// Created on first use and reused for later tests on this form.
		if (resourceTester == null)
		{
			resourceTester = new ResourceTester(false, null, false);
		}
		
		return resourceTester;
	}
	
	public void testIcapConfigurationSettings()
	{
		// Passing true limits validation to the URL check plus the final expression check, so a
		// connection test can run before the rest of the page is filled in.
		if (settingsHelper.validateConfigurationSettings(true))
		{
			// Only the URL, request host, client and server IPs, subscriber ID and authenticated
			// user and groups go into the test resource; content type and custom headers are not
			// copied.
			ICAPResource resource = new ICAPResource();
			resource.setUrl(icapSettings.getIcapUrl());
			resource.setRequestHost(icapSettings.getRequestHost());
			
			resource.setClientIp(icapSettings.getClientIp());
			resource.setServerIp(icapSettings.getServerIp());
			
			resource.setSubscriberId(icapSettings.getSubscriberId());
			resource.setAuthenticatedUser(icapSettings.getAuthenticatedUser());
			resource.setAuthenticatedGroups(icapSettings.getAuthenticatedGroups());	
			
			getResourceTester().test(resource, 0);
		}
	}
	
	public DualListModel<GlobalContentScanServiceUIWrapper> getServicesModel() 
	{ 
		return settingsHelper.getServicesModel(); 
	}	
	
	public void setServicesModel (DualListModel<GlobalContentScanServiceUIWrapper> model)
	{
		settingsHelper.setServicesModel(model);
	}
	
	public String getUnreachableRule()
	{
		return unreachableRule;
	}
	
	public void setUnreachableRule(String unreachableRule)
	{
		this.unreachableRule = unreachableRule;
	}
		
	public String back()
	{
		// Falls back to "home" whenever no previous page has been recorded.
		if (lastPage == null)
		{
			return "home";
		}
		else
		{
			return lastPage;
		}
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
		return navigateTo;
	}

	@Override
	public String saveRedirect()
	{
		boolean continueNav;
		
		// When redirecting is set the settings are not saved again; only the success message and
		// the navigation result are produced.
		if (redirecting)
		{
			continueNav = finishUpdate() != null;
		} else
		{
			continueNav = save() != null;
		}

		// On success the queued messages move into the session so they survive navigation; on
		// failure the form is re-rendered so its errors show.
		if (continueNav)
		{
			SaveHandlerUtilities.addMessagesToSession();
		} else
		{
			UIUtilities.update("IcapSettingsForm");
		}

		UIUtilities.addCallbackParam("continueNav", continueNav);
		
		return "/admin/IcapSettings.xhtml";
	}
			
	public String save()
	{
		IcapSettingsBE settings = null;
		
		//only need to get the enabled state.
		if (!icapSettings.isEnabled())
		{		
			try
			{
				// A disabled page keeps none of its other edits: a fresh copy is loaded from
				// IcapAPI and only its enabled flag changes, so the stored URL, headers and rules
				// stay as they were.
				settings = IcapAPI.getIcapSettings();
				settings.setEnabled(icapSettings.isEnabled());				
			}
			catch (Throwable e)
			{
				LOGGER.error(e.getMessage(), e);	
			}			
		}
		else //Save the whole page, if validation passes.
		{
			// This is the same object the helper validates, so the services, actions and
			// exemptions copied in below are exactly what validateConfigurationSettings checks; if
			// validation fails they stay on the in-memory settings.
			settings = icapSettings;
			// Must come before getUpdatedFileActions so that the rebuilt action list carries the
			// rule chosen on the page.
			settingsHelper.getIcapFileActions().setServerUnreachableRule(unreachableRule);
			settings.setSelectedServices(settingsHelper.getUpdatedSelectedServices());
			settings.setFileActions(settingsHelper.getIcapFileActions().getUpdatedFileActions());
			settings.setFileExemptions(settingsHelper.getIcapFileExemptions().getUpdatedFileExemptions());
			
			if (!settingsHelper.validateConfigurationSettings(false))
			{
				return null;
			}
		}
				
		try
		{
			// Any save exception becomes a page error and a null return, which saveRedirect treats
			// as a reason not to navigate.
			IcapAPI.save(AdminClientUIUtilities.getAdminUserSession(), settings);
		}
		catch (Exception e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
				
		return finishUpdate();
	}
	
	public String finishUpdate()
	{
		changesMade = false;
		UIUtilities.addInfo(IcapUIMessages.getUIString("info.settingsUpdated"));
		
		// With a navigation target the return path is built from it and redirecting is left as it
		// is; otherwise redirecting is cleared and the user stays on the settings page.
		if (!StringUtilities.isEmpty(navigateTo))
		{
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		}
		else
		{
			redirecting = false;
		}

		return "/admin/IcapSettings.xhtml";	
	}

}

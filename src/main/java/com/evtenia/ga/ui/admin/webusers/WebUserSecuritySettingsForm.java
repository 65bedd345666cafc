/*
 * Backs the admin page for global web user security settings: password, username and device
 * policies, up to three password expiration notification days, and the anonymous login method. The
 * constructor works on a clone of the current settings, and loads the anonymous login method into
 * its own form. save first runs validate, which throws PolicyException on the first broken rule.
 * Only then does it persist the anonymous method, refresh the login method cache, adjust the
 * anonymous user's folder access cache, and write the settings. Through SaveHandler, changesMade
 * and navigateTo let a navigation guard call saveRedirect to save before leaving the page.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.DevicePolicy;
import com.evtenia.dpa.security.PolicyException;
import com.evtenia.dpa.security.UsernamePolicy;
import com.evtenia.dpa.security.WebUserPasswordPolicy;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.virtualfiles.VirtualFolderAccessCache;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.loginmethods.AnonymousLoginMethodForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserSecuritySettingsForm implements Serializable,SaveHandler
{
	private static final long serialVersionUID=-452407767183128876L;
	private static Logger LOGGER=LoggerFactory.getLogger(WebUserSecuritySettingsForm.class);
	/**
	 * Cloned working copy; save writes it, and validate reads the three policy fields taken from
	 * it.
	 */
	private WebUserSecuritySettings settings=null;
	private WebUserPasswordPolicy passwordPolicy=null;
	private UsernamePolicy usernamePolicy=null;
	private DevicePolicy devicePolicy=null;
	/**
	 * Notification slots; a value of 0 marks an empty slot and is skipped by the duplicate check
	 * in validate.
	 */
	private int expirationNotification1=0;
	private int expirationNotification2=0;
	private int expirationNotification3=0;
	/**
	 * Visibility of the second and third notification inputs; only the toggles and the constructor
	 * change them.
	 */
	private boolean render2ndNotification=false;
	private boolean render3rdNotification=false;
	private AnonymousLoginMethodForm anonymousLoginMethod=null;
	private boolean renderRegexPattern=false;
	//NAVIGATION
	private boolean changesMade=false;
	private String navigateTo=null;
	
	public WebUserSecuritySettingsForm()
	{
		// Cloning means edits on this page change the copy, not the object returned by
		// getCurrentSettings.
		settings=(WebUserSecuritySettings)WebUserSecuritySettings.getCurrentSettings().clone();
		passwordPolicy=settings.getPasswordPolicy();
		usernamePolicy=settings.getUsernamePolicy();
		devicePolicy=settings.getDevicePolicy();
		// The list must hold at least three entries, or get(2) throws IndexOutOfBoundsException.
		List<Integer> l=settings.getExpirationNotificationsAsList(true);
		expirationNotification1=l.get(0).intValue();
		expirationNotification2=l.get(1).intValue();
		expirationNotification3=l.get(2).intValue();
		// The second row is shown whenever the third slot is used. For example, 14,0,3 gives
		// render2nd true and render3rd true, even though slot two is 0.
		render2ndNotification=(expirationNotification2 != 0 || expirationNotification3 != 0);
		render3rdNotification=(expirationNotification3 != 0);
		try
		{
			LoginMethodVO vo=LoginMethodAPI.getAnonymousLoginMethod();
			anonymousLoginMethod=new AnonymousLoginMethodForm(vo);
			anonymousLoginMethod.setLoginMethodSetting(vo.getLoginMethodSetting());
			// Called with null to set renderRegexPattern from the loaded value; the event argument
			// is not read.
			anonymousPasswordValidationChanged(null);
		} catch (DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
		}
	}

	public WebUserPasswordPolicy getPasswordPolicy()
	{
		return passwordPolicy;
	}

	public UsernamePolicy getUsernamePolicy()
	{
		return this.usernamePolicy;
	}
	
	public DevicePolicy getDevicePolicy()
	{
		return devicePolicy;
	}
	
	public WebUserSecuritySettings getSettings()
	{
		return settings;
	}

	public int getExpirationNotification1()
	{
		return expirationNotification1;
	}

	public void setExpirationNotification1(int expirationNotification1)
	{
		this.expirationNotification1=expirationNotification1;
	}

	public int getExpirationNotification2()
	{
		return expirationNotification2;
	}

	public void setExpirationNotification2(int expirationNotification2)
	{
		this.expirationNotification2=expirationNotification2;
	}

	public int getExpirationNotification3()
	{
		return expirationNotification3;
	}

	public void setExpirationNotification3(int expirationNotification3)
	{
		this.expirationNotification3=expirationNotification3;
	}

	public boolean isRender2ndNotification()
	{
		return render2ndNotification;
	}
	
	public boolean isRender3rdNotification()
	{
		return render3rdNotification;
	}
	
	/**
	 * The toggles change visibility only; a hidden slot keeps its value and save still writes it.
	 */
	public void toggleRender2ndNotification(javax.faces.event.ActionEvent event)
	{
		this.render2ndNotification=!this.render2ndNotification;
	}
	
	public void toggleRender3rdNotification(javax.faces.event.ActionEvent event)
	{
		this.render3rdNotification=!this.render3rdNotification;
	}

	public AnonymousLoginMethodForm getAnonymousLoginMethod()
	{
		return anonymousLoginMethod;
	}

	public void anonymousPasswordValidationChanged(AjaxBehaviorEvent event)
	{
		// Only the option value "2" turns on the regex pattern input.
		if(anonymousLoginMethod.getPasswordValidation().equals("2"))
			renderRegexPattern=true;
		else
			renderRegexPattern=false;
	}
	
	public boolean isRenderRegexPattern()
	{
		return renderRegexPattern;
	}
	
	public String save()
	{
		try
		{
			// Validation runs before any write, so a PolicyException leaves both the login method
			// and the settings unsaved.
			validate();
			
			anonymousLoginMethod.save();
			// The login method cache is refreshed after the save so that logins see the new
			// anonymous configuration.
			SystemWorkerDispatcher.refreshCache(CacheType.LOGIN_METHODS);
			// When anonymous access was just enabled, the anonymous user's access entries are
			// updated; when just disabled, they are removed.
			if(anonymousLoginMethod.isEnabledJustToggledOn())
				SystemWorkerDispatcher.updateAccessCache
					(WebUserAPI.find(AdminClientUIUtilities.getAdminUserSession(),"anonymous"),
					VirtualFolderAccessCache.Action.UPDATE);
			else if(anonymousLoginMethod.isEnabledJustToggledOff())
				SystemWorkerDispatcher.updateAccessCache
					(WebUserAPI.find(AdminClientUIUtilities.getAdminUserSession(),"anonymous"),
					VirtualFolderAccessCache.Action.REMOVE);
			
			int []array=new int[3];
			array[0]=expirationNotification1;
			array[1]=expirationNotification2;
			array[2]=expirationNotification3;
			settings.setExpirationNotifications(array[0],array[1],array[2]);
			settings.save();
			UIUtilities.addInfo(getBundleString("info.save"));
			// The just-toggled-on flag is cleared only here, after the earlier cache step, so both
			// checks see the same value.
			if(anonymousLoginMethod.isEnabledJustToggledOn())
			{
				UIUtilities.addInfoDialog(getBundleString("modal.title.anonymousAccessAllowed"),
						StringUtilities.escapeJavaScript(getBundleString("modal.text.anonymousAccessAllowed")));
				anonymousLoginMethod.setEnabledJustToggledOn(false);
			}
			// With a pending navigation, this returns the target path before changesMade is reset.
			if(!StringUtilities.isEmpty(navigateTo))
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			changesMade=false;
			// Keeps the info message in the flash so it survives rendering the returned view.
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			return "webUserSecuritySettings";
		} catch (DAOException e)
		{
			UIUtilities.addError(e);
		} catch (PolicyException e)
		{
			UIUtilities.addError(e.getMessage());
		}
		// Null signals failure; saveRedirect treats a non-null result as success.
		return null;
	}
	
	private void validate() throws PolicyException
	{
		// Example: minimums of 2 upper, 2 lower, 1 digit and 1 special sum to 6; a minimum length
		// of 5 fails with the arguments 5 and 6.
		int minChars=this.passwordPolicy.getMinimumUpperCaseLetters()+
			passwordPolicy.getMinimumLowerCaseLetters()+
			passwordPolicy.getMinimumDigits()+
			passwordPolicy.getMinimumSpecialCharacters();
		if(passwordPolicy.getMinimumLength() < minChars)
		{
			String msg=getBundleString("error.additionalValidation");
			throw new PolicyException(MessageFormat.format(msg,passwordPolicy.getMinimumLength(),minChars));
		}
		// An interval of 0 skips the check. Otherwise, for example, an interval of 30 with a
		// minimum age of 45 is rejected.
		if(passwordPolicy.getPasswordExpirationInterval() != 0)
		{
			if(passwordPolicy.getPasswordExpirationInterval() < passwordPolicy.getMinimumPasswordAge())
			{
				String msg=getBundleString("error.maxLessThanMin");
				throw new PolicyException(MessageFormat.format(msg,passwordPolicy.getPasswordExpirationInterval(),
						passwordPolicy.getMinimumPasswordAge()));
			}
		}
		if(usernamePolicy.getMinimumLength() > usernamePolicy.getMaximumLength())
		{
			String msg=getBundleString("error.usernameMaxLessThanMin");
			throw new PolicyException(MessageFormat.format(msg,usernamePolicy.getMaximumLength(),
					usernamePolicy.getMinimumLength()));			
		}
		
		//godrive - PIN length
		if(devicePolicy.isRequireRegistrationPIN())
		{
			// When a registration PIN is required, its length must be between 4 and 10, inclusive.
			if(devicePolicy.getRegistrationPINLength() < 4 || 
					devicePolicy.getRegistrationPINLength() > 10)
			{
				String msg=getBundleString("error.godrive.pin.length");
				throw new PolicyException(msg);
			}
		}
		
		if(devicePolicy.isOthersNotified() && StringUtilities.isEmpty(devicePolicy.getNotifyOtherEmails()))
		{
			String msg=getBundleString("error.others.notified.empty");
			throw new PolicyException(msg);
		}
		
		//godrive - require approval email
		if(devicePolicy.isApprovalRequired())
		{
				
			// Approval needs a recipient: either managers are notified, or others are notified
			// with a non-empty address list.
			if((!devicePolicy.isOthersNotified()
					|| (devicePolicy.isOthersNotified() && StringUtilities.isEmpty(devicePolicy.getNotifyOtherEmails())))
					&& !devicePolicy.isManagersNotified())
			{
				String msg=getBundleString("error.approval.email");
				throw new PolicyException(msg);
			}
		}
		
		//reauthenticate device interval
		if(devicePolicy.isReauthenticateDevice())
		{
			// Re-authentication requires an interval of at least 1 day.
			if(devicePolicy.getReauthenticateDays() < 1)
			{
				String msg=getBundleString("error.device.reauth.days");
				throw new PolicyException(msg);
			}
		}
		
		// Nonzero notification days must be distinct, and Set.add returning false marks a repeat.
		// For example, 7,7,0 fails on the second value, while 7,0,0 and 7,3,1 pass.
		Set <Integer> set=new HashSet<Integer>(3);
		if(expirationNotification1 != 0)
			set.add(expirationNotification1);
		if(expirationNotification2 != 0 && !set.add(expirationNotification2))
			throw new PolicyException(getBundleString("error.expirationNotification"));
		if(expirationNotification3 != 0 && !set.add(expirationNotification3))
			throw new PolicyException(getBundleString("error.expirationNotification"));
		// The anonymous login method's own rules are checked last, after all policy checks pass.
		anonymousLoginMethod.validate();
	}
	
    /************ Navigation *************/
	@Override
	public boolean isChangesMade()
	{
		return changesMade;
	}

	@Override
	public void changesMade()
	{
		changesMade=true;
	}
	
	@Override
	public void setNavigateTo(String navigateTo)
	{
		this.navigateTo=navigateTo;
	}
	
	@Override
	public String getNavigateTo()
	{
		return navigateTo;
	}
	
	@Override
	public String saveRedirect()
	{
		// On success, messages are moved to the session so they survive the navigation. On
		// failure, the form is re-rendered to show the errors. The client reads continueNav to
		// decide whether to proceed.
		boolean continueNav=(save()!=null);
		if(continueNav)
			SaveHandlerUtilities.addMessagesToSession(); 
		else
			UIUtilities.update("webUserSecuritySettingsForm");
		UIUtilities.addCallbackParam("continueNav",Boolean.valueOf(continueNav));
		return "webUserSecuritySettings";
	}
	
	/**
	 * Resolved per call in the admin's current language from the WebUserSecuritySettings bundle.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle
				("com.evtenia.ga.ui.admin.webusers.WebUserSecuritySettings",
						AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}

/*
 * Read-only admin view of one web user, built from a WebUserVO passed to the superclass; all
 * getters read the `user` object held by WebUserForm. The constructor fetches the user's devices
 * (wrapped as DeviceUIVO) and consolidated secure forms once, up front, and catches any failure so
 * the form is still created with whatever loaded. The other getters compute display strings on
 * each call. There are two timestamp families: one uses the instance Formatter and returns null
 * when a date is absent, the other uses UIFormatter with the current DPA locale and returns an
 * empty string. The mobile phone is prefixed with a looked-up country code.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserMessages;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchRequest;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.godrive.device.DeviceUIVO;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View a user form.
 */

public class ViewWebUserForm extends WebUserForm
{
	private static final long serialVersionUID = -3354083680002467482L;
	private static Logger LOGGER = LoggerFactory.getLogger(ViewWebUserForm.class);
	
	/**
	 * Holds null until the value constructor runs, or if the device search fails; the page then
	 * receives null rather than an empty list.
	 */
	private java.util.List<DeviceUIVO> devices = null;
    private Formatter timestampFormater = new Formatter();
    private List<SecureFormVO> consolidatedForms = null;

    /**
     * The no-argument constructor loads nothing, so getDevices and getConsolidatedForms return
     * null until set.
     */
    public ViewWebUserForm()
	{
	}
	
	public ViewWebUserForm(WebUserVO vo)
	{
		super(vo);
		
		// A positive limit is shown as its number, for example 5 becomes "5"; zero or a negative
		// value becomes an empty string.
		int maxSessions = user.getMaxSessions();
		if(maxSessions > 0)
			this.maxSessions = String.valueOf(maxSessions);
		else
			this.maxSessions = "";
		
		// One catch covers both lookups. If the device search throws, consolidatedForms is never
		// fetched and stays null. If only the forms call throws, the devices already added remain.
		try
		{
			DeviceSearchRequest request = new DeviceSearchRequest();
			request.setUsername(vo.getName());
			
			java.util.List<GoDriveDeviceVO> devices = DeviceAPI.search(request).getDevices();
			// Presized to the number of devices returned, and filled in search order.
			this.devices = new ArrayList<DeviceUIVO>(devices.size());
			
			for(GoDriveDeviceVO device: devices)
			{
				DeviceUIVO uivo = new DeviceUIVO(device);
				this.devices.add(uivo);
			}
			
			this.consolidatedForms = SecureFormAPI.getConsolidatedSecureForms(vo.getId(), vo.getGroups(), 
					true, false);
		}
		catch(Exception e)
		{
			// Reports the error to the admin UI first, then logs it in English; the constructor
			// still completes normally.
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(WebUserMessages.getEnglishString("error.loadUserDetails"), e);
		}
	}
	
    /**
     * Maps the stored code "D" to the short blacklist label and "A" to the short whitelist label.
     * A null code or any other code returns null, so the page shows nothing.
     */
    public String getIpFilterType()
    {
        String ipFilterType = user.getIpFilterType();

        if(ipFilterType != null)
        {
            if(ipFilterType.equals("D"))
                return getString("option.filterType.blackListShort");

            if(ipFilterType.equals("A"))
                return getString("option.filterType.whiteListShort");
        }

        return null;
    }

    public String getLoginMethodName()
	{
    	String name = null;
    	int loginMethod = user.getLoginMethod();
    	// A stored login method of 0 stands for "not set", so the configured default web-user
    	// login method id is used instead.
    	if(loginMethod==0)
			loginMethod = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
    	
    	// A DAOException is only printed to stderr, and the method returns null.
    	try
		{
			name = LoginMethodAPI.getDetails(loginMethod).getName();
		}
		catch(DAOException e)
		{
			e.printStackTrace();
		}
		return name;
	}
    
    public String getLimitTimeRange()
    {
        // Produces "<range label> <start> <to-text> <end>" with single spaces; the "to" word comes
        // from the common bundle, not this form's bundle.
        return getString("label.limitTime.range") + 
                " " +
                user.getDisplayLimitTimeStart() +
                " " +
                getCommonString("text.to") +
                " " +
                user.getDisplayLimitTimeEnd();                        
    }
	
	public java.util.List<DeviceUIVO> getDevices()
	{
		return devices;
	}

	public void setDevices(java.util.List<DeviceUIVO> devices)
	{
		this.devices = devices;
	}

	public java.util.List<AddressBookVO> getAddressBooks()
	{
		return user.getAddressBooks();
	}
	
	public java.util.List<AddressBookVO> getConsolidatedAddressBooks()
	{
		// A DAOException is swallowed silently, so a failed lookup shows up as a null list.
		try
		{
			return AddressBookAPI.getSharedAddressBooks(user);
		}
		catch(DAOException e)
		{
		}
		
		return null;
	}
	
	/**
	 * Nine getters follow this pattern: formatted through the instance Formatter, or null when the
	 * timestamp is null.
	 */
	public String getGoDriveActivatedOn()
	{
		String formatted = null;
		
		if(user.getGodriveActivationDate()!=null)
			formatted = timestampFormater.formatTimestamp(user.getGodriveActivationDate());
		
		return formatted;
	}

    public String getSecureMailActivatedOn()
    {
        String formatted = null;

        if(user.getSecureMailActivationDate()!=null)
            formatted = timestampFormater.formatTimestamp(user.getSecureMailActivationDate());

        return formatted;
    }

	public String getPasswordChangedOn()
	{
		String formatted = null;
		
		if(user.getPasswordChangedOn()!=null)
			formatted = timestampFormater.formatTimestamp(user.getPasswordChangedOn());
		
		return formatted;
	}
	
	public String getLastLoginDate()
	{
		String formatted = null;
		
		if(user.getLastLoginDate()!=null)
			formatted = timestampFormater.formatTimestamp(user.getLastLoginDate());
		
		return formatted;
	}

    public String getCreatedOn()
    {
        String formatted = null;

        if(user.getCreatedOn()!=null)
            formatted = timestampFormater.formatTimestamp(user.getCreatedOn());

        return formatted;
    }

    public String getModifiedOn()
    {
        String formatted = null;

        if(user.getModifiedOn()!=null)
            formatted = timestampFormater.formatTimestamp(user.getModifiedOn());

        return formatted;
    }

    public String getApprovedOn()
    {
        String formatted = null;

        if(user.getApprovedOn()!=null)
            formatted = timestampFormater.formatTimestamp(user.getApprovedOn());

        return formatted;
    }

    public String getInvitedOn()
    {
        String formatted = null;

        if(user.getInvitedOn()!=null)
            formatted = timestampFormater.formatTimestamp(user.getInvitedOn());

        return formatted;
    }

    public String getExpiresOn()
    {
        String formatted = null;

        // Reads the account expiry date, although the getter is named getExpiresOn.
        if(user.getAccountExpiresOn()!=null)
            formatted = timestampFormater.formatTimestamp(user.getAccountExpiresOn());

        return formatted;
    }

	/**
	 * Seven getFormatted* getters follow this pattern: formatted with UIFormatter in the current
	 * DPA settings locale, or "" when the timestamp is null, so the page never receives null.
	 */
	public String getFormattedLastLogin()
	{
		String formatted = "";
		
		if(user.getLastLoginDate()!=null)
			formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(),user.getLastLoginDate());
		
		return formatted;
	}

    public String getFormattedCreatedOn()
    {
        String formatted = "";

        if(user.getCreatedOn()!=null)
            formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), user.getCreatedOn());

        return formatted;
    }

    public String getFormattedModifiedOn()
    {
        String formatted = "";

        if(user.getModifiedOn()!=null)
            formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), user.getModifiedOn());

        return formatted;
    }

    public String getFormattedApprovedOn()
    {
        String formatted = "";

        if(user.getApprovedOn()!=null)
            formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), user.getApprovedOn());

        return formatted;
    }

    public String getFormattedInvitedOn()
    {
        String formatted = "";

        if(user.getInvitedOn()!=null)
            formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), user.getInvitedOn());

        return formatted;
    }

	public String getFormattedExpiresOn()
	{
		String formatted = "";
		
		if(user.getAccountExpiresOn()!=null)
			formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(),user.getAccountExpiresOn());
		
		return formatted;
	}

	public String getFormattedPasswordChangedOn()
	{
		String formatted = "";

		if(user.getPasswordChangedOn()!=null)
			formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), user.getPasswordChangedOn());

		return formatted;
	}
	
	public String getFormattedMobilePhone()
	{
		// With no SMS country name, the raw mobile number is returned unchanged, including null.
		if(StringUtilities.isNotEmpty(user.getSmsCountryName()))
		{
			String prefix = "";
			try
			{
				CountryCodeVO countryCode = CountryCodeAPI.getCountryCode(user.getSmsCountryName());
				// The prefix is the country's formatted code followed by one space. If the lookup
				// throws, the prefix stays "", the error is logged, and the bare number is
				// returned.
				prefix = countryCode.getFormattedCountryCode() + " ";
			}
			catch(DAOException e)
			{
				LOGGER.error(WebUserMessages.getEnglishString("error.retrieveCountryCode"), e);
			}
			
			return prefix + user.getMobilePhone();
		}
		else
			return user.getMobilePhone();
	}

    public List<SecureFormVO> getConsolidatedForms()
	{
		return consolidatedForms;
	}
	
	/**
	 * Static lookup in the CommonMessages bundle for the current admin language;
	 * ResourceBundle.getString throws MissingResourceException for an unknown key.
	 */
	public static String getCommonString(String key)
    {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.CommonMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }

}

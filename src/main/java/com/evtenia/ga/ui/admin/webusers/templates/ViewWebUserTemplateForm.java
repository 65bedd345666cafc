package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.util.ResourceBundle;

/**
 * Read only view of a template; the setter turns stored values into the option and value fields
 * the page shows.
 */
public class ViewWebUserTemplateForm extends WebUserTemplateForm {
	private static final long serialVersionUID = -8495934841879168656L;
	
	public ViewWebUserTemplateForm() {
	}

	public void setWebUserTemplateVO(WebUserTemplateVO webUserTemplateVO) {
		this.webUserTemplate = webUserTemplateVO;

		// Stored interval code: -1 never expires, 0 uses the system default, any other value is
		// custom; e.g. 90 gives option 1 and interval 90.
		switch (this.webUserTemplate.getPasswordExpirationInterval()) {
		case -1: // never expire
			this.passwordExpirationOption = -1;
			break;
			
		case 0: // use system default
			this.passwordExpirationOption = 0;
			break;
			
		default: // use custom value
			this.passwordExpirationOption = 1;
			this.passwordExpirationInterval = this.webUserTemplate.getPasswordExpirationInterval();
			break; 
		}
		
		// Same coding as the password interval: -1 never, 0 system default, else a custom day
		// count.
		switch (this.webUserTemplate.getInactiveDays()) {
		case -1: // never
			this.inactiveDaysOption = -1;
			break;
			
		case 0: // system default
			this.inactiveDaysOption = 0;
			break;
			
		default: // use custom value
			this.inactiveDaysOption = 1;
			this.inactiveDays = this.webUserTemplate.getInactiveDays();
			break; 
		}

		int expiresAfterdays = this.webUserTemplate.getExpiresAfter();

		// Zero or a negative value leaves the expiry field unset.
		if (expiresAfterdays > 0) {
			setExpiresAfter(Integer.toString(expiresAfterdays));
		}

		setLoginMethod(this.webUserTemplate.getLoginMethod());

		// A login method id above 0 means a specific method; otherwise the default is used.
		if (this.webUserTemplate.getLoginMethod() > 0) {
			setUseDefaultLoginMethod(false);
		}

		int secureMailFlag = this.webUserTemplate.getSecureMailPermissions();
		
		// Only the value 1 turns on the secure mail permission; other values leave the flag as it
		// is.
		if (secureMailFlag == 1) {
			this.secureMailPermission = true;
		}

		int maxSessions = this.webUserTemplate.getMaxSessions();
		
		// Zero or less shows an empty field, meaning no session limit is displayed.
		if (maxSessions > 0) {
			this.maxSessions = String.valueOf(maxSessions);
		} else {
			this.maxSessions = "";
		}
	}

	/**
	 * Returns a formatted string containing the time of the day range
	 * the webuser is allowed to login in. Example: Time Range: 8:00 AM to 6:00
	 * PM
	 * 
	 * @return the formatted time range
	 */
	public String getLimitTimeRange()
	{
		StringBuffer timeRange = new StringBuffer(64);

		timeRange.append(getBundleString("label.limitTime.range"));
		timeRange.append(" ").append(webUserTemplate.getDisplayLimitTimeStart());
		timeRange.append(" ").append(getCommonString("text.to"));
		timeRange.append(" ").append(webUserTemplate.getDisplayLimitTimeEnd());

		return timeRange.toString();
	}

	/**
	 * Returns a formatted string containing the Name of IP filter type. For
	 * example: Black List or White List
	 * 
	 * @return name of IP filter type
	 */
	public String getIpFilterType()
	{
		String ipFilterTypeValue = webUserTemplate.getIpFilterType();
		String ipFilterTypeName = null;

		if (ipFilterTypeValue != null)
		{
			// "D" shows as the black list label, "A" as the white list label; other values or null
			// give null.
			if (ipFilterTypeValue.equals("D"))
				ipFilterTypeName = getBundleString("option.filterType.blackListShort");
			else
				if (ipFilterTypeValue.equals("A"))
					ipFilterTypeName = getBundleString("option.filterType.whiteListShort");
		}

		return ipFilterTypeName;
	}

	/**
	 * get formatted createdon date
	 */
	public String getFormattedCreatedOn()
	{
		String formattedDate = "";

		if (webUserTemplate.getCreatedOn() != null)
			formattedDate = UIFormatter
			    .formatTimestamp(DPASettings.getCurrentSettings().getLocale(),
			            webUserTemplate.getCreatedOn());

		return formattedDate;
	}

	/**
	 * get formatted modifiedon date
	 */
	public String getFormattedModifiedOn()
	{
		String formattedDate = "";

		if (webUserTemplate.getModifiedOn() != null)
			formattedDate = UIFormatter
			    .formatTimestamp(DPASettings.getCurrentSettings().getLocale(),
			            webUserTemplate.getModifiedOn());

		return formattedDate;
	}	
	
	public static String getCommonString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.CommonMessages", 
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}	
	
}

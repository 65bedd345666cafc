/*
 * Wraps one login-history record for a report row, formatting its fields with the locale held by
 * the base class. The constructor looks up the user's profile in the profile cache once, so first
 * and last names come from that profile, while username, service, status and last-attempt time
 * come from the record. The status icon renderer is set by the caller and only stored here.
 */
package com.evtenia.ga.ui.core.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.webuser.LoginHistoryVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.sql.Timestamp;
import java.util.Locale;

import net.sf.jasperreports.renderers.SimpleDataRenderer;

public class LoginHistoryUI extends UIWrapperVO  {
	
	
	private static final long serialVersionUID = 5078316761365527781L;
	LoginHistoryVO vo =null;
	WebUserProfile profile = null;
	private SimpleDataRenderer reportStatusIcon=null;
	
	

	/**
	 * @param locale
	 * @param vo
	 */
	public LoginHistoryUI(Locale locale, LoginHistoryVO vo) {
		super(locale);
		this.vo=vo;
		// Looked up once, keyed by the record's username, so the name getters make no further
		// cache calls.
		profile = WebUserProfileCache.getInstance().getProfile(vo.getUsername());
	}
	
	
	public String getFirstName() {
		return profile.getFirstName();
	}
	
	
	public String getLastName() {
		return profile.getLastName();
	}
	
	

	/**
	 * @return the username
	 */
	public String getUserName() {
		// Returns "" whenever StringUtilities.isEmpty reports the username as empty, otherwise the
		// username unchanged.
		if (StringUtilities.isEmpty(vo.getUsername()))
			return "";
		else
			return vo.getUsername();
	}
	
	
	
	public String getService() {
		// The service column shows the record's protocol as text.
		return vo.getProtocol().toString();
	}
	
	
	public String getStatus() {
		return vo.getSeverity().getCode();
	}
	
	
	public String getLastLoggedInDate() {
		// Epoch milliseconds are wrapped in a Timestamp so the base-class formatter renders them
		// in this wrapper's locale.
		return formatTimestamp(new Timestamp(vo.getLastLoginAttemptInMillis()));
	}
	
	
	public SimpleDataRenderer getReportStatusIcon() {
		return reportStatusIcon;
	}


	public void setReportStatusIcon(SimpleDataRenderer reportStatusIcon) {
		this.reportStatusIcon = reportStatusIcon;
	}
	

	
}

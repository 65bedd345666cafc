/*
 * Wraps one transfer-history total for a report row. The constructor fetches the user's profile
 * from the profile cache once, so first and last names come from that profile. Byte count,
 * formatted size and transfer count come straight from the record.
 */
package com.evtenia.ga.ui.core.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.webuser.TransferHistoryVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.Locale;

public class TransferHistoryUI extends UIWrapperVO  {
	
	
	private static final long serialVersionUID = 5078316761365527781L;
	TransferHistoryVO vo =null;
	WebUserProfile profile = null;
	
	

	/**
	 * @param locale
	 * @param vo
	 */
	public TransferHistoryUI(Locale locale, TransferHistoryVO vo) {
		super(locale);
		this.vo=vo;
		// Looked up once, keyed by the record's username; the name getters read only this stored
		// profile.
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
		if (StringUtilities.isEmpty(vo.getUsername()))
			return "";
		else
			return vo.getUsername();
	}
	
	
	public String getDisplaySize() {
		// Flags false, true keep the unit and drop decimals.
		return formatSize(vo.getBytesTransferred(), false, true);
	}
	
	
	/**
	 * Unformatted byte count, while getDisplaySize gives the formatted text.
	 */
	public long getSize() {
		return vo.getBytesTransferred();
	}
	
	
	public int getNumberOfTransfers() {
		return vo.getNumberOfTransfers();		
	}
	
	

	
}

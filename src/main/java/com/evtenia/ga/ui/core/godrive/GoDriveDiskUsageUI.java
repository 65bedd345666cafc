package com.evtenia.ga.ui.core.godrive;

import com.evtenia.ga.data.db.godrive.GoDriveDiskUsageVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.Locale;

/**
 * One row of the GoDrive disk usage lists: the usage record and the web user's names, which
 * the caller copies from the user's profile.
 */
public class GoDriveDiskUsageUI extends UIWrapperVO {

	/**
	 * Required: getUserId and getDiskUsage read the record without a null check, so a null record
	 * fails on the first read.
	 */
	private GoDriveDiskUsageVO vo = null;
	/**
	 * The three names stay null until the caller sets them.
	 */
	private String userName = null;
	private String firstName = null;
	private String lastName = null;

	private static final long serialVersionUID = 4260941338727170514L;

	public GoDriveDiskUsageUI(Locale locale, GoDriveDiskUsageVO vo) {
		super(locale);
		this.vo = vo;
	}

	public int getUserId() {
		return vo.getUserId();
	}

	public String getDiskUsage() {
		// Returns formatted text on every call; the raw number stays available through getVo().
		return formatSize(vo.getDiskUsage(), false, false);
	}

	public GoDriveDiskUsageVO getVo() {
		return this.vo;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}

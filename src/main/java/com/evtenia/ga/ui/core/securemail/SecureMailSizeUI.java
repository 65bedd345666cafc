package com.evtenia.ga.ui.core.securemail;

import com.evtenia.ga.data.db.securemail.SecureMailSizeVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.Locale;

/**
 * One row of the Secure Mail size lists: the size record and the web user's names, which the
 * caller copies from the user's profile.
 */
public class SecureMailSizeUI extends UIWrapperVO {

	/**
	 * Required: getUserName and getSize read the record without a null check.
	 */
	private SecureMailSizeVO vo = null;
	/**
	 * Both names stay null until the caller sets them.
	 */
	private String firstName = null;
	private String lastName = null;

	private static final long serialVersionUID = -2304672819135572164L;

	public SecureMailSizeUI(Locale locale, SecureMailSizeVO vo) {
		super(locale);
		this.vo = vo;
	}

	/**
	 * Unlike the first and last names, the user name comes from the size record itself.
	 */
	public String getUserName() {
		return vo.getUserName();
	}

	public String getSize() {
		// Formatted text; getVo() gives the raw value.
		return formatSize(vo.getSize(), false, false);
	}

	public SecureMailSizeVO getVo() {
		return this.vo;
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

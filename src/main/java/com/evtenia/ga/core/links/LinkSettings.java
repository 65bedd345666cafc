/*
 * XML bean holding a link's options: an optional password, an assigned GoDrive role and an
 * optional expiry time. The plain getters and setters work on live objects. The "Element"
 * accessors are the form the XML encoder and decoder read and write: the password encrypted, the
 * role as its numeric id, and the expiry as epoch milliseconds with 0 meaning none. Decoding sets
 * the role through GoDriveRoleCache, so that cache must be able to resolve the stored id.
 */
package com.evtenia.ga.core.links;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;

import org.joda.time.DateTime;

public class LinkSettings extends AbstractXMLBean {
	private final static String TAG_NAME = "linkSettings";
	private String password = null;
	private GoDriveRoleVO assignedRole = null;
	private DateTime expireAfter = null;
	
	public LinkSettings() {		
	}

	@Override
	public String getTagName() {
		return LinkSettings.TAG_NAME;
	}

	/**
	 * Gives the encrypted password for the XML form, or an empty string when no password is set,
	 * so a missing password round-trips as empty.
	 */
	public String getPasswordElement() {
		if (!(StringUtilities.isEmpty(this.password))) {
			try {
				return EncryptionTool.encryptPassword(this.password);
			} catch (CryptoException ex) {
				return this.password;
			}
		}
		return "";		
	}

	/**
	 * Takes the stored form from XML and decrypts it, so that getPassword returns the clear value
	 * after decoding.
	 */
	public void setPasswordElement(String pPasswordElement) {
		this.password = pPasswordElement;
		if (!(StringUtilities.isEmpty(this.password))) {
			try {
				this.password = EncryptionTool.decryptPassword(this.password);
			} catch (CryptoException ex) {
				// keep the value as given when it cannot be decrypted
			}
		}		
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String pPassword) {
		this.password = pPassword;
	}

	/**
	 * Stores the role only by its id; setAssignedRoleElement turns the id back into a role object.
	 */
	public String getAssignedRoleElement() {
		return String.valueOf(this.assignedRole.getId());
	}

	/**
	 * The text must parse as an int, or Integer.parseInt throws NumberFormatException; the role
	 * object comes from the shared GoDriveRoleCache, not from the XML.
	 */
	public void setAssignedRoleElement(String pAssignedRoleElement) {
		this.assignedRole = GoDriveRoleCache.getInstance().getRole(Integer.parseInt(pAssignedRoleElement));
	}

	public GoDriveRoleVO getAssignedRole() {
		return this.assignedRole;
	}

	public void setAssignedRole(GoDriveRoleVO pAssignedRole) {
		this.assignedRole = pAssignedRole;
	}
	
	/**
	 * A missing expiry is written as 0, which the setter below reads back as "no expiry".
	 */
	public long getExpireAfterElement() {
		if (this.expireAfter != null) {
			return this.expireAfter.getMillis();
		}
		return 0;
	}
	
	/**
	 * A value of 0 leaves the field untouched, so decoding 0 keeps expireAfter null; any other
	 * value, e.g. 1000, becomes a DateTime one second after the epoch.
	 */
	public void setExpireAfterElement(long pExpireMillis) {
		if (pExpireMillis != 0)
			this.expireAfter = new DateTime(pExpireMillis);		
	}
	
	public DateTime getExpireAfter() {
		return this.expireAfter;
	}
	
	public void setExpireAfter(DateTime pExpireAfter) {
		this.expireAfter = pExpireAfter;
	}
	
	/**
	 * Shallow copy: the clone shares the same role object and DateTime instance, and only the
	 * field references are separate.
	 */
	@Override
	public LinkSettings clone() {
		LinkSettings clone = new LinkSettings();
		clone.setPassword(this.getPassword());
		clone.setAssignedRole(this.getAssignedRole());
		clone.setExpireAfter(this.getExpireAfter());
		return clone;
	}	
}

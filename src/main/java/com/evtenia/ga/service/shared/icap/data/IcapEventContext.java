package com.evtenia.ga.service.shared.icap.data;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.SystemInfo;

import java.sql.Timestamp;

/**
 * The values that antivirus expressions (file exemptions, server settings) can use about one
 * file transfer: the web user, the connection and the file. Without a session the user and
 * connection values are null and the ports 0.
 */
public class IcapEventContext {

	private WebUserSession session = null;
	private BaseFile file = null;
	private Timestamp currentTime = null;

	public IcapEventContext(WebUserSession session, BaseFile file) {
		this.session = session;
		this.file = file;
		// The time is taken once when the context is built, so every expression on one transfer
		// sees the same current time.
		this.currentTime = new Timestamp(System.currentTimeMillis());
	}

	private WebUserVO getUser() {
		return this.session == null ? null : this.session.getUser();
	}

	public String getUserName() {
		return this.session == null ? null : this.session.getUserName();
	}

	public String getUserFirstName() {
		return getUser() == null ? null : getUser().getFirstName();
	}

	public String getUserLastName() {
		return getUser() == null ? null : getUser().getLastName();
	}

	public String getUserEmail() {
		return getUser() == null ? null : getUser().getEmail();
	}

	public String getUserPhone() {
		return getUser() == null ? null : getUser().getPhone();
	}

	public String getUserOrganization() {
		return getUser() == null ? null : getUser().getOrganization();
	}

	public String getUserDescription() {
		return getUser() == null ? null : getUser().getDescription();
	}

	/**
	 * This is null when there is no file, and getFileExtension then returns null as well.
	 */
	public String getFileName() {
		return this.file == null ? null : this.file.getName();
	}

	/**
	 * The text after the last dot of the file name, "" when the name has no dot.
	 */
	public String getFileExtension() {
		String name = getFileName();
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		// "report.pdf" gives "pdf", "README" gives "", and ".bashrc" gives "bashrc".
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public String getLocalAddress() {
		return this.session == null ? null : this.session.getLocalAddress();
	}

	public int getLocalPort() {
		return this.session == null ? 0 : this.session.getLocalPort();
	}

	public String getRemoteAddress() {
		return this.session == null ? null : this.session.getRemoteAddress();
	}

	public int getRemotePort() {
		return this.session == null ? 0 : this.session.getRemotePort();
	}

	/**
	 * This does not depend on the session, so it has a value even without one.
	 */
	public String getSystemName() {
		return SystemInfo.getName();
	}

	public Timestamp getCurrentTime() {
		return this.currentTime;
	}
}

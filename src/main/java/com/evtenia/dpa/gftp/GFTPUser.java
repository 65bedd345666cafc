/*
 * Wraps a web user record as an FTP server user. Its name, login-enabled flag and home directory
 * are copied from the record, and every instance is granted write permission. The record stays
 * available, along with a flag that GFTPUserManager sets to true only when GFTPService handled the
 * login.
 */
package com.evtenia.dpa.gftp;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.WebUserVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class GFTPUser extends BaseUser {

	private WebUserVO webUserVO = null;
	private boolean ftpModule = false;
	
	public GFTPUser(WebUserVO webUserVO, boolean ftpModule) throws FileSystemException {
		this.webUserVO = webUserVO;
		this.ftpModule = ftpModule;
		setName(webUserVO.getName());
		setEnabled(webUserVO.isEnabledForLogin());
		setHomeDirectory(webUserVO.getLoginDirectory().getPath());
		List<Authority> authorities = new ArrayList<Authority>(1);
		authorities.add(new WritePermission());			// enable write permissions from the beginning
		setAuthorities(authorities);
	}
	
	public WebUserVO getWebUserVO() {
		return webUserVO;
	}
	
	public boolean isFtpModule() {
		return ftpModule;
	}
}

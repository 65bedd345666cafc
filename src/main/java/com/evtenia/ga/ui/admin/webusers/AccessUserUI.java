/*
 * Wraps a shared-file record for an admin view, giving the grantee's name and email from the
 * profile cache, the formatted sharing time and readable permission lists. The file, folder and
 * subfolder lists are decoded from the record's single permissions value on first request and then
 * kept.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.List;

public class AccessUserUI extends UIWrapperVO {
	
	private static final long serialVersionUID = 5009194808466898718L;

	private SharedFileVO vo=null;
	
	private List<String> filePermissions;

	private List<String> folderPermissions;
	
	private List<String> subfolderPermissions;
	
	/**
	 * @param vo shared file record to wrap
	 */
	public AccessUserUI(SharedFileVO vo) {
		// The display language is taken from the admin client when the wrapper is built.
		super(AdminClientUIUtilities.getCurrentLanguage());
		this.vo=vo;
	}

	public String getName() {
		// The profile is looked up by the record's user id on every call, and nothing is stored
		// here.
		return (WebUserProfileCache.getInstance())
				 .getProfile(vo.getUserId())
				 .getUserName();
	}

	public String getEmail() {
		return (WebUserProfileCache.getInstance())
				 .getProfile(vo.getUserId())
				 .getEmail();
	}

	public String getSharedOn() {
		return formatTimestamp(vo.getSharedOn());
	}

	public List<String> getFilePermissions(){
		if (filePermissions == null)
			loadFilePermissions();
		return filePermissions;
	}
	
	/**
	 * Synchronized so one decode assigns at a time, though the getter checks for null before
	 * taking the lock.
	 */
	protected synchronized void loadFilePermissions() {
		filePermissions = WebUserFilePermission.decode(vo.getPermissions(),true);
	}

	public List<String> getFolderPermissions(){
		if (folderPermissions == null)
			loadFolderPermissions();
		return folderPermissions;
	}

	protected synchronized void loadFolderPermissions() {
		// Folder and subfolder lists decode the same permissions value and differ only in the flag
		// passed to decode.
		folderPermissions = WebUserFolderPermission.decode(vo.getPermissions(),false);
	}
	
	public List<String> getSubfolderPermissions(){
		if (subfolderPermissions == null)
			loadSubfolderPermissions();
		return subfolderPermissions;
	}

	protected synchronized void loadSubfolderPermissions() {
		subfolderPermissions = WebUserFolderPermission.decode(vo.getPermissions(),true);
	}

	public boolean isAllowSubfolderAccess() {
		return vo.isSubFolderAccess();
	}
	
	public SharedFileVO getVO() {
		return vo;
	}
}

/*
 * Wraps a stored file revision for display, passing its ids, path and flags straight through and
 * formatting its author line, size and creation time.
 */
package com.evtenia.ga.ui.core.godrive;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GoDriveRevisionUI extends UIWrapperVO {
	private static final long serialVersionUID = 4848257154974191800L;

	private GoDriveRevisionVO vo = null;
	
	public GoDriveRevisionUI(GoDriveRevisionVO rev, int index, Locale locale, String bundleName) {
		super(locale,bundleName);
		vo = rev;
	}
	
	public GoDriveRevisionVO getVo() {
		return vo;
	}
	
	/**
	 * Revision 1 uses the info.createdBy message and every later revision uses info.revisedBy;
	 * both are filled with the author's display name from the profile cache.
	 */
	public String getCreatedBy() {
		if(vo.getRevNum() == 1){
			return MessageFormat.format(getBundleString("info.createdBy"), new Object[]{ WebUserProfileCache.getInstance().getProfile(vo.getCreatedBy()).getDisplayName() });
		}else{
			return MessageFormat.format(getBundleString("info.revisedBy"), new Object[]{ WebUserProfileCache.getInstance().getProfile(vo.getCreatedBy()).getDisplayName() });
		}
	}

	/**
	 * Formats with the locale from the system settings, not the browser's locale.
	 */
	public String getSize() {
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(),vo.getFileSize(), false, true);
	}
	
	public String getCreatedOn() {
		return formatTimestamp(vo.getCreatedOn());
	}

	public int getFileId() {
		return vo.getFileId();
	}

	public int getId() {
		return vo.getId();
	}

	public int getVolumeId() {
		return vo.getVolumeId();
	}

	public String getRelativePath() {
		return vo.getRelativePath();
	}

	/**
	 * Resolves this revision's stored file through GoDriveAPI; file-system failures propagate to
	 * the caller.
	 */
	public BaseFile getFile() throws FileSystemException {
		return GoDriveAPI.getFile(vo);
	}
	
	public int getRevNum() {
		return vo.getRevNum();
	}
	
	public boolean isCurrentRevision() {
		return vo.isCurrentRevision();
	}
	
	public boolean isPurged() {
		return vo.isPurged();
	}
}

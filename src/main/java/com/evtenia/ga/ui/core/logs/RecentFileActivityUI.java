/*
 * Wraps one audit-log index record for a recent file activity list and turns its event, severity
 * and paths into localised text from this class's bundle. The locale is the admin language current
 * at construction time, and each getter reads the wrapped record on every call.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

public class RecentFileActivityUI extends UIWrapperVO
{
	private static final long serialVersionUID = -9071355746427003915L;
	private static final String BUNDLE_NAME = "com.evtenia.ga.ui.admin.logs.RecentFileActivityUI";
	private GlobalLogIndexVO vo = null;

	public RecentFileActivityUI(GlobalLogIndexVO vo)
	{
		super(AdminClientUIUtilities.getCurrentLanguage(), BUNDLE_NAME);
		this.vo = vo;
	}
	
	public long getId()
	{
		return vo.getPrimaryId();
	}
	
	/**
	 * Falls back to the destination path only when the source path is empty. For example, an empty
	 * source with destination /in/a.txt gives /in/a.txt, and when both are empty the source path
	 * is returned as it is.
	 */
	public String getPath()
	{
		// The source path wins when both paths are set
		if(StringUtilities.isNotEmpty(vo.getSourcePath()) && StringUtilities.isNotEmpty(vo.getDestinationPath()))
			return vo.getSourcePath();
		else if(StringUtilities.isNotEmpty(vo.getDestinationPath()))
			return vo.getDestinationPath();
		return vo.getSourcePath();
	}
	
	public String getPathShortened()
	{
		// Shortens whichever path getPath picked, using the StringUtilities.shorten limits given
		// here.
		return StringUtilities.shorten(getPath(), 30, 15);
	}
	
	/**
	 * Groups related events under one label, so PUSH, UPLOAD, UPLOAD_FORM_FILE and SEND all read
	 * as upload. A null event returns null, and any event not listed gives activity.unknown.
	 */
	public String getActivity()
	{
		if(vo.getIndexEvent() == null)
			return null;
		
		switch(vo.getIndexEvent())
		{
			case PUSH:
			case UPLOAD:
			case UPLOAD_FORM_FILE:
			case SEND:
			{
				return getBundleString("activity.upload");
			}
			case PULL:
			case DOWNLOAD_FORM_FILE:
			case RECEIVE:
			case DOWNLOAD:
			{
				return getBundleString("activity.download");
			}
			case RENAMEFILE:
			case RENAME:
			{
				return getBundleString("activity.rename");
			}
			case DELETEFILE:
			case DELETE_FORM_FILE:
			case DELETE: 
			{
				return getBundleString("activity.delete");
			}
			case READFILE:
			{
				return getBundleString("activity.read");
			}
			case WRITEFILE:
			{
				return getBundleString("activity.write");
			}
			case READWRITEFILE:
			{
				return getBundleString("activity.readwrite");
			}
			case TRANSFERFILE:
			{
				return getBundleString("activity.transfer");
			}
			case ADD_ATTACHMENT:
			{
				return getBundleString("activity.addAttachment");
			}
			case DOWNLOAD_ATTACHMENT:
			{
				return getBundleString("activity.downloadAttachment");
			}
			case DELETE_ATTACHMENT:
			{
				return getBundleString("activity.deleteAttachment");
			}
			default:
			{
				return getBundleString("activity.unknown");
			}
		}
	}
	
	public String getModule()
	{
		if(vo.getIndexModule() == null)
			return null;
		
		return vo.getIndexModule().getLabel();
	}
	
	/**
	 * Returns the raw module code, whereas getModule gives the module's label; both return null
	 * when there is no module.
	 */
	public String getModuleCode()
	{
		if(vo.getIndexModule() == null)
			return null;
		return vo.getIndexModule().getCode();
	}
	
	public String getUser()
	{
		return vo.getUsername();
	}
	
	/**
	 * Unlike GlobalSearchResultUI.getTranslatedSeverity, the text comes from this class's bundle
	 * keys, and any severity other than the three listed gives severity.unknown.
	 */
	public String getSeverity()
	{
		if(vo.getSeverity() == null)
			return null;
		
		switch(vo.getSeverity())
		{
			case FAILED:
				return getBundleString("severity.failed");
			case SUCCESS:
				return getBundleString("severity.success");
			case WARNING:
				return getBundleString("severity.warning");
			default:
				return getBundleString("severity.unknown");
		}
	}
}

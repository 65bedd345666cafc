/*
 * Wraps one global audit-log index record so it can be shown in search results, with one subclass
 * per source that supplies the title. getGlobalSearchResultUIList picks the subclass from each
 * record's index source. getActivity then builds the full multi-line description from the
 * subclass's getTitle and shared getters that read the wrapped record. Fixed labels come from a
 * shared global-search bundle, while each subclass passes its own bundle name to the superclass
 * for its title text.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalCreationSource;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUserType;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class GlobalSearchResultUI extends UIWrapperVO
{
	private static final long serialVersionUID = 7341591180234333927L;
	private Formatter formatter = new Formatter();
	/**
	 * The wrapped record that every non-static getter reads on each call, so it must be set before
	 * any getter is used.
	 */
	protected GlobalLogIndexVO vo = null;

	/**
	 * bundle is the subclass's own resource bundle name, passed to UIWrapperVO with the locale;
	 * getGlobalSearchBundleString later reads this locale back through getLocale.
	 */
	protected GlobalSearchResultUI(String bundle, GlobalLogIndexVO vo, Locale locale)
	{
		super(locale, bundle);
		this.vo = vo;
	}

	public long getId()
	{
		return vo.getPrimaryId();
	}

	public abstract String getTitle();

	/**
	 * Returns the severity's code, which getActivity compares against W and F; null when the
	 * record has no severity.
	 */
	public String getSeverity()
	{
		if (vo.getSeverity() == null)
		{
			return null;
		}
		return vo.getSeverity().getCode();
	}

	/**
	 * The localised label of the same severity; getActivity appends it only for codes W and F.
	 */
	public String getTranslatedSeverity()
	{
		if (vo.getSeverity() == null)
		{
			return null;
		}
		return vo.getSeverity().getLabel();
	}

	public String getUsername()
	{
		return vo.getUsername();
	}

	public String getTimeTaken()
	{
		return UIFormatter.formatSeconds(vo.getTimeTaken());
	}

	public String getStartTimeFormatted()
	{
		return formatter.formatDate(vo.getStartTime());
	}

	public String getSourcePath()
	{
		return vo.getSourcePath();
	}

	public String getDestinationPath()
	{
		return vo.getDestinationPath();
	}

	/**
	 * The destination path is shown only when it is non-empty and the module is one of those
	 * listed. This list includes GOFAST, which the source-path check lacks, so a GOFAST record
	 * shows only its destination.
	 */
	public boolean isDisplayDestinationPath()
	{
		if (StringUtilities.isEmpty(getDestinationPath()))
		{
			return false;
		}
		if (vo.getIndexModule() == null)
		{
			return false;
		}
		switch (vo.getIndexModule())
		{
			case AS2:
			case AS4:
			case FTP:
			case FTPS:
			case GODRIVE:
			case GOFAST:
			case SECUREFOLDERS:
			case SFTP:
			case PROJECTS:
			case PESIT:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Same test as isDisplayDestinationPath but against the source path, and without GOFAST.
	 */
	public boolean isDisplaySourcePath()
	{
		if (StringUtilities.isEmpty(getSourcePath()))
		{
			return false;
		}
		if (vo.getIndexModule() == null)
		{
			return false;
		}
		switch (vo.getIndexModule())
		{
			case AS2:
			case AS4:
			case FTP:
			case FTPS:
			case GODRIVE:
			case SECUREFOLDERS:
			case SFTP:
			case PROJECTS:
			case PESIT:
				return true;
			default:
				return false;
		}
	}

	public int getUserId()
	{
		return vo.getUserId();
	}

	public String getModule()
	{
		if (vo.getIndexModule() == null)
		{
			return null;
		}
		return vo.getIndexModule().getLabel();
	}

	public GlobalLogIndexVO getIndexVO()
	{
		return vo;
	}

	/**
	 * True only for admin users whose entry was not created by a job; for example, an ADMINUSER
	 * entry from JOB gives false here and true from isJob.
	 */
	public boolean isAdminUser()
	{
		boolean admin = false;
		if (vo.getUserType() == GlobalIndexUserType.ADMINUSER)
		{
			admin = (vo.getCreationSource() != GlobalCreationSource.JOB);
		}
		return admin;
	}

	/**
	 * Same rule as isAdminUser for WEBUSER entries, so a job-created entry is never reported as a
	 * web user.
	 */
	public boolean isWebUser()
	{
		boolean user = false;
		if (vo.getUserType() == GlobalIndexUserType.WEBUSER)
		{
			user = (vo.getCreationSource() != GlobalCreationSource.JOB);
		}
		return user;
	}

	public boolean isJob()
	{
		return (vo.getCreationSource() == GlobalCreationSource.JOB);
	}

	public long getJobId()
	{
		return vo.getJobId();
	}

	public boolean isServiceLevelAgreement()
	{
		return GlobalIndexModule.SERVICE_LEVEL_AGREEMENTS.equals(vo.getIndexModule());
	}

	public String getCreationName()
	{
		return vo.getCreationName();
	}

	/**
	 * Builds the text line by line. First comes the title, followed by " - " and the severity
	 * label for codes W or F. Next come the source and destination paths when their display checks
	 * pass. Then comes "by user on" (or just "on" when there is no username) plus the formatted
	 * start time. The last line is a job number for project job logs and an event id otherwise,
	 * both taken from getId. For example, a W entry by u1 with only a source path yields four
	 * lines.
	 */
	public String getActivity()
	{
		String details = getTitle();
		if ("W".equals(getSeverity()) || "F".equals(getSeverity()))
		{
			details = details + " - " + getTranslatedSeverity();
		}
		if (isDisplaySourcePath())
		{
			details = details + "\n" + getSourcePath();
		}
		if (isDisplayDestinationPath())
		{
			details = details + "\n" + getDestinationPath();
		}
		if (!StringUtilities.isEmpty(getUsername()))
		{
			details = details + "\n" + getGlobalSearchBundleString("info.by", this.getLocale()) + " " + getUsername() + " " + getGlobalSearchBundleString("info.on", this.getLocale()) + " ";
		}
		else
		{
			details = details + "\n" + getGlobalSearchBundleString("info.on", this.getLocale()) + " ";
		}
		details = details + getStartTimeFormatted();
		// Checks the index source rather than the module, the same field
		// getGlobalSearchResultUIList switches on.
		if (this.getIndexVO().getIndexSource() == GlobalIndexSource.PROJECT_JOB_LOG)
		{
			details = details + "\n" + getGlobalSearchBundleString("info.job.number", this.getLocale()) + " " + getId();
		}
		else
		{
			details = details + "\n" + getGlobalSearchBundleString("info.event.id", this.getLocale()) + " " + getId();
		}
		return details;
	}

	/**
	 * Maps each record to a subclass by its index source and keeps the input order and size.
	 * Sources without a case fall to GlobalSearchDummyResultUI, so every record gets a wrapper,
	 * and an empty list gives an empty result.
	 */
	public static List<GlobalSearchResultUI> getGlobalSearchResultUIList(List<GlobalLogIndexVO> vos, Locale locale) throws Exception
	{
		List<GlobalSearchResultUI> result = new ArrayList<>();
		for (GlobalLogIndexVO vo : vos)
		{
			GlobalSearchResultUI theUI = null;
			switch (vo.getIndexSource())
			{
                case FTP:
                    theUI = new GlobalSearchFTPResultUI(vo, locale);
                    break;
                case FTPS:
                    theUI = new GlobalSearchFTPSResultUI(vo, locale);
                    break;
                case HTTPS:
                    theUI = new GlobalSearchHTTPSResultUI(vo, locale);
                    break;
                case SFTP:
                    theUI = new GlobalSearchSFTPResultUI(vo, locale);
                    break;
                case AS2:
                    theUI = new GlobalSearchAS2ResultUI(vo, locale);
                    break;
				case AS4:
					theUI = new GlobalSearchAS4ResultUI(vo, locale);
                    break;
                case GOFAST:
                    theUI = new GlobalSearchGoFastResultUI(vo, locale);
                    break;
                case GODRIVE:
                    theUI = new GlobalSearchGoDriveResultUI(vo, locale);
                    break;
                case TRIGGERS:
					theUI = new GlobalSearchTriggerResultUI(vo, locale);
                    break;
                case PROJECT_FILE_LOG:
                    theUI = new GlobalSearchProjectFileResultUI(vo, locale);
                    break;
                case PROJECT_JOB_LOG:
                    theUI = new GlobalSearchJobResultUI(vo, locale);
                    break;
                case SERVICE_LEVEL_AGREEMENTS:
                    theUI = new GlobalSearchServiceLevelAgreementResultUI(vo, locale);
                    break;
                case PESIT:
                    theUI = new GlobalSearchPesitResultUI(vo, locale);
                    break;
				case CONTENT_SCAN:
					theUI = new GlobalSearchAntivirusResultUI(vo, locale);
					break;
				default:
					theUI = new GlobalSearchDummyResultUI(vo, locale);
					break;
			}
			result.add(theUI);
		}
		return result;
	}

	/**
	 * Reads keys from the shared global-search bundle rather than the subclass's own.
	 * ResourceBundle.getBundle caches loaded bundles, and a missing key throws
	 * MissingResourceException.
	 */
	protected static String getGlobalSearchBundleString(String key, Locale locale)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.GlobalSearchResult", locale);
		return bundle.getString(key);
	}
}

/*
 * Holds the gsftp service settings as one lazily created shared instance, loaded from the RDBMS
 * setting store on first use. Defaults come first, then non-empty stored values override them key
 * by key. Besides the auto-startup flag and the extension filter, it carries an inbound-only
 * upload restriction and an optional upload size limit. save writes every value back and asks the
 * system dispatcher to refresh the SFTP preference cache, while refresh re-reads the store into
 * the same instance. Unlike the other fields, the upload limit pair is not reset by setDefaults.
 */
package com.evtenia.ga.core.services.gsftp;

import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.Filter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.services.ServiceSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GSFTPSettings implements ServiceSettings
{
	private static final long serialVersionUID = -2775717633480569962L;
	/**
	 * Store keys; load looks each one up in the map fetched with the pattern gsftp.%.
	 */
	private static final String AUTO_STARTUP = "gsftp.autoStartup";
	private static final String RESTRICT_UPLOADS_TO_INBOUND = "gsftp.restrictUploadsToInbound";
	private static final String FILE_EXTENSIONS = "gsftp.fileExtensions";
	private static final String EXTENSION_FILTER_TYPE = "gsftp.extensionFilter.type";
	private static final String EXTENSION_FILTER_CASE_SENSITIVE = "gsftp.extensionFilter.caseSensitive";
	private static final String EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION = "gsftp.extensionFilter.allowFilesWithExtension";
	private static final String EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION = "gsftp.extensionFilter.allowFilesWithNoExtension";
	private static final String MAX_UPLOAD_SIZE_ENABLED = "gsftp.limitMaxUploadSize";
	private static final String MAX_UPLOAD_SIZE = "gsftp.maxUploadFileSize";
	private boolean autoStartup = false;
	private boolean restrictUploadsToInbound = false;
	private String fileExtensionsSetting = null;
	/**
	 * Replaced only by setDefaults and load, and it has no setter, so its type and flags change
	 * only through the store.
	 */
	private FileExtensionFilter fileExtensionFilter = null;
	/**
	 * setDefaults does not touch these two fields. They start at false and 0 and keep their last
	 * loaded or set value when the store has no entry.
	 */
	private boolean maxUploadEnabled = false;
	private long maxUploadFileSize = 0L;
	/**
	 * Created on the first getCurrentSettings call, which is synchronized on the class.
	 */
	private static GSFTPSettings instance = null;

	private GSFTPSettings()
	{
	}

	/**
	 * Auto startup defaults to on here. The filter defaults to type N, an empty extension list and
	 * all three flags true.
	 */
	private void setDefaults()
	{
		autoStartup = true;
		restrictUploadsToInbound = false;
		fileExtensionsSetting = "";
		fileExtensionFilter = new FileExtensionFilter("N", fileExtensionsSetting, true,
				true, true);
	}

	/**
	 * A load failure is only printed, so callers still get an instance, holding the defaults.
	 */
	public static synchronized GSFTPSettings getCurrentSettings()
	{
		if (instance == null)
		{
			instance = new GSFTPSettings();
			instance.setDefaults();
			try
			{
				instance.load();
			}
			catch (DAOException e)
			{
				e.printStackTrace();
			}
		}

		return instance;
	}

	public boolean isAutoStartup()
	{
		return autoStartup;
	}

	public void setAutoStartup(boolean autoStartup)
	{
		this.autoStartup = autoStartup;
	}

	public boolean isRestrictUploadsToInbound()
	{
		return restrictUploadsToInbound;
	}

	public void setRestrictUploadsToInbound(boolean restrictUploadsToInbound)
	{
		this.restrictUploadsToInbound = restrictUploadsToInbound;
	}

	public String getFileExtensionsSetting()
	{
		return fileExtensionsSetting;
	}

	/**
	 * Only the string is stored; the filter picks up the new list at the next load, while save
	 * writes the string directly.
	 */
	public void setFileExtensionsSetting(String fileExtensionsSetting)
	{
		this.fileExtensionsSetting = fileExtensionsSetting;
	}

	public Filter getFileExtensionFilter()
	{
		return fileExtensionFilter;
	}

	public boolean isMaxUploadEnabled()
	{
		return maxUploadEnabled;
	}

	public void setMaxUploadEnabled(boolean maxUploadEnabled)
	{
		this.maxUploadEnabled = maxUploadEnabled;
	}

	public long getMaxUploadFileSize()
	{
		return maxUploadFileSize;
	}

	/**
	 * There is no range check: save stores the value as given and load parses it back with
	 * Long.valueOf.
	 */
	public void setMaxUploadFileSize(long maxUploadFileSize)
	{
		this.maxUploadFileSize = maxUploadFileSize;
	}

	/**
	 * If the fetch throws, nothing changes because setDefaults has not run yet. After it runs,
	 * every field except the upload limit pair is back at its default, so a deleted key reverts;
	 * for example, removing gsftp.autoStartup makes autoStartup true again.
	 */
	private synchronized void load() throws DAOException
	{
		Map<String, String> settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
				.getSettingsAsMap("gsftp.%");
		// Must run before the fallbacks below: they are read from the filter this call creates.
		setDefaults();
		String value = null;

		value = settings.get(AUTO_STARTUP);
		// An empty or absent entry keeps the default; for example, an empty gsftp.autoStartup
		// leaves autoStartup true.
		if (StringUtilities.isEmpty(value) == false)
			autoStartup = StringUtilities.parseBoolean(value);

		value = settings.get(RESTRICT_UPLOADS_TO_INBOUND);
		if (StringUtilities.isEmpty(value) == false)
			restrictUploadsToInbound = StringUtilities.parseBoolean(value);

		value = settings.get(FILE_EXTENSIONS);
		if (StringUtilities.isEmpty(value) == false)
			fileExtensionsSetting = value;

		// Filter properties fall back to the default filter's values, so without filter keys the
		// rebuilt filter equals the default one.
		String filterType = fileExtensionFilter.getExtensionFilterType();
		value = settings.get(EXTENSION_FILTER_TYPE);
		if (StringUtilities.isEmpty(value) == false)
			filterType = value;

		boolean caseSensitive = fileExtensionFilter.isCaseSensitive();
		value = settings.get(EXTENSION_FILTER_CASE_SENSITIVE);
		if (StringUtilities.isEmpty(value) == false)
			caseSensitive = StringUtilities.parseBoolean(value);

		boolean allowFilesWithExtension = fileExtensionFilter.isAllowFilesWithExtension();
		value = settings.get(EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION);
		if (StringUtilities.isEmpty(value) == false)
			allowFilesWithExtension = StringUtilities.parseBoolean(value);

		boolean allowFilesWithNoExtension = fileExtensionFilter.isAllowFilesWithNoExtension();
		value = settings.get(EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION);
		if (StringUtilities.isEmpty(value) == false)
			allowFilesWithNoExtension = StringUtilities.parseBoolean(value);

		// If these keys are absent, the previous values survive the reload because setDefaults
		// leaves them alone. For example, after setMaxUploadFileSize(1024) and a refresh with no
		// stored size, the size stays 1024.
		value = settings.get(MAX_UPLOAD_SIZE_ENABLED);
		if (StringUtilities.isNotEmpty(value))
			maxUploadEnabled = StringUtilities.parseBoolean(value);

		value = settings.get(MAX_UPLOAD_SIZE);
		// A value that Long.valueOf cannot parse throws NumberFormatException. That is not a
		// DAOException, so it passes the catch blocks of getCurrentSettings and refresh, and the
		// filter is left as setDefaults built it.
		if (StringUtilities.isNotEmpty(value))
			maxUploadFileSize = Long.valueOf(value);

		// A new filter object is assigned, so a filter obtained earlier from
		// getFileExtensionFilter keeps its old settings.
		fileExtensionFilter = new FileExtensionFilter(filterType, fileExtensionsSetting, caseSensitive,
				allowFilesWithExtension, allowFilesWithNoExtension);
	}

	/**
	 * Writes nine entries, taking the filter type and flags from the filter object. The cache
	 * refresh is sent only after update returns without throwing.
	 */
	public synchronized void save() throws DAOException
	{
		List<SettingVO> settings = new ArrayList<SettingVO>(12);
		settings.add(new SettingVO(AUTO_STARTUP, String.valueOf(autoStartup)));
		settings.add(new SettingVO(RESTRICT_UPLOADS_TO_INBOUND, String.valueOf(restrictUploadsToInbound)));
		settings.add(new SettingVO(FILE_EXTENSIONS, fileExtensionsSetting));
		settings.add(new SettingVO(EXTENSION_FILTER_TYPE, fileExtensionFilter.getExtensionFilterType()));
		settings.add(new SettingVO(EXTENSION_FILTER_CASE_SENSITIVE, String.valueOf(fileExtensionFilter
				.isCaseSensitive())));
		settings.add(new SettingVO(EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION, String.valueOf(fileExtensionFilter
				.isAllowFilesWithExtension())));
		settings.add(new SettingVO(EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION, String.valueOf(fileExtensionFilter
				.isAllowFilesWithNoExtension())));
		settings.add(new SettingVO(MAX_UPLOAD_SIZE_ENABLED, String.valueOf(maxUploadEnabled)));
		settings.add(new SettingVO(MAX_UPLOAD_SIZE, String.valueOf(maxUploadFileSize)));
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settings);
		SystemWorkerDispatcher.refreshCache(CacheType.SFTP_PREFERENCES);
	}

	/**
	 * Reloads into this instance. A DAOException is printed, and the values stay wherever load had
	 * got to.
	 */
	public void refresh()
	{
		try
		{
			load();
		}
		catch (DAOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies through the private constructor rather than super.clone, so
	 * CloneNotSupportedException is never thrown here. Only the filter gets its own copy.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		GSFTPSettings result = new GSFTPSettings();
		result.autoStartup = autoStartup;
		result.restrictUploadsToInbound = restrictUploadsToInbound;
		result.fileExtensionsSetting = fileExtensionsSetting;
		result.fileExtensionFilter = fileExtensionFilter.clone();
		result.maxUploadEnabled = maxUploadEnabled;
		result.maxUploadFileSize = maxUploadFileSize;
		return result;
	}
}
